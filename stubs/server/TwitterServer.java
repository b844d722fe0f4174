// Stand-in for the Twitter server (not reachable here): OAuth 1.0a request token, authorisation
// (it redirects to the callback with a verifier, as a signed-in user who allows the app), access
// token, the home timeline and status updates, kept in memory. Every request must be signed with
// the consumer secret and the token secret. Point the app at it with the setting
// "diaro.twitter_server" = "http://127.0.0.1:<port>".
package server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TwitterServer {
  private final HttpServer server;
  private final Map<String, String> consumers = new HashMap<String, String>();
  private final Map<String, String[]> requestTokens = new HashMap<String, String[]>(); // secret, callback, verifier
  private final Map<String, String[]> accessTokens = new HashMap<String, String[]>(); // secret, user
  private final List<String[]> statuses = new ArrayList<String[]>(); // id, user, text, date, retweets
  private final String user;

  public TwitterServer(String consumerKey, String consumerSecret, String user) throws IOException {
    consumers.put(consumerKey, consumerSecret);
    this.user = user;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String address() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** Someone the user follows writes a status. */
  public synchronized String post(String author, String text) {
    String id = String.valueOf(1000 + statuses.size());
    String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
    statuses.add(new String[] { id, author, text, date, "0" });
    return id;
  }

  public synchronized void retweeted(String id, int times) {
    for (String[] s : statuses) if (s[0].equals(id)) s[4] = String.valueOf(times);
  }

  public synchronized List<String> texts() {
    List<String> t = new ArrayList<String>();
    for (String[] s : statuses) t.add(s[1] + ": " + s[2]);
    return t;
  }

  static String enc(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  static Map<String, String> form(String s) throws IOException {
    Map<String, String> m = new TreeMap<String, String>();
    if (s != null && !s.isEmpty())
      for (String pair : s.split("&")) {
        int eq = pair.indexOf('=');
        m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    return m;
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    Map<String, String> query = form(ex.getRequestURI().getRawQuery());
    try {
      if (path.equals("/oauth/authorize")) {
        String[] token = requestTokens.get(query.get("oauth_token"));
        if (token == null) { reply(ex, 401, "Unknown token"); return; }
        token[2] = UUID.randomUUID().toString();
        ex.getResponseHeaders().add("Location", token[1] + (token[1].contains("?") ? "&" : "?") + "oauth_token=" + enc(query.get("oauth_token")) + "&oauth_verifier=" + token[2]);
        reply(ex, 302, "");
        return;
      }
      Map<String, String> oauth = new TreeMap<String, String>();
      String header = ex.getRequestHeaders().getFirst("Authorization");
      if (header == null || !header.startsWith("OAuth ")) { reply(ex, 401, "Not signed"); return; }
      for (String part : header.substring(6).split(",")) {
        String[] kv = part.trim().split("=", 2);
        oauth.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1].replace("\"", ""), "UTF-8"));
      }
      String consumerSecret = consumers.get(oauth.get("oauth_consumer_key"));
      String token = oauth.get("oauth_token");
      String tokenSecret = "";
      if (path.equals("/oauth/access_token")) tokenSecret = requestTokens.containsKey(token) ? requestTokens.get(token)[0] : null;
      else if (!path.equals("/oauth/request_token")) tokenSecret = accessTokens.containsKey(token) ? accessTokens.get(token)[0] : null;
      // Only the signature is checked; oauth_timestamp and oauth_nonce are not, whereas Twitter
      // rejects stale timestamps and repeated nonces.
      if (consumerSecret == null || tokenSecret == null || !signature(ex, oauth, query, consumerSecret, tokenSecret).equals(oauth.get("oauth_signature"))) {
        reply(ex, 401, "Bad signature");
        return;
      }
      if (path.equals("/oauth/request_token")) {
        String t = UUID.randomUUID().toString(), s = UUID.randomUUID().toString();
        requestTokens.put(t, new String[] { s, oauth.get("oauth_callback"), null });
        reply(ex, 200, "oauth_token=" + t + "&oauth_token_secret=" + s + "&oauth_callback_confirmed=true");
      } else if (path.equals("/oauth/access_token")) {
        String[] request = requestTokens.remove(token);
        if (request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) { reply(ex, 401, "Bad verifier"); return; }
        String t = UUID.randomUUID().toString(), s = UUID.randomUUID().toString();
        accessTokens.put(t, new String[] { s, user });
        // Twitter's access token answer also carries user_id, but this one gives only the token,
        // its secret and screen_name.
        reply(ex, 200, "oauth_token=" + t + "&oauth_token_secret=" + s + "&screen_name=" + user);
      } else if (path.equals("/1.1/statuses/home_timeline.json")) {
        StringBuilder json = new StringBuilder("[");
        for (int i = statuses.size() - 1; i >= 0; i--) {
          if (json.length() > 1) json.append(",");
          json.append(status(statuses.get(i)));
        }
        reply(ex, 200, json.append("]").toString());
      } else if (path.equals("/1.1/statuses/update.json") && ex.getRequestMethod().equals("POST")) {
        String id = post(accessTokens.get(token)[1], query.get("status"));
        reply(ex, 200, status(statuses.get(statuses.size() - 1)));
      } else {
        reply(ex, 404, "Not found");
      }
    } catch (Exception e) {
      reply(ex, 500, String.valueOf(e));
    }
  }

  /**
   * Each status has only these five fields, far fewer than Twitter gives, and no numeric id
   * besides id_str.
   */
  private static String status(String[] s) {
    return "{\"id_str\":\"" + s[0] + "\",\"text\":\"" + s[2].replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"created_at\":\"" + s[3]
        + "\",\"retweet_count\":" + s[4] + ",\"user\":{\"screen_name\":\"" + s[1] + "\"}}";
  }

  /** HMAC-SHA1 over the method, the URL and the sorted OAuth and query parameters. */
  private static String signature(HttpExchange ex, Map<String, String> oauth, Map<String, String> query, String consumerSecret, String tokenSecret) throws Exception {
    TreeMap<String, String> params = new TreeMap<String, String>();
    for (Map.Entry<String, String> e : oauth.entrySet()) if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) params.put(enc(e.getKey()), enc(e.getValue()));
    for (Map.Entry<String, String> e : query.entrySet()) params.put(enc(e.getKey()), enc(e.getValue()));
    StringBuilder normalized = new StringBuilder();
    for (Map.Entry<String, String> e : params.entrySet()) normalized.append(normalized.length() > 0 ? "&" : "").append(e.getKey()).append("=").append(e.getValue());
    // The base URL is built from http and the Host header, whereas requests to Twitter are signed
    // over its https address.
    String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath();
    String base = ex.getRequestMethod() + "&" + enc(url) + "&" + enc(normalized.toString());
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
    return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
  }

  private static void reply(HttpExchange ex, int code, String body) throws IOException {
    byte[] bytes = body.getBytes("UTF-8");
    ex.sendResponseHeaders(code, code == 302 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) { if (code != 302) out.write(bytes); }
  }
}
