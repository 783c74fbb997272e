/*
 * Stand-in for the phone's audio device (MMAPI Manager), ahead of MicroEmulator's on the classpath of the
 * start command and the tests, never in the MIDlet jar. These machines have no sound device: a player takes
 * its stream's bytes on realize, "plays" them in its own thread at a steady nominal rate (system property
 * speaker.rate, bytes per second, 16000 by default), appends them to the file named by the system property
 * speaker.out, prints a line with the byte count and the volume level, and then sends END_OF_MEDIA.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

public final class Manager {

    private static final String TYPES = " audio/mpeg audio/mp3 audio/x-wav ";

    /**
     * A null content type gives an empty array here, while MMAPI returns every supported protocol
     * for null; any type outside the three listed also gives none.
     */
    public static String[] getSupportedProtocols(String contentType) {
        return TYPES.indexOf(" " + contentType + " ") != -1 ? new String[] {"http"} : new String[0];
    }

    public static Player createPlayer(InputStream stream, String contentType) throws IOException, MediaException {
        if (getSupportedProtocols(contentType).length == 0) {
            throw new MediaException("Unsupported content type " + contentType);
        }
        return new Speaker(stream, contentType);
    }
}

final class Speaker implements Player, VolumeControl, Runnable {
    private static final Object OUTPUT_LOCK = new Object();

    private InputStream stream;
    private final String contentType;
    private byte[] data;
    private int played;
    private int state = UNREALIZED;
    private int level = 100;
    private boolean muted;
    private Thread thread;
    private final Vector listeners = new Vector();

    Speaker(InputStream stream, String contentType) {
        this.stream = stream;
        this.contentType = contentType;
    }

    public synchronized void realize() throws MediaException {
        checkOpen();
        if (state != UNREALIZED) return;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1;) bytes.write(buffer, 0, n);
            data = bytes.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) return;
        state = STARTED;
        thread = new Thread(this, "speaker");
        thread.start();
        send(PlayerListener.STARTED, new Long(getMediaTime()));
    }

    public void run() {
        long rate = rate();
        int slice = (int) Math.max(1, rate / 20);
        long begin = System.currentTimeMillis();
        int from = played;
        while (true) {
            int count;
            synchronized (this) {
                if (state != STARTED || Thread.currentThread() != thread) return;
                count = Math.min(slice, data.length - played);
                if (count > 0) output(played, count);
                played += count;
                if (played == data.length) {
                    state = PREFETCHED;
                    thread = null;
                    System.out.println("speaker: played " + data.length + " bytes at level " + level);
                    break;
                }
            }
            long due = begin + (played - from) * 1000L / rate - System.currentTimeMillis();
            if (due > 0) {
                try {
                    Thread.sleep(due);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        send(PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
    }

    private static long rate() {
        return Long.getLong("speaker.rate", 16000).longValue();
    }

    private void output(int offset, int count) {
        String file = System.getProperty("speaker.out");
        if (file == null) return;
        synchronized (OUTPUT_LOCK) {
            try {
                FileOutputStream out = new FileOutputStream(file, true);
                out.write(data, offset, count);
                out.close();
            } catch (IOException e) {
                System.out.println("speaker: " + e);
            }
        }
    }

    public void stop() throws MediaException {
        checkOpen();
        synchronized (this) {
            if (state != STARTED) return;
            state = PREFETCHED;
            thread = null;
        }
        send(PlayerListener.STOPPED, new Long(getMediaTime()));
    }

    public synchronized void deallocate() {
        if (state == STARTED) {
            state = PREFETCHED;
            thread = null;
        }
        if (state == PREFETCHED) state = REALIZED;
    }

    public void close() {
        synchronized (this) {
            if (state == CLOSED) return;
            state = CLOSED;
            thread = null;
            data = null;
            stream = null;
        }
        send(PlayerListener.CLOSED, null);
    }

    private void checkOpen() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    private void send(String event, Object eventData) {
        Vector targets;
        synchronized (listeners) {
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            ((PlayerListener) targets.elementAt(i)).playerUpdate(this, event, eventData);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("not seekable");
    }

    public synchronized long getMediaTime() {
        return data == null ? TIME_UNKNOWN : played * 1000000L / rate();
    }

    public synchronized int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * The loop count is ignored, so a player always plays its data once; in MMAPI a count above 1
     * repeats the media, -1 loops without end and 0 is rejected.
     */
    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null) listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.removeElement(listener);
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    /**
     * A null type just gives null here; MMAPI throws IllegalArgumentException for it, and
     * IllegalStateException on an unrealized or closed player, which this stub does not check.
     */
    public Control getControl(String type) {
        return "VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type) ? this : null;
    }

    public int setLevel(int value) {
        synchronized (this) {
            level = Math.max(0, Math.min(100, value));
        }
        System.out.println("speaker: level " + level);
        send(PlayerListener.VOLUME_CHANGED, this);
        return level;
    }

    public synchronized int getLevel() {
        return level;
    }

    /**
     * Muting only stores the flag: nothing is silenced and no VOLUME_CHANGED event is sent,
     * whereas MMAPI's VolumeControl reports a mute change to listeners.
     */
    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
