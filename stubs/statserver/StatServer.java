package statserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the stat server (https://api.statcollector.example/stat), run on this machine: it
 * takes the event batches the SDK POSTs to /stat, keeps and prints them, and serves the files of
 * a folder at every other path, such as an ad's video. Start it with
 * {@code java statserver.StatServer [port] [folder]}, then point the SDK at it with
 * {@code -Dbrarotra.stat.url=http://127.0.0.1:<port>/stat}.
 */
public class StatServer {
  private final HttpServer server;
  private final List<String> batches = new CopyOnWriteArrayList<>();

  public StatServer(int port, final File folder) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/stat", exchange -> {
      String batch = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      batches.add(batch);
      System.out.println("stat batch: " + batch);
      reply(exchange, 200, new byte[0]);
    });
    server.createContext("/", exchange -> {
      File file = new File(folder, exchange.getRequestURI().getPath());
      if (file.isFile()) {
        reply(exchange, 200, Files.readAllBytes(file.toPath()));
      } else {
        reply(exchange, 404, new byte[0]);
      }
    });
    server.start();
  }

  private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /**
   * @return the URL of a path on this server
   */
  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /**
   * @return the bodies of the batches received so far, in order
   */
  public List<String> batches() {
    return batches;
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    File folder = new File(args.length > 1 ? args[1] : ".");
    StatServer server = new StatServer(port, folder);
    System.out.println("stat server at " + server.url("/stat") + ", serving " + folder.getAbsolutePath());
  }
}
