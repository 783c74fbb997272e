/*
 * A final checked exception, created with or without a detail message.
 */
package unnamed;

public final class ProtocolException extends Exception {
    public ProtocolException() {
        super();
    }

    public ProtocolException(String message) {
        super(message);
    }
}
