// Stand-in for the app maker's payment check server (not reachable here). It answers every check
// that no payment was found, so nothing becomes paid. Point the app at it with the setting
// "diaro.check_server" = "127.0.0.1:<port>".
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpServer;

public class PaymentCheckServer {
  private final HttpServer server;
  /** The device id of the last check, as the server read it. */
  public volatile String lastImei;

  public PaymentCheckServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      InputStream in = exchange.getRequestBody();
      String form = new String(in.readAllBytes(), "UTF-8");
      for (String pair : form.split("&"))
        if (pair.startsWith("imei=")) lastImei = URLDecoder.decode(pair.substring(5), "UTF-8");
      byte[] answer = "false".getBytes("UTF-8");
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = exchange.getResponseBody()) { out.write(answer); }
    });
    server.start();
  }

  public String address() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws Exception {
    System.out.println("Payment check server at " + new PaymentCheckServer().address());
  }
}
