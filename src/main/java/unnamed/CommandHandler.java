package unnamed;

/**
 * Interface of possible actions with downloaded files
 */
public interface CommandHandler {
    boolean isPlaylist(String fileName);
    void   download(String fileName, String url);
}
