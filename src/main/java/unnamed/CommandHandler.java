package unnamed;

/**
 * Interface of possible actions with downloaded files
 */
public interface CommandHandler {
    /**
     * Returns true when this handler takes the given URL.
     */
    boolean accepts(String url);
    void   handle(String title, String url);
}
