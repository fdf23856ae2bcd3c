/*
 * The /cdn pace comes from one 4096-byte write followed by a 50 ms sleep, so 4096 / 0.05 s gives
 * 81920 bytes a second. The catalogue that /api returns is listed afresh from the folder on each
 * request, so files added or removed show up on the next call.
 */
package com.evtarix.stubs;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.evtarix.batibot.tv.model.Video;
import com.evtarix.batibot.tv.model.Videos;
import com.evtarix.batibot.tv.utils.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the video API and CDN, which cannot be had here. It serves a folder with the
 * subfolders abc/ (one file), karaoke/ and kwentongBatibot/: /api answers the catalogue built from
 * the folder on each request, encrypted as Batibot.load() reads it; /cdn?param=<path> answers that
 * file, from N on with "Range: bytes=N-", at about 80 KB/s as a slow network would, so the
 * progress bars are seen to move.
 * Usage: VideoServer <folder> <port>
 */
public class VideoServer {
    /** The key in Batibot.load(). */
    public static final String KEY = "CRYPTO_KEY_PLACEHOLDER";

    /** Each CDN request as "<param> <Range header>", for a person or a test to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final File folder;
    private final HttpServer server;

    public VideoServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::api);
        server.createContext("/cdn", this::cdn);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        VideoServer server = new VideoServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("API " + server.url("/api") + " CDN " + server.url("/cdn"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public String catalogue() {
        Videos videos = new Videos();
        Video[] abc = list("abc");
        if (abc.length > 0) videos.abc = abc[0];
        videos.karaoke.addAll(list("karaoke"));
        videos.kwentongBatibot.addAll(list("kwentongBatibot"));
        Json json = new Json(JsonWriter.OutputType.json);
        return new Crypto().encrypt(json.toJson(videos), KEY);
    }

    private Video[] list(String category) {
        File[] files = new File(folder, category).listFiles(File::isFile);
        if (files == null) return new Video[0];
        Arrays.sort(files);
        Video[] videos = new Video[files.length];
        for (int i = 0; i < files.length; i++) {
            videos[i] = new Video();
            videos[i].name = files[i].getName().replaceFirst("\\.[^.]*$", "");
            videos[i].path = category + "/" + files[i].getName();
            videos[i].size = files[i].length();
        }
        return videos;
    }

    private void api(HttpExchange exchange) throws IOException {
        byte[] body = catalogue().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void cdn(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = query == null || !query.startsWith("param=") ? ""
                : URLDecoder.decode(query.substring("param=".length()), "UTF-8");
        File file = new File(folder, path);
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(path + " " + range);
        System.out.println("CDN " + path + " " + range);
        if (path.isEmpty() || path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length();
        long start = 0;
        boolean ranged = range != null && range.startsWith("bytes=");
        if (ranged) {
            // Only the start of the Range header is read. A request for bytes=N-M still gets every
            // byte from N to the end, where an HTTP server that honours byte ranges would stop at
            // M. A start that is not a number throws here instead of being ignored.
            start = Long.parseLong(range.substring("bytes=".length()).split("-")[0]);
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(ranged ? 206 : 200, length - start);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
