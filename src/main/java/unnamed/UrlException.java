package unnamed;

public final class UrlException extends Exception {
    /**
     * Create exception
     *
     * @param what  short indication, that part of URL has error
     */
    public UrlException(String what) {
        super(what);
    }

    public UrlException() {
        super();
    }
}
