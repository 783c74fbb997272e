/*
 * Streams audio over HTTP by cutting it into fixed-size chunks, each played by its own Player.
 * open must be called before the thread starts: it creates the stop flag, connects, requires
 * status 200, reads headers, settles on a content type the platform can play over http and
 * allocates the 48 KiB buffer. run then prefetches into that buffer repeatedly, wraps each filled
 * chunk in a Player and hands it to the queue. stopStreaming, called from another thread, sets the
 * shared stop flag and the connection's cancel flag. When run ends, it releases the connection and
 * buffer and returns the controller to a screen chosen by whether a stop was requested.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Thread that operates with stream and player
 */
public final class StreamPlayerThread extends Thread {
    private MidletController app;
    private byte[] buffer;
    private String contentType;
    private PlayerListener listener;
    private PlayerQueue playerSink;
    private Hashtable headers; // contains content type
    private HttpStreamClient connection; // http connection
    /**
     * The flag is public and created only in open; stopStreaming and run both dereference it, so
     * open must come first.
     */
    public CancelFlag stopFlag; // thread stop control

    public StreamPlayerThread(MidletController app) {
        this.app = app;
        headers        = null;
    }

    /**
     * Signal thread to stop its work
     */
    public final void stopStreaming() {
        stopFlag.stop();
        // connection is null before open, after a failed open and after run finishes, hence the
        // null check.
        if (connection != null) connection.cancelFlag.stop(); // stop reconnection (if any)
    }

    public final void run() {
        ByteArrayInputStream cs = null;
        Player curPlayer  = null;
        int bytesRead     = 0;
        int readAttempt   = 0;
        LocaleStrings strings = app.getStrings();
        try {
            while (!stopFlag.isStopped()) {
                app.setProgressMessage(strings.getString("Prefetching"));
                bytesRead = connection.prefetch(buffer, 0);
                if (stopFlag.isStopped()) { break; } // leave thread when flag set
                // Failed reads are counted and any successful read resets the count to 0.
                if (bytesRead < 1) {
                    app.setProgressMessage(strings.getString("Try_again"));
                    yield();
                    // Pre-increment gives this sequence of failures: attempts 1 and 2 retry, 3
                    // reconnects once, 4 and 5 retry, and 6 exceeds 5 and ends the loop.
                    if (++readAttempt > 5) {
                        // exit when failed this much
                        break;
                    } else if (readAttempt == 3) {  // reconnect
                        try {
                            app.setProgressMessage(strings.getString("Reconnecting"));
                            if (!connection.reconnect()) {
                                app.setProgressMessage(strings.getString("Cant_connect"));
                                break;
                            }
                        } catch (InterruptedException ex) {
                            break;
                        }
                    }
                } else {
                    try {
                        readAttempt = 0;
                        // The ByteArrayInputStream reads the shared buffer array itself, limited
                        // to the bytesRead bytes just filled.
                        cs = new ByteArrayInputStream(buffer, 0, bytesRead);
                        curPlayer = PlayerFactory.createPlayer(cs, contentType, listener);
                        // Each player gets two listeners: the one passed to open, handed to the
                        // factory, and the controller player's listener.
                        curPlayer.addPlayerListener(MidletController.playerOf(app).listener);
                        playerSink.enqueue(curPlayer);
                    } catch (Exception ex) {
                        closeStream(cs);
                        if (curPlayer != null) {
                            curPlayer.close();
                            curPlayer = null;
                        }
                    }
                }
            }
        } catch (InterruptedException ex) {
            // An interrupt counts as a stop request, so the end of run takes the stop branch.
            stopFlag.stop();
        } catch (Exception ex) {
            // ignore other exceptions
        }
        // Cleanup runs after any break and after any caught exception; cs holds only the stream of
        // the last chunk.
        closeStream(cs);
        connection.closeStreams();
        connection = null;
        buffer = null;
        // The buffer reference is dropped before System.gc so the 48 KiB array can be reclaimed.
        System.gc();
        // A clear flag means streaming ended on its own through failed reads, a failed reconnect
        // or an exception. In that case the flag is set and the main screen is shown, while a
        // requested stop goes to the main view.
        if (!stopFlag.isStopped()) {
            // streaming ended without a stop request
            stopFlag.stop();
            app.toggleMainScreen();
        } else
            app.toggleMainView();
    }

    /**
     * Besides closing, this method clears headers. An IOException from close is ignored so that
     * cleanup continues.
     */
    private void closeStream(InputStream rs) {
        if (rs != null)
            try {
                rs.close();
            } catch (IOException ex) {
                // ignore
            }
        headers     = null;
    }

    // -----------------------------------------------------------------------------------
    /**
     * Open HTTP connection
     *
     * @param  url         URL of stream source
     * @param  playerQueue queue receiving the created players
     * @param  listener    listener attached to the created players
     * @throws Exception
     */
    public final void open(String url, PlayerQueue playerQueue, PlayerListener listener) throws Exception {
        // Any exception closes and drops a partly opened connection before being rethrown, so a
        // failed open leaves connection null.
        try {
            app.checkInterrupt();        
            LocaleStrings strings = app.getStrings();
            stopFlag = new CancelFlag(false);
            this.listener = listener;
            this.playerSink = playerQueue;
            // initialize connection
            app.checkInterrupt();
            connection = new HttpStreamClient(app);
            app.setProgressMessage(strings.getString("Connecting"));
            app.checkInterrupt();
            if (connection.connect(url)) {
                // parse status line
                String[] status = connection.readStatusLine();
                // Only code 200 is accepted; the error message joins status[1] and status[2].
                if ("200".equals(status[1]) == false) {
                    throw new IOException(strings.getString("HTTP_response_code") + status[1] + " " + status[2]);
                }
                headers = connection.readHeaders();
            } else
                throw new IOException(strings.getString("Cant_connect"));
            // find content type
            contentType = headers.containsKey("content-type")
                    ? (String)headers.get("content-type")
                    : url.endsWith(".mp3") ? "audio/mp3"
                    : url.endsWith(".wav") ? "audio/x-wav"
                    : "audio/mpeg";
            // The header's content-type wins; otherwise ".mp3" gives audio/mp3, ".wav" gives
            // audio/x-wav and anything else gives audio/mpeg. If that type is not playable over
            // http, MP3 aliases are tried: audio/mpeg or audio/mp3 fall back to audio/mpeg3, and
            // audio/mpeg3 falls back to audio/mpeg, then audio/mp3. Any other type throws
            // MediaException.
            if (supportsProtocol("http",contentType) == false) {
                if (contentType.equals("audio/mpeg") || contentType.equals("audio/mp3")){
                    if (supportsProtocol("http", "audio/mpeg3")){
                        contentType = "audio/mpeg3";
                    } else throw new MediaException(strings.getString("Unsupported_content_type_BEGIN") +
                                contentType + strings.getString("Unsupported_content_type_END"));
                } else if (contentType.equals("audio/mpeg3")){
                    if (supportsProtocol("http","audio/mpeg")) {
                        contentType = "audio/mpeg";
                    } else if (supportsProtocol("http","audio/mp3")) {
                        contentType = "audio/mp3";
                    } else throw new MediaException(strings.getString("Unsupported_content_type_BEGIN") +
                            contentType + strings.getString("Unsupported_content_type_END"));
                } else throw new MediaException(strings.getString("Unsupported_content_type_BEGIN") +
                                contentType + strings.getString("Unsupported_content_type_END"));
            }

            // 49152 = 48 × 1024 bytes, the largest chunk a single prefetch can hand to one player.
            buffer = new byte[49152];
        } catch (Exception ex) {
            if (connection != null) connection.closeStreams();
            connection = null;
            throw ex;
        }
    }

    /**
     * Protocol names from Manager are lowercased before comparison, so the protocol argument must
     * already be lowercase. The method returns false when none matches.
     */
    private static boolean supportsProtocol(String protocol, String contentType) {
        boolean result = false;
        String[] protocols = Manager.getSupportedProtocols(contentType);
        for (int i = 0; i < protocols.length; i++){
            if (protocols[i].toLowerCase().equals(protocol)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
