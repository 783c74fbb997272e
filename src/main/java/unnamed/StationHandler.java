package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * URL of radio station handler
 */
public final class StationHandler implements CommandHandler, Runnable {
    private MidletController app;
    private String url = "";
    private String title = "";

    public StationHandler(MidletController app) {
        this.app = app;
    }

    public final boolean accepts(String url) {
        return url.toLowerCase().endsWith(".m3u");
    }

    /**
     * title and url are instance fields read later by run on the new thread, so a second call made
     * before that thread reads them can replace the values it uses.
     */
    public final void handle(String title, String url) {
        this.title = title;
        this.url = url;
        new Thread(this).start();
    }

    public final void run() {
        LocaleStrings strings = app.getStrings();
        if (url == null || "".equals(url)) return;
        try {
            String streamUrl = fetchText(url);
            if (isValidUrl(streamUrl)) {
                if (app.addStationIfNew(new Station(streamUrl, title)))
                    app.showInfo(title + strings.getString("Saved_in_playlist"), null);
                // Both fields are cleared only after a valid address, so an invalid body or a
                // failed fetch leaves them set.
                this.title = this.url = "";
            } else
                app.showError(strings.getString("Invalid_URL"), null);
        } catch (IOException ex) {
            app.showError(strings.getString("Error_get_file") + ex.toString(), null);
        }
    }

    private static boolean isValidUrl(String str) {
        return !(str == null || "".equals(str) || !str.toLowerCase().startsWith("http://"))
                && -1 == str.indexOf("\n") && 255 > str.length();
    }

    static String fetchText(String url) throws IOException {
        HttpConnection conn = null; InputStream in = null;
        StringBuffer sb = new StringBuffer();
        try {
            conn = (HttpConnection) Connector.open(url);
            conn.setRequestMethod(HttpConnection.GET);
            conn.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Confirguration/CLDC-1.1");
            in = conn.openDataInputStream();
            // Each byte is cast straight to a char, so only single-byte text comes through
            // unchanged.
            for (int ch; -1 != (ch = in.read());) sb.append((char)ch);
        } finally {
            // The finally block closes the stream and then its connection even when open or read
            // throws.
            if (null != in)   in.close();
            if (null != conn) conn.close();
        }
        return sb.toString().trim(); // trim needed because result from server can have some whitespace
    }
}
