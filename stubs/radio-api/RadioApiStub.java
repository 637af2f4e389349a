/*
 * Stand-in for the radio provider's servers, for the tests and the example: not the provider's
 * code, but a small server on the JDK's own HttpServer that does their work on the data folder
 * beside it. The library reaches it through the JVM's http.proxyHost/http.proxyPort, which also
 * route the provider host names fixed in ConnectionManager here. It serves
 *   /player/livestream?callsign=X      the provisioning document: status 200 and a stream URL on
 *                                      this server for a station with a playlist, else status 404;
 *   /public/nowplaying?mountName=X&numberToFetch=N
 *                                      the station's N most recent tracks, newest first, the
 *                                      current one taken from the clock (TRACK_MILLIS a track);
 *   /stream/X                          endless generated audio bytes; asked for metadata
 *                                      (Icy-MetaData: 1) it sends icy-metaint and, every META_INT
 *                                      bytes, a StreamTitle block with the current track;
 *   any other path                     the file at that path in the data folder, 404 without one.
 * Run: java stubs/radio-api/RadioApiStub.java PORT [DATA_DIR]   (DATA_DIR: stubs/radio-api/data)
 */
package radioapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class RadioApiStub {

    public static final long TRACK_MILLIS = 20000;
    public static final int META_INT = 16000;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final File mDataDir;

    public static void main(String[] args) throws IOException {
        RadioApiStub stub = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/radio-api/data"));
        System.out.println("Radio API stand-in on 127.0.0.1:" + stub.getPort());
    }

    /** Starts on 127.0.0.1:port; port 0 takes a free one. */
    public static RadioApiStub start(int port, File dataDir) throws IOException {
        return new RadioApiStub(port, dataDir);
    }

    private RadioApiStub(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            Map<String, String> query = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
                }
            }
            if (path.equals("/player/livestream")) {
                provisioning(exchange, query.get("callsign"));
            } else if (path.equals("/public/nowplaying")) {
                nowPlaying(exchange, query.get("mountName"), Integer.parseInt(query.getOrDefault("numberToFetch", "1")));
            } else if (path.startsWith("/stream/")) {
                stream(exchange, path.substring("/stream/".length()));
            } else {
                File file = new File(mDataDir, path).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(mDataDir.getCanonicalPath())) {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String name = file.getName();
                    send(exchange, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".json")
                            ? "application/json" : "text/xml", Files.readAllBytes(file.toPath()));
                }
            }
        } catch (Exception e) {
            if (!(e instanceof IOException)) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void provisioning(HttpExchange exchange, String callSign) throws IOException {
        String body = songs(callSign) == null
                ? "<livestream><mountpoint><statusCode>404</statusCode></mountpoint></livestream>"
                : "<livestream><mountpoint><statusCode>200</statusCode><server>http://127.0.0.1:" + getPort()
                        + "/stream/" + callSign + "</server></mountpoint></livestream>";
        send(exchange, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private void nowPlaying(HttpExchange exchange, String callSign, int count) throws Exception {
        NodeList songs = songs(callSign);
        if (songs == null) {
            send(exchange, 404, "text/plain", "Unknown mount".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = (Element) document.appendChild(document.createElement("nowplaying"));
        int current = current(songs);
        for (int i = 0; i < count; i++) {
            root.appendChild(document.importNode(songs.item(Math.floorMod(current - i, songs.getLength())), true));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(body));
        send(exchange, 200, "text/xml", body.toByteArray());
    }

    /**
     * Writes until the client closes the connection. The audio bytes count up modulo 251 across
     * the whole stream, so a reader can tell that none was lost and no metadata was kept.
     */
    private void stream(HttpExchange exchange, String callSign) throws Exception {
        NodeList songs = songs(callSign);
        if (songs == null) {
            send(exchange, 404, "text/plain", "Unknown mount".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean metaData = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        if (metaData) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        byte[] audio = new byte[META_INT];
        for (long sent = 0; ; sent += META_INT) {
            for (int i = 0; i < META_INT; i++) {
                audio[i] = (byte) ((sent + i) % 251);
            }
            out.write(audio);
            if (metaData) {
                Element song = (Element) songs.item(current(songs));
                byte[] text = ("StreamTitle='" + text(song, "artist") + " - " + text(song, "title") + "';")
                        .getBytes(StandardCharsets.UTF_8);
                int blocks = (text.length + 15) / 16;
                out.write(blocks);
                out.write(Arrays.copyOf(text, blocks * 16));
            }
            out.flush();
        }
    }

    /** The song elements of the station's playlist, or null for a station without one. */
    private NodeList songs(String callSign) throws IOException {
        File playlist = new File(mDataDir, "playlists/" + callSign + ".xml");
        if (callSign == null || !playlist.isFile()) {
            return null;
        }
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(playlist).getElementsByTagName("song");
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static int current(NodeList songs) {
        return (int) ((System.currentTimeMillis() / TRACK_MILLIS) % songs.getLength());
    }

    private static String text(Element song, String field) {
        return song.getElementsByTagName(field).item(0).getTextContent().trim();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
