/*
 * Callbacks for reporting progress, messages and errors of long operations, with cancellation.
 */
package unnamed;

/**
 * Interface for progress indication
 */
public interface ProgressIndicator {
    boolean isCancelled();
    void showText(String message);
    void tick();
    void cancel();
    void showError(String message);
}
