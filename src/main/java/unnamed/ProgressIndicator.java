package unnamed;

/**
 * Interface for progress indication
 */
public interface ProgressIndicator {
    boolean isCancelled();
    void cancel();
    void showError(String message);
}
