// Stand-in for the skin-analysis server (a remote service that cannot be had): a small HTTP server
// on 127.0.0.1 for tests and the example. It checks every request's api_key and sign by the SDK's
// rule (values sorted by parameter name, joined, app secret appended, MD5 hex, then SHA-256 hex),
// stores uploaded images and serves them back, and answers in the JSON shape the SDK reads:
//   POST sdk/verify       type 1  data.reportUrl
//   POST image/upload     type 2  multipart part "file": data.img (URL of the stored image) and
//                                 data.points (40 face points "x_y-x_y-..." laid on the image
//                                 from its size: a plain stand-in for the landmark model)
//   POST skin/analyze     type 3  image_url of an uploaded image: data.ticket; other URLs: error
//   POST skin/annotation  type 4  ticket: data.picInfo.picUrl and data.attributes, marks found by
//                                 a plain colour rule on a grid of the image (reddish cells: acne,
//                                 dark cells: spots; eye_bags: the dark share)
//   GET  files/<name>             a stored image;  GET report?ticket=...  the report page
// Errors answer HTTP 200 with a nonzero "code" and a "msg".
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * One HttpServer context sends every path through handle: GET requests under files/ are served
 * with no check, while every other request, the report page included, has its query, form or
 * multipart fields merged into one map and must pass checkSign first. The calls chain through
 * shared maps: addApp must come before requests, start before getBaseUrl, an upload stores the
 * bytes that analyze finds by URL, and analyze records the ticket that annotation looks up. Image
 * names and tickets draw on one counter, so on a fresh server an upload and then its analysis give
 * img-1.jpg and ticket T2. A JSONException or RuntimeException becomes HTTP 500 with the exception
 * text.
 */
public class SkinServer {
  public static final int CODE_BAD_KEY = 10001;
  public static final int CODE_BAD_SIGN = 10002;
  public static final int CODE_BAD_REQUEST = 10003;
  public static final int CODE_UNKNOWN_IMAGE = 10004;
  public static final int CODE_UNKNOWN_TICKET = 10005;

  private final int requestedPort;
  private final Map<String, String> secrets = new ConcurrentHashMap<>();
  private final Map<String, byte[]> files = new ConcurrentHashMap<>();
  private final Map<String, String> tickets = new ConcurrentHashMap<>();
  private final AtomicInteger counter = new AtomicInteger();
  private HttpServer server;

  /** On a free port. */
  public SkinServer() {
    this(0);
  }

  public SkinServer(int port) {
    requestedPort = port;
  }

  /** Accepts requests signed with this app key and secret. */
  public SkinServer addApp(String apiKey, String secret) {
    secrets.put(apiKey, secret);
    return this;
  }

  public synchronized void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public synchronized void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }

  /** e.g. http://127.0.0.1:43567/ */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath().substring(1);
      if (path.startsWith("files/") && "GET".equals(exchange.getRequestMethod())) {
        byte[] image = files.get(path.substring("files/".length()));
        send(exchange, image == null ? 404 : 200, "image/jpeg", image == null ? new byte[0] : image);
        return;
      }
      Map<String, String> params = new HashMap<>();
      Map<String, byte[]> uploads = new HashMap<>();
      parseQuery(exchange.getRequestURI().getRawQuery(), params);
      byte[] body = readAll(exchange.getRequestBody());
      String type = exchange.getRequestHeaders().getFirst("Content-Type");
      if (type != null && type.startsWith("multipart/form-data")) {
        parseMultipart(body, type, params, uploads);
      } else {
        parseQuery(new String(body, StandardCharsets.UTF_8), params);
      }
      JSONObject error = checkSign(params);
      if (path.equals("report")) {
        String page = error != null
            ? "<html><body>" + error.optString("msg") + "</body></html>"
            : "<html><body><h1>Skin report</h1><p>ticket " + params.get("ticket") + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        return;
      }
      JSONObject answer = error;
      if (answer == null) {
        switch (path) {
          case "sdk/verify":
            answer = ok(new JSONObject().put("reportUrl", getBaseUrl() + "report"));
            break;
          case "image/upload":
            answer = upload(uploads.get("file"));
            break;
          case "skin/analyze":
            answer = analyze(params.get("image_url"));
            break;
          case "skin/annotation":
            answer = annotation(params.get("ticket"));
            break;
          default:
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
      }
      send(exchange, 200, "application/json; charset=utf-8",
          answer.toString().getBytes(StandardCharsets.UTF_8));
    } catch (JSONException | RuntimeException e) {
      send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  private JSONObject checkSign(Map<String, String> params) throws JSONException {
    String secret = params.get("api_key") == null ? null : secrets.get(params.get("api_key"));
    if (secret == null) {
      return error(CODE_BAD_KEY, "invalid api_key");
    }
    TreeMap<String, String> sorted = new TreeMap<>(params);
    sorted.remove("sign");
    StringBuilder joined = new StringBuilder();
    for (String value : sorted.values()) {
      joined.append(value);
    }
    joined.append(secret);
    String expected = hex("SHA-256", hex("MD5", joined.toString()));
    if (!expected.equals(params.get("sign"))) {
      return error(CODE_BAD_SIGN, "sign error");
    }
    return null;
  }

  private JSONObject upload(byte[] image) throws JSONException {
    BufferedImage decoded = null;
    try {
      decoded = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
    } catch (IOException ignored) {
      // not an image
    }
    if (decoded == null) {
      return error(CODE_BAD_REQUEST, "no image uploaded");
    }
    String name = "img-" + counter.incrementAndGet() + ".jpg";
    files.put(name, image);
    return ok(new JSONObject()
        .put("img", getBaseUrl() + "files/" + name)
        .put("points", facePoints(decoded.getWidth(), decoded.getHeight())));
  }

  private JSONObject analyze(String imageUrl) throws JSONException {
    String prefix = getBaseUrl() + "files/";
    if (imageUrl == null || !imageUrl.startsWith(prefix) || !files.containsKey(imageUrl.substring(prefix.length()))) {
      return error(CODE_UNKNOWN_IMAGE, "image not found: " + imageUrl);
    }
    String ticket = "T" + counter.incrementAndGet();
    tickets.put(ticket, imageUrl);
    return ok(new JSONObject().put("ticket", ticket));
  }

  private JSONObject annotation(String ticket) throws JSONException, IOException {
    String imageUrl = ticket == null ? null : tickets.get(ticket);
    if (imageUrl == null) {
      return error(CODE_UNKNOWN_TICKET, "ticket not found: " + ticket);
    }
    byte[] image = files.get(imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
    return ok(new JSONObject()
        .put("picInfo", new JSONObject().put("picUrl", imageUrl))
        .put("attributes", attributes(ImageIO.read(new ByteArrayInputStream(image)))));
  }

  /**
   * 40 points: 0-12 face contour (left ear level, chin at 6, right ear level), 13-21 nose (tip
   * at 17), 22-30 eye on the left of the picture, 31-39 eye on the right; relative positions of
   * an average frontal face scaled to the picture.
   */
  static String facePoints(int width, int height) {
    double[][] p = new double[40][];
    for (int i = 0; i <= 12; i++) {
      double a = Math.PI + i * Math.PI / 12;
      p[i] = new double[] {0.5 + 0.38 * Math.cos(a), 0.45 - 0.42 * Math.sin(a)};
    }
    double[][] nose = {{0.47, 0.40}, {0.46, 0.45}, {0.45, 0.50}, {0.44, 0.55}, {0.50, 0.60},
        {0.56, 0.55}, {0.55, 0.50}, {0.54, 0.45}, {0.53, 0.40}};
    System.arraycopy(nose, 0, p, 13, 9);
    eye(p, 22, 0.35, -1);
    eye(p, 31, 0.65, 1);
    StringBuilder sb = new StringBuilder();
    for (double[] point : p) {
      if (sb.length() > 0) {
        sb.append('-');
      }
      sb.append(Math.round(point[0] * width)).append('_').append(Math.round(point[1] * height));
    }
    return sb.toString();
  }

  /** 5 points of the upper lid from the outer corner inwards, 4 of the lower lid back out. */
  private static void eye(double[][] p, int first, double cx, int outer) {
    for (int i = 0; i < 9; i++) {
      double a = i < 5 ? Math.PI * i / 4 : Math.PI + Math.PI * (i - 4) / 5;
      p[first + i] = new double[] {cx + outer * 0.08 * Math.cos(a), 0.40 - 0.035 * Math.sin(a)};
    }
  }

  /** Marks on an 8 x 8 grid: reddish cells are acne, cells darker than 70% of the mean are spots. */
  static JSONObject attributes(BufferedImage image) throws JSONException {
    int cells = 8;
    int cw = Math.max(1, image.getWidth() / cells);
    int ch = Math.max(1, image.getHeight() / cells);
    double[][] lum = new double[cells][cells];
    boolean[][] red = new boolean[cells][cells];
    double total = 0;
    for (int gy = 0; gy < cells; gy++) {
      for (int gx = 0; gx < cells; gx++) {
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = gy * ch; y < Math.min(image.getHeight(), (gy + 1) * ch); y++) {
          for (int x = gx * cw; x < Math.min(image.getWidth(), (gx + 1) * cw); x++) {
            int c = image.getRGB(x, y);
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
            n++;
          }
        }
        n = Math.max(1, n);
        lum[gy][gx] = (0.299 * r + 0.587 * g + 0.114 * b) / n;
        red[gy][gx] = r > 1.4 * g && r > 1.4 * b && r / n > 100;
        total += lum[gy][gx];
      }
    }
    double mean = total / (cells * cells);
    JSONArray acne = new JSONArray();
    JSONArray spots = new JSONArray();
    for (int gy = 0; gy < cells; gy++) {
      for (int gx = 0; gx < cells; gx++) {
        JSONObject rect = new JSONObject().put("left", gx * cw).put("top", gy * ch)
            .put("width", cw).put("height", ch);
        if (red[gy][gx]) {
          acne.put(rect);
        } else if (lum[gy][gx] < 0.7 * mean) {
          spots.put(rect);
        }
      }
    }
    JSONObject attributes = new JSONObject();
    attributes.put("acne", new JSONObject().put("rectangle", acne));
    attributes.put("acne_marks", new JSONObject().put("rectangle", new JSONArray()));
    attributes.put("blackheads", new JSONObject().put("rectangle", new JSONArray()));
    attributes.put("moles", new JSONObject().put("rectangle", new JSONArray()));
    attributes.put("spots", new JSONObject().put("rectangle", spots));
    attributes.put("acne_pit", new JSONObject().put("rectangle", new JSONArray()));
    double share = Math.round(100.0 * spots.length() / (cells * cells)) / 100.0;
    attributes.put("eye_bags", new JSONObject().put("value", String.valueOf(share)));
    return attributes;
  }

  private static JSONObject ok(JSONObject data) throws JSONException {
    return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
  }

  private static JSONObject error(int code, String msg) throws JSONException {
    return new JSONObject().put("code", code).put("msg", msg);
  }

  private static String hex(String algorithm, String text) {
    try {
      byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest) {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void parseQuery(String query, Map<String, String> into) {
    if (query == null || query.isEmpty()) {
      return;
    }
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
  }

  private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
  private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

  /** Text parts go to params, parts with a filename to uploads, both by part name. */
  private static void parseMultipart(byte[] body, String contentType, Map<String, String> params,
      Map<String, byte[]> uploads) {
    String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
    byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int start = indexOf(body, delimiter, 0);
    while (start >= 0) {
      int headerStart = start + delimiter.length + 2; // CRLF after the delimiter
      int next = indexOf(body, delimiter, headerStart);
      if (next < 0) {
        break;
      }
      int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
      if (headerEnd > 0 && headerEnd < next) {
        String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
        byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
        Matcher name = NAME.matcher(headers);
        if (name.find()) {
          if (FILENAME.matcher(headers).find()) {
            uploads.put(name.group(1), content);
          } else {
            params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
          }
        }
      }
      start = next;
    }
  }

  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
