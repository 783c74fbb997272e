/*
 * Fetches a stream over a raw socket by writing an HTTP/1.1 GET request by hand and then reading
 * the reply in pieces. connect splits the URL into a host:port pair and a request path.
 * startAndWait runs openConnection on a separate thread and polls until the input stream appears,
 * the thread ends or about a minute passes. Callers then read the status line, the headers and
 * body chunks through readStatusLine, readHeaders and prefetch, all of which read from dataIn. The
 * monitor in lock is held while opening, closing and prefetching, so closeStreams blocks until a
 * running open attempt or buffer fill finishes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public final class HttpStreamClient implements Runnable {
    /**
     * Checked during prefetch; once it reports stopped, the fill loop ends early and returns what
     * it has read.
     */
    public CancelFlag cancelFlag;
    private InputStream inputStream;
    private StreamConnection connection;
    private DataOutputStream dataOut;
    private OutputStream outputStream;
    private MidletController controller;
    private String path;
    private DataInputStream dataIn;
    /**
     * Monitor shared by openConnection, closeStreams and prefetch.
     */
    private Object lock;
    /**
     * Number shown in the progress text; it alternates between 1 and 2 after each prefetch that
     * found an open input stream.
     */
    private int activeBuffer;
    private String hostPort;

    /**
     * Reads dataIn without taking lock, so startAndWait can poll it while openConnection still
     * holds the monitor.
     */
    private boolean hasInput() {
        return null != dataIn;
    }

    /**
     * Reuses the hostPort and path kept from the last connect, so connect must have run first or
     * startAndWait throws ProtocolException.
     */
    public final boolean reconnect() throws InterruptedException, ProtocolException {
        closeStreams();
        return startAndWait();
    }

    public final boolean connect(String url) throws InterruptedException, ProtocolException, UrlException {
        String[] parts = UrlParser.parseUrl(url);
        // Element 1 supplies the host and element 2 the port, and a blank port becomes 80; a host
        // h with an empty port yields "h:80".
        this.hostPort = new StringBuffer().append(parts[1]).append(":").append(parts[2].length() == 0 ? "80" : parts[2]).toString();
        // Blanking the first three elements and rebuilding leaves only the remaining URL parts,
        // which become the target sent after GET.
        parts[0] = "";
        parts[1] = "";
        parts[2] = "";
        this.path = UrlParser.buildUrl(parts);
        return startAndWait();
    }

    public final void closeStreams() {
        // Each stream is closed in its own try so that one failing close does not stop the others;
        // the wrapper streams are closed first, then the raw streams, then the connection.
        synchronized (lock) {
            try {
                if (dataIn != null) {
                    dataIn.close();
                }
                dataIn = null;
            } catch (Exception e) {}
            try {
                if (dataOut != null) {
                    dataOut.close();
                }
                dataOut = null;
            } catch (Exception e) {}
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                outputStream = null;
            } catch (Exception e) {}
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                inputStream = null;
            } catch (Exception e) {}
            try {
                if (connection != null) {
                    connection.close();
                }
                connection = null;
            } catch (Exception e) {}
        }
    }

    /**
     * Fills buffer from offset toward its end in reads of at most 512 bytes, and returns the
     * number of bytes added. It stops at end of stream, when the buffer is full or when cancelFlag
     * is stopped. An IOException ends the fill quietly, so the result is the count read before it.
     */
    public final int prefetch(byte[] buffer, int offset) throws IOException, InterruptedException {
        synchronized (lock) {
            int bytesRead = offset;
            int nextPlacement = 512;
            // Progress is reported once per tenth of the free space, measured in 512-byte reads;
            // 51200 free bytes gives one report every 10 reads. With fewer than 5120 free bytes
            // the interval is 0, and the counter is at least 1 when compared, so that fill shows
            // no progress text.
            int updateInterval = (buffer.length - offset) / 512 / 10;
            int iterationCount = 0;
            long startTimeOfOperation = System.currentTimeMillis();
            long elapsedTime = 0;
            long kilobytesPerSecond = 0;
            long percentageDone = 0;
            LocaleStrings strings = controller.getStrings();
            try {
                if (dataIn != null && buffer.length > 0 && !cancelFlag.isStopped()) {
                    while (true) {
                        // Shrinks the last read so it never writes past the buffer end; with
                        // length 1000 and 900 bytes held, only 100 are requested.
                        if (bytesRead + nextPlacement > buffer.length) {
                            nextPlacement = buffer.length - bytesRead;
                        }
                        int bytesInRead;
                        if ((bytesInRead = dataIn.read(buffer, bytesRead, nextPlacement)) != -1) {
                            bytesRead += bytesInRead;
                            iterationCount++;
                            if (iterationCount == updateInterval) {
                                if (buffer.length > 0) {
                                    elapsedTime = System.currentTimeMillis() - startTimeOfOperation;
                                    if (elapsedTime > 0L) {
                                        // Bytes times 125 over 16 times milliseconds equals bytes
                                        // times 8/1024 per second, that is kilobits per second;
                                        // 16000 bytes in 1000 ms gives 125. The percentage counts
                                        // the offset bytes too, so a fill that starts half full
                                        // begins at 50%.
                                        kilobytesPerSecond = (bytesRead - offset) * 125 / (16L * elapsedTime);
                                        percentageDone = 100 * bytesRead / buffer.length;
                                        controller.setProgressMessage(new StringBuffer().append(strings.get("Buffer")).append(" ").append(activeBuffer).append(": ").append(percentageDone).append("% / ").append(kilobytesPerSecond).append("kbps").toString());
                                    }
                                } else {
                                    controller.setProgressMessage(new StringBuffer().append(strings.get("Buffer")).append(" ").append(activeBuffer).append(": 0%").toString());
                                }
                                // Lets the controller's progress screen tick, and throws
                                // InterruptedException out of prefetch if the user cancelled.
                                controller.checkInterrupt();
                                iterationCount = 0;
                            }
                            if (bytesRead >= buffer.length || cancelFlag.isStopped()) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    // Flips after the fill so the next prefetch is labelled with the other buffer
                    // number.
                    activeBuffer = activeBuffer == 1 ? 2 : 1;
                }
            } catch (IOException ioe) {
            }
            controller.setProgressMessage(strings.get("Prefetched"));
            return bytesRead - offset;
        }
    }

    /**
     * Splits the first reply line at its first two spaces into at most three parts. "HTTP/1.1 200
     * OK Fine" gives "HTTP/1.1", "200" and "OK Fine"; a line with fewer spaces leaves the trailing
     * slots null.
     */
    public final String[] readStatusLine() throws IOException {
        int statusComponentWidth = 3;
        String[] statusComponents = new String[statusComponentWidth];
        String statusLine = readLine();
        int start = 0;
        int index = statusLine.indexOf(' ');
        int component = 0;
        while (index != -1 && component < statusComponentWidth - 1) {
            statusComponents[component] = statusLine.substring(start, index);
            start = index + 1;
            index = statusLine.indexOf(' ', start);
            component++;
        }
        statusComponents[component] = statusLine.substring(start);
        return statusComponents;
    }

    /**
     * Collects header lines up to an empty line, keyed by the trimmed, lowercased name with a
     * trimmed value; a repeated name keeps its last value. Because readLine returns an empty
     * string at end of stream, a reply that ends early also stops the loop.
     */
    public final Hashtable readHeaders() throws IOException {
        Hashtable headers = new Hashtable(10);
        while (true) {
            String line = readLine();
            if ("".equals(line)) {
                return headers;
            }
            int p = line.indexOf(':');
            headers.put(line.substring(0, p).trim().toLowerCase(), line.substring(p + 1).trim());
        }
    }

    /**
     * Body of the opener thread started by startAndWait.
     */
    public final void run() {
        openConnection();
    }

    public HttpStreamClient(MidletController controller) {
        this.controller = controller;
        this.lock = new Object();
        this.cancelFlag = new CancelFlag(false);
        this.activeBuffer = 1;
    }


    /**
     * Starts the opener thread and polls every 500 ms, at most 120 times (about 60 seconds), until
     * dataIn is set or the thread ends; the result tells whether an input stream is open. If the
     * wait is interrupted, it shows the Stop message, waits in one-second steps up to three times
     * for the opener thread, and then closes the streams.
     */
    private boolean startAndWait() throws InterruptedException, ProtocolException {
        LocaleStrings strings = controller.getStrings();
        if (hostPort != null && hostPort.length() != 0 && path != null && path.length() != 0) {
            if (inputStream != null) {
                closeStreams();
            }
            Thread connectionThread = new Thread(this);
            connectionThread.start();
            int checks = 0;
            try {
                while (checks < 120 && !hasInput() && connectionThread.isAlive()) {
                    controller.checkInterrupt();
                    Thread.sleep(500L);
                    checks++;
                }
            } catch (InterruptedException pe) {
                int count = 0;
                controller.setProgressMessage(strings.get("Stop"));
                while (connectionThread.isAlive() && count < 3) {
                    controller.checkInterrupt();
                    Thread.sleep(1000L);
                    count++;
                }
                closeStreams();
            }
            return hasInput();
        } else throw new ProtocolException(strings.get("Invalid_agument"));
    }

    private void openConnection() {
        synchronized (lock) {
            try {
                // Holding lock for the whole open makes closeStreams and prefetch wait until the
                // request is sent and the input stream exists, or until the attempt has failed.
                connection = (StreamConnection) Connector.open(new StringBuffer().append("socket://").append(hostPort).toString());
                outputStream = connection.openOutputStream();
                dataOut = new DataOutputStream(outputStream);
                // The request carries only Host and User-Agent headers, each ended by CRLF, and an
                // empty line closes the header block.
                String request = new StringBuffer().append("GET ").append(path).append(" HTTP/1.1\r\n").append("Host: ").append(hostPort).append("\r\n").append("User-Agent: Profile/MIDP-1.0 Configuration/CLDC-1.0\r\n").append("\r\n").toString();
                dataOut.write(request.getBytes());
                dataOut.flush();
                inputStream = connection.openInputStream();
                dataIn = new DataInputStream(inputStream);
            } catch (Exception e) {
                closeStreams();
            }
        }
    }

    // Reads one line; after a CR has been seen, the following LF ends the line.
    private String readLine() throws IOException {
        // An LF seen before any CR is kept as an ordinary character and the CR itself is never
        // stored; at end of stream it returns whatever was gathered, possibly an empty string.
        StringBuffer line = new StringBuffer();
        int value = 0;
        char terminator = 13;
        while ((value = dataIn.read()) != -1) {
            char cur = (char) value;
            if (13 == cur) {
                terminator = 10;
            } else if (terminator == cur) {
                break;
            } else {
                line.append(cur);
            }
        }
        return line.toString();
    }
}
