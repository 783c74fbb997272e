/*
 * Stand-in for the internet radio stations and for the online repository site (updates.example), which can't
 * be had here. One small HTTP server on localhost:
 * - a station channel (GET /rock, /jazz.mp3, ...) answers 200 with Content-Type audio/mpeg and endless raw
 *   audio bytes, without chunked encoding, as an Icecast or SHOUTcast station does: a burst on connect, then a
 *   steady rate. The bytes are generated: byte n of a connection is n % 251, so a listener can check their order.
 *   /talk.ogg answers with a content type a phone can't play; any other path answers 404. A query is ignored.
 *   An HTTP/1.1 request without a Host header answers 400, as HTTP/1.1 servers do;
 * - as the HTTP proxy that the JVM's http.proxyHost/http.proxyPort point at, it serves the repository site:
 *   its page lists a playlist file (.m3u) for each channel, a .mp3 link, a broken .m3u and a page of another
 *   kind, and it serves those .m3u files, each holding its channel's stream URL.
 * Usage: java stub.StationServer [port [rate bytes/s [burst bytes [answer delay ms]]]]
 */
package stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class StationServer implements Runnable {
    private static final String[] CHANNELS = {"rock", "jazz.mp3", "news", "classic", "lounge.mp3"};
    private static final String[] NAMES = {"Rock FM", "Jazz Radio", "News 24", "Classic Wave", "Lounge"};
    private static final String REPOSITORY = "/wap/midlet/update/";

    private final ServerSocket server;
    private final int rate;
    private final int burst;
    private final int delay;

    public StationServer(int port, int rate, int burst, int delay) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("localhost"), port));
        this.rate = rate;
        this.burst = burst;
        this.delay = delay;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18000;
        int rate = args.length > 1 ? Integer.parseInt(args[1]) : 16000;
        int burst = args.length > 2 ? Integer.parseInt(args[2]) : 160000;
        int delay = args.length > 3 ? Integer.parseInt(args[3]) : 0;
        new StationServer(port, rate, burst, delay).run();
    }

    public StationServer start() {
        Thread thread = new Thread(this, "station-server");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        System.out.println("stub station and repository on localhost:" + server.getLocalPort());
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "station-client").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String request = readLine(in);
            boolean host = false;
            for (String header; (header = readLine(in)).length() > 0;) {
                host |= header.toLowerCase().startsWith("host:");
            }
            // The method is never checked, so a HEAD request also gets the endless body, unlike an
            // HTTP server, which sends no body for HEAD.
            String[] words = request.split(" ");
            String target = words.length > 1 ? words[1] : "/";
            boolean proxied = target.startsWith("http://");
            // The host in a proxied target is ignored: any host's repository path is served from
            // here, unlike a real proxy, which fetches it from that host.
            String path = proxied ? target.substring(target.indexOf('/', 7)) : target;
            if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
            System.out.println("stub: " + request);
            if (delay > 0) Thread.sleep(delay);
            if (!host && request.endsWith("HTTP/1.1")) {
                answer(out, "400 Bad Request", "text/plain", "no Host header\n");
            } else if (proxied && path.startsWith(REPOSITORY)) {
                repository(out, path.substring(REPOSITORY.length()));
            } else if (path.equals("/talk.ogg")) {
                stream(out, "audio/ogg");
            } else if (channel(path.substring(1)) != -1) {
                stream(out, "audio/mpeg");
            } else {
                answer(out, "404 Not Found", "text/plain", "no such station\n");
            }
        } catch (Exception e) {
            // the listener went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private void repository(OutputStream out, String file) throws IOException {
        String base = "http://localhost:" + server.getLocalPort() + "/";
        if (file.length() == 0) {
            StringBuffer page = new StringBuffer("<html><body><h1>Stations</h1>\n");
            for (int i = 0; i < CHANNELS.length; i++) {
                String href = CHANNELS[i].endsWith(".mp3") ? base + CHANNELS[i]
                        : "http://updates.example" + REPOSITORY + CHANNELS[i] + ".m3u";
                page.append("<p><a href=\"").append(href).append("\">").append(NAMES[i]).append("</a></p>\n");
            }
            page.append("<p><a href=\"http://updates.example" + REPOSITORY + "broken.m3u\">Broken list</a></p>\n");
            page.append("<p><a href=\"http://updates.example" + REPOSITORY + "about.html\">About</a></p>\n");
            answer(out, "200 OK", "text/html", page.append("</body></html>\n").toString());
        } else if (file.equals("broken.m3u")) {
            answer(out, "200 OK", "audio/x-mpegurl", "#EXTM3U\nstation moved away\n");
        } else if (file.endsWith(".m3u") && channel(file.substring(0, file.length() - 4)) != -1) {
            answer(out, "200 OK", "audio/x-mpegurl", base + file.substring(0, file.length() - 4) + "\n");
        } else {
            answer(out, "404 Not Found", "text/plain", "not found\n");
        }
    }

    private static int channel(String name) {
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equals(name)) return i;
        }
        return -1;
    }

    private static void answer(OutputStream out, String status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        out.write(bytes);
        out.flush();
    }

    private void stream(OutputStream out, String type) throws IOException, InterruptedException {
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nicy-name: stub\r\n\r\n").getBytes("ISO-8859-1"));
        byte[] block = new byte[Math.max(1, rate / 10)];
        long sent = 0;
        long begin = System.currentTimeMillis();
        while (true) {
            for (int i = 0; i < block.length; i++) {
                block[i] = (byte) ((sent + i) % 251);
            }
            out.write(block);
            out.flush();
            sent += block.length;
            long due = begin + (sent - burst) * 1000L / rate - System.currentTimeMillis();
            if (due > 0) Thread.sleep(due);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        for (int c; (c = in.read()) != -1 && c != '\n';) {
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }
}
