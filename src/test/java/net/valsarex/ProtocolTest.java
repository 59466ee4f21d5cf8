/*
 * Drives the client's HttpRequestQueue against a local HttpServer whose answer (status, body and
 * extra headers) the tests set through static volatile fields before each request. The handler
 * queues every served exchange in requests, and CALLBACK queues every outcome in replies, so
 * exchange can pair one request with one callback result. The tests check the wire encoding, the
 * cookies and session header carried to the next request, ResponseParser and ByteCodec, and the
 * queue's error and timeout paths. All this state is shared across tests, so a test that changes
 * status or timeoutCodes restores them in finally.
 */
package net.valsarex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.net.ResponseParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import game.MidletHarness;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.GameState;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The wire rules under every job: request encoding, reply parsing, and the queue's error paths. */
public class ProtocolTest {
  /**
   * Bound to a free port in start; base is then built from the port actually chosen.
   */
  private static HttpServer server;
  private static String base;
  /**
   * Filled by the handler only after the response is written, so a polled exchange has already
   * been answered.
   */
  private static final BlockingQueue<HttpExchange> requests = new LinkedBlockingQueue<HttpExchange>();
  /**
   * Each entry is "reply " or "error " plus the callback's text, which lets one string assertion
   * tell success from failure.
   */
  private static final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
  /** What the test server answers next: status and body. */
  private static volatile int status = 200;
  private static volatile String body = "";
  /**
   * Read as name, value pairs; a trailing odd entry is skipped by the i + 1 < length test in the
   * handler.
   */
  private static volatile String[] headers = {};

  private static final ResponseCallback CALLBACK = new ResponseCallback() {
    public void onResponse(String response) {
      replies.add("reply " + response);
    }

    public void onError(String error) {
      replies.add("error " + error);
    }

    public String offlineResponse() {
      return "";
    }
  };

  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange ex) throws java.io.IOException {
        for (int i = 0; i + 1 < headers.length; i += 2) ex.getResponseHeaders().add(headers[i], headers[i + 1]);
        // Each char below 256 becomes one byte in ISO-8859-1, so the declared length matches what
        // is written.
        byte[] bytes = body.getBytes("ISO-8859-1");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
        requests.add(ex);
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  @AfterClass
  public static void stop() {
    server.stop(0);
  }

  @Test
  public void requestsGoBitInvertedInBase64AndRepliesComeBackDecoded() throws Exception {
    String query = "spin6~1~GUID~verb~Z\u00e9~";
    // The expected wire form: each query byte XOR 0xFF, then padded Base64 with "==" appended, as
    // asserted against sent[1].
    byte[] inverted = query.getBytes();
    for (int i = 0; i < inverted.length; i++) inverted[i] ^= (byte) 0xFF;
    byte[] reply = "spin6~ok~\u00fc~".getBytes("UTF-8");
    for (int i = 0; i < reply.length; i++) reply[i] ^= (byte) 0xFF;
    // The reply is built the same way but without padding, after a session prefix; the assertion
    // on sent[5] shows the client decodes it back to UTF-8 text.
    body = "x-gamesession=abc;PHPsesionID=" + Base64.getEncoder().withoutPadding().encodeToString(reply) + "==";
    headers = new String[] {"x-gamesession", "h1", "Set-Cookie", "x-gamesession=c1; path=/"};
    String[] sent = exchange("page.aspx?" + query);
    assertEquals("/page.aspx", sent[0]);
    assertEquals("PHPsesionID=" + Base64.getEncoder().encodeToString(inverted) + "==", sent[1]);
    assertEquals("ISO-8859-1", sent[2]);
    assertEquals("reply spin6~ok~\u00fc~", sent[5]);

    body = "spin6~plain";
    headers = new String[0];
    sent = exchange("page.aspx?spin6~x");
    // The second request has no session text of its own, so this shows that the
    // "x-gamesession=abc" prefix from the first reply body is joined with '&' ahead of the encoded
    // query.
    assertEquals("x-gamesession=abc&PHPsesionID=jI+WkcmBhw====", sent[1]); // the session from the body goes first
    assertEquals("x-gamesession=c1; path=/", sent[3]);
    assertEquals("h1", sent[4]);
    assertEquals("reply spin6~plain", sent[5]);
  }

  @Test
  public void repliesAreSplitIntoFieldsAndBase64RoundTrips() throws Exception {
    ResponseParser parser = new ResponseParser("spin6~login-ok~~12~");
    assertEquals("login-ok", parser.next());
    assertEquals("", parser.next()); // empty fields are kept
    assertEquals("12", parser.next());
    assertEquals("", parser.next()); // and "" once they run out
    assertEquals("", parser.next());
    assertEquals("", new ResponseParser("spin6").next());

    // A fixed seed repeats the same bytes every run; lengths 0 to 7 cover each of the three Base64
    // padding cases.
    Random random = new Random(7);
    for (int n = 0; n < 8; n++) {
      byte[] data = new byte[n];
      random.nextBytes(data);
      String text = new String(ByteCodec.encode(data), "ISO-8859-1");
      assertEquals(Base64.getEncoder().encodeToString(data), text);
      assertArrayEquals(data, ByteCodec.decode(text));
      assertArrayEquals(data, ByteCodec.decode(text.replace("=", ""))); // padding is optional
    }
    // Only "TQ" is decoded, giving "M"; the "TWFu" after the first '=' is ignored.
    assertEquals("M", new String(ByteCodec.decode("TQ==TWFu"), "ISO-8859-1")); // decoding stops at '='
    assertEquals("\u00fc", StringDecoder.decode(new byte[] {(byte) 0xC3, (byte) 0xBC}));
  }

  @Test
  public void noServerGivesConnectionFailureOrATimeoutForPurchases() throws Exception {
    String dead;
    // Binding port 0 and closing the socket leaves a port where, most likely, nothing listens.
    ServerSocket socket = new ServerSocket(0);
    dead = "http://127.0.0.1:" + socket.getLocalPort() + "/";
    socket.close();
    HttpRequestQueue.instance.enqueue(dead + "banking.aspx?spin6~1~G~purchase~ACC~0~PWD~ID~~500~0~~", CALLBACK);
    // A purchase that cannot connect is answered as a timeout reply, not through onError.
    assertEquals("reply spin6~timeout", replies.poll(20, TimeUnit.SECONDS));

    String serverUrl = GameState.loginName;
    try {
      // With this pointed at the dead URL, the settings request fails and the connection-failure
      // screen is expected; finally puts the old value back for the other tests.
      GameState.loginName = dead;
      LoadingScreen.requestSettings();
      MidletHarness.waitForText("An error has occurred while trying to establish a connection.");
      assertEquals("CONNECTION FAILURE", MidletHarness.texts(BlackjackGame.currentScreen).get(0));
    } finally {
      GameState.loginName = serverUrl;
    }
  }

  @Test
  public void badStatusesGiveAnErrorOrATimeout() throws Exception {
    body = "Boom";
    headers = new String[0];
    try {
      assertEquals("reply Boom", exchange("page.aspx?spin6~x")[5]); // a reply without "timeout" resets the count
      status = 500;
      assertEquals("error connection error:500 Internal Server Error", exchange("page.aspx?spin6~x")[5]);
      HttpRequestQueue.timeoutCodes = new String[] {"503"}; // settings-ok's list of statuses read as timeouts
      status = 503;
      // Each of twelve 503s in a row is turned into a timeout reply; the 200 after them still gets
      // the body.
      for (int i = 0; i < 12; i++) assertEquals("reply spin6~timeout", exchange("page.aspx?spin6~x")[5]);
      status = 200;
      assertEquals("reply Boom", exchange("page.aspx?spin6~x")[5]); // twelve in a row are tolerated
      status = 503;
      // Thirteen 503s in a row go past the tolerated run, so the next request, although it gets
      // status 200, is answered with the re-login error.
      for (int i = 0; i < 13; i++) exchange("page.aspx?spin6~x");
      status = 200;
      assertEquals("error An error has occurred. Please exit the game and re-login.", exchange("page.aspx?spin6~x")[5]);

      body = "spin6~status-pending";
      long started = System.currentTimeMillis();
      // A "status-pending" body makes the queue wait and then answer timeout; the elapsed time
      // must be at least 15000 ms.
      assertEquals("reply spin6~timeout", exchange("page.aspx?spin6~x")[5]); // after a 15 s pause
      assertTrue(System.currentTimeMillis() - started >= 15000);
    } finally {
      // Restored even when an assertion fails, since later tests share the queue and the server
      // fields.
      HttpRequestQueue.timeoutCodes = null;
      status = 200;
    }
  }

  /** Sends one request through the queue; returns path, raw query, Accept-Charset, Cookie, session header, and what the callback got. */
  private static String[] exchange(String pageAndQuery) throws Exception {
    HttpRequestQueue.instance.enqueue(base + pageAndQuery, CALLBACK);
    // Each poll waits up to 20 s; if nothing arrives it returns null and the test fails here
    // instead of hanging.
    HttpExchange ex = requests.poll(20, TimeUnit.SECONDS);
    String reply = replies.poll(20, TimeUnit.SECONDS);
    return new String[] {ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(),
        ex.getRequestHeaders().getFirst("Accept-Charset"), ex.getRequestHeaders().getFirst("Cookie"),
        ex.getRequestHeaders().getFirst("x-gamesession"), reply};
  }
}
