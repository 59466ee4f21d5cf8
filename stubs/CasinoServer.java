// A stand-in for the game's casino server, not the real one: it speaks the client's protocol
// (see the client's net.valsarex.HttpRequestQueue and game.blackjack.LoadingScreen) so the game
// can be run and tested against 127.0.0.1. Deposits and phone-bill charges are always declined.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in casino server. Run as {@code java -cp <dir> CasinoServer <port>} (default port 8080);
 * the JAD's Server-URL is then {@code http://127.0.0.1:<port>/}. Each request's query carries
 * {@code PHPsesionID=<base64 of the bit-inverted "spin6~LI~GUID~verb~..." text>}; replies are
 * plain text {@code spin6~<keyword>~fields}. State (accounts, saved cards, balances, sessions)
 * lives in memory and starts empty. System properties: {@code casino.version} (server version
 * in settings, default 01.00.00), {@code casino.updateMode} (1 optional, 2 expired; default 1),
 * {@code casino.balance} (opening balance of a new account in cents, default 0).
 */
public class CasinoServer {
  static final String BANKP = "banking.aspx";
  static final String TEXTP = "texts.aspx";
  static final String REGP = "register.aspx";
  static final String DOWNP = "download.aspx";
  static final String CARRIER = "carrier.aspx";
  static final String GAME_ID = "101";
  static final String SUPPORT = "support@casino.local";
  static final String PHONE_BILL = "PHONE BILL";

  static final String[][] CURRENCIES = {{"1", "USD"}, {"2", "EUR"}, {"3", "GBP"}, {"4", "CAD"}, {"5", "AUD"}};
  /** More Games: category, description, then (name, game id, description) per game. */
  static final String[][] CATALOGUE = {
    {"Card Games", "Casino card games", "Blackjack", GAME_ID, "Beat the dealer to 21.",
        "Video Poker", "102", "Jacks or better."},
    {"Slots", "", "Fruit Slots", "201", "Three reels, five lines."}
  };
  static final String[] METHOD_NAMES = {"credit card", "debit card", "", "NETELLER", "Click2Pay", "UKash", "EntroPay"};
  static final long[] PHONE_AMOUNTS = {500, 1000, 2000};

  final String version = System.getProperty("casino.version", "01.00.00");
  final String updateMode = System.getProperty("casino.updateMode", "1");
  final long openingBalance = Long.getLong("casino.balance", 0L);

  final Map<String, Account> accounts = new HashMap<>();
  final Map<String, String> devices = new HashMap<>(); // MSISDN -> account name
  final Map<String, Session> sessions = new HashMap<>();
  final Map<String, Long> phoneCodes = new HashMap<>(); // verification code -> cents
  final Map<String, Long> phoneRefs = new HashMap<>(); // payment reference -> cents
  final Random random = new Random();
  int serial;

  static final class Account {
    String name, password, currency;
    long balance;
    final List<String[]> cards = new ArrayList<>(); // {type, id, number, slot}
  }

  static final class Session {
    String msisdn = "";
    String account;
    String slot = "0";
    String pending; // reply of the last purchase, answered again to "status"
    final Map<String, List<String>> parts = new HashMap<>();
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    start(port);
    System.out.println("CasinoServer on http://127.0.0.1:" + port + "/");
  }

  /** Starts a server with empty state on 127.0.0.1:port (0 picks a free port). */
  public static HttpServer start(int port) throws IOException {
    CasinoServer casino = new CasinoServer();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", casino::serve);
    server.start();
    return server;
  }

  void serve(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getRawPath();
    String page = path.substring(path.lastIndexOf('/') + 1);
    String query = ex.getRequestURI().getRawQuery();
    String host = ex.getRequestHeaders().getFirst("Host");
    host = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
    String body = null;
    int status = 404;
    try {
      synchronized (this) {
        if (page.equals(CARRIER)) {
          body = carrierPage(query);
        } else if (page.equals(DOWNP)) {
          body = downloadPage(query);
        } else if (query != null && query.contains("PHPsesionID=")) {
          String sid = ex.getRequestHeaders().getFirst("x-gamesession");
          Session s = sid == null ? null : sessions.get(sid);
          if (s == null) {
            sid = "S" + (++serial) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            sessions.put(sid, s = new Session());
          }
          ex.getResponseHeaders().set("x-gamesession", sid);
          body = dispatch(page, decode(query.substring(query.indexOf("PHPsesionID=") + 12)), s, host);
        }
      }
    } catch (RuntimeException e) {
      System.err.println("CasinoServer: " + e);
      body = null;
      status = 500;
    }
    byte[] bytes = (body != null ? body : "error " + status).getBytes(StandardCharsets.ISO_8859_1);
    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
    ex.sendResponseHeaders(body != null ? 200 : status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Undoes the client's encoding: base64 (padding optional), each byte XOR 0xFF, split on '~'. */
  static String[] decode(String raw) {
    int end = raw.length();
    while (end > 0 && raw.charAt(end - 1) == '=') {
      end--;
    }
    byte[] b = Base64.getDecoder().decode(raw.substring(0, end).replace(' ', '+'));
    for (int i = 0; i < b.length; i++) {
      b[i] ^= (byte) 0xFF;
    }
    String text;
    try {
      text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
    } catch (CharacterCodingException e) {
      text = new String(b, StandardCharsets.ISO_8859_1);
    }
    return text.split("~", -1);
  }

  static String at(String[] f, int i) {
    return i < f.length ? f[i] : "";
  }

  static String reply(String... fields) {
    return "spin6~" + String.join("~", fields);
  }

  static String money(long cents) {
    return cents / 100 + "." + (cents % 100 < 10 ? "0" : "") + cents % 100;
  }

  static String money(String cents) {
    try {
      return money(Long.parseLong(cents));
    } catch (NumberFormatException e) {
      return cents;
    }
  }

  /** Returns the reply text, or null (404) for a page this server does not serve. */
  String dispatch(String page, String[] f, Session s, String host) {
    String verb = at(f, 3);
    switch (page) {
      case "settings.aspx":
        return settings(f, s);
      case "blackjack.aspx":
        return table(verb, f, s);
      case REGP:
        return registration(verb, f, s);
      case BANKP:
        return banking(verb, f, s, host);
      case TEXTP:
        return texts(verb, f, s, host);
      case "changepin.aspx":
        return changePin(f, s);
      case "callback.aspx":
        return callback(verb, f, s);
      case "downloadbywap.aspx":
        return downloadByWap(f, s);
      case "prq.aspx":
        return partedRequest(f, s, host);
      default:
        return null;
    }
  }

  /** The account the session logged in to, else the one registered for its phone number. */
  String deviceAccount(Session s) {
    return s.account != null ? s.account : devices.get(s.msisdn);
  }

  /** The account named acc ("" = this device's) if pwd is its password, else null. */
  Account auth(String acc, String pwd, Session s) {
    Account a = accounts.get(acc.isEmpty() ? deviceAccount(s) : acc);
    return a != null && a.password.equals(pwd) ? a : null;
  }

  // settings: spin6~LI~GUID~blackjack~MSISDN~
  String settings(String[] f, Session s) {
    s.msisdn = at(f, 4);
    String acc = devices.get(s.msisdn);
    List<String> r = new ArrayList<>();
    r.add("settings-ok");
    r.add(DOWNP);
    r.add(SUPPORT);
    r.add(BANKP);
    r.add(TEXTP);
    r.add(acc != null ? "1" : "0");
    r.add(acc != null ? "1" : REGP);
    r.add("1"); // PDID
    r.add(GAME_ID);
    r.add(version);
    r.add("0");
    r.add("1"); // promo enabled
    r.add("0"); // promo not forced
    r.add(acc != null ? "Welcome back, " + acc + ". Deposit today and play Blackjack for real."
        : "Register today and play Blackjack for real money.");
    r.add(updateMode);
    r.add("1"); // Game Tour shown
    for (int i = 0; i < 6; i++) {
      r.add("");
    }
    r.add(""); // no HTTP status is read as a timeout
    r.add(String.valueOf(CATALOGUE.length));
    for (String[] c : CATALOGUE) {
      r.add(c[0]);
      r.add(c[1]);
      r.add(String.valueOf((c.length - 2) / 3));
      for (int i = 2; i < c.length; i++) {
        r.add(c[i]);
      }
    }
    r.add(acc != null ? acc : "");
    r.add(s.msisdn);
    return reply(r.toArray(new String[0]));
  }

  // login: spin6~LI~GUID~login~PWD~ACC ; logout: spin6~LI~GUID~logout~ ; other verbs: the table
  String table(String verb, String[] f, Session s) {
    if (verb.equals("login")) {
      String name = at(f, 5).isEmpty() ? deviceAccount(s) : at(f, 5);
      Account a = name == null ? null : accounts.get(name);
      if (a == null) {
        return reply("login-error", "Unknown account name.", "101");
      }
      if (!a.password.equals(at(f, 4))) {
        return reply("login-error", "Wrong password.", "102");
      }
      s.account = a.name;
      return reply("login-ok", String.valueOf(a.balance));
    }
    if (verb.equals("logout")) {
      s.account = null;
      return reply("logout-ok");
    }
    Account a = s.account == null ? null : accounts.get(s.account);
    if (a == null) {
      return reply(verb + "-error", "Your session has expired. Please login again.", "103");
    }
    long[] balance = {a.balance};
    String r = BlackjackDealer.handle(f, balance);
    a.balance = balance[0];
    return r;
  }

  // regsettings: spin6~LI~GUID~regsettings
  // registration: spin6~LI~GUID~registration~9~2~PWD~3~CURID~4~FIRST~5~LAST~19~EMAIL~9~DD~10~MM~11~YYYY~52~GAME
  String registration(String verb, String[] f, Session s) {
    if (verb.equals("regsettings")) {
      List<String> r = new ArrayList<>();
      r.add("regsettings-ok");
      r.add(String.valueOf(CURRENCIES.length));
      for (String[] c : CURRENCIES) {
        r.add(c[0]);
        r.add(c[1]);
      }
      r.add("0");
      r.add("");
      r.add("0"); // nothing to prefill
      LocalDate today = LocalDate.now();
      r.add(String.valueOf(today.getDayOfMonth()));
      r.add(String.valueOf(today.getMonthValue()));
      r.add(String.valueOf(today.getYear()));
      return reply(r.toArray(new String[0]));
    }
    if (!verb.equals("registration")) {
      return reply(verb + "-error", "Unknown request.", "");
    }
    Map<String, String> form = new HashMap<>();
    for (int i = 5; i + 1 < f.length; i += 2) {
      form.put(f[i], f[i + 1]);
    }
    String first = form.getOrDefault("4", "");
    Account a = new Account();
    String base = first.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    a.name = (base.isEmpty() ? "player" : base) + (accounts.size() + 1);
    a.password = form.getOrDefault("2", "");
    a.currency = "USD";
    for (String[] c : CURRENCIES) {
      if (c[0].equals(form.get("3"))) {
        a.currency = c[1];
      }
    }
    a.balance = openingBalance;
    accounts.put(a.name, a);
    devices.put(s.msisdn, a.name);
    s.account = a.name;
    return reply("registration-ok", "1", "Welcome " + (first.isEmpty() ? "" : first + "! ")
        + "Your account name is " + a.name + ". Please make your first deposit.");
  }

  // Banking page: methods, cardlist, addcard, purchase, directwithdraw (ACC~0~PWD follow the verb),
  // status, HyByteVerify, HyByteCharge (PWD follows the verb)
  String banking(String verb, String[] f, Session s, String host) {
    boolean byPassword = verb.equals("status") || verb.startsWith("HyByte");
    Account a = byPassword ? auth("", at(f, 4), s) : auth(at(f, 4), at(f, 6), s);
    if (a == null) {
      if (byPassword && verb.startsWith("HyByte")) {
        return reply(verb.toLowerCase() + "-error", PHONE_BILL, "Please login again.");
      }
      return reply(verb.toLowerCase() + "-error", "Invalid account name or password.", "201");
    }
    switch (verb) {
      case "methods":
        return methods(a, host);
      case "cardlist":
        return cardList(a, f, s);
      case "addcard":
        return addCard(a, f, s);
      case "purchase":
        return s.pending = purchase(a, f);
      case "directwithdraw":
        return reply("directwithdraw-ok", a.currency, "1000", "0", String.valueOf(a.balance), "0",
            String.valueOf(a.balance));
      case "status":
        if (s.pending == null) {
          return reply("status-error", "No transaction is pending.", "202");
        }
        String r = s.pending;
        s.pending = null;
        return r;
      case "HyByteVerify":
        return phoneVerify(a, f, host);
      case "HyByteCharge":
        return phoneCharge(a, f);
      default:
        return reply(verb + "-error", "Unknown request.", "");
    }
  }

  String methods(Account a, String host) {
    List<String> r = new ArrayList<>();
    r.add("methods-ok");
    r.add("0"); // no deposit has ever gone through here
    r.add("0");
    r.add("2"); // credit: MasterCard, VISA
    r.add("9");
    r.add("10");
    r.add("1"); // debit: SWITCH, SOLO, Visa Debit
    r.add("3");
    r.add("11");
    r.add("12");
    r.add("13");
    r.add("1"); // NETELLER
    r.add("1"); // Click2Pay
    r.add("1"); // UKash
    r.add("0");
    r.add("0");
    r.add("0"); // no NETELLER extra field
    r.add(a.currency);
    r.add("1"); // EntroPay
    r.add("Pay by phone bill");
    r.add(PHONE_BILL);
    r.add(String.valueOf(PHONE_AMOUNTS.length));
    for (long cents : PHONE_AMOUNTS) {
      r.add(money(cents) + " " + a.currency);
      r.add(host + CARRIER + "?amount=" + cents);
    }
    return reply(r.toArray(new String[0]));
  }

  // cardlist~ACC~0~PWD~SLOT~
  String cardList(Account a, String[] f, Session s) {
    s.slot = at(f, 7);
    List<String> r = new ArrayList<>();
    r.add("cardlist-ok");
    r.add("1"); // offer a new card / account
    r.add("");
    int n = 0;
    for (String[] c : a.cards) {
      if (c[3].equals(s.slot)) {
        r.add(c[0]);
        r.add(c[1]);
        r.add(c[2].length() > 4 ? c[2].substring(c[2].length() - 4) : c[2]);
        r.add("0");
        r.add("1"); // CVC required
        n++;
      }
    }
    r.set(2, String.valueOf(n));
    r.add(a.currency);
    r.add("");
    r.add("");
    return reply(r.toArray(new String[0]));
  }

  // addcard~ACC~0~PWD~HOLDER~PAN~MM~YY~[TYPE~STARTMM~STARTYYYY]~ISSUE~ (TYPE etc. for debit cards)
  String addCard(Account a, String[] f, Session s) {
    String pan = at(f, 8);
    // addcard-error for a card whose expiry (MM, YY) lies before this month
    LocalDate today = LocalDate.now();
    try {
      if ((2000 + Integer.parseInt(at(f, 10))) * 12 + Integer.parseInt(at(f, 9))
          < today.getYear() * 12 + today.getMonthValue()) {
        return reply("addcard-error", "The card has expired.", "204");
      }
    } catch (NumberFormatException e) {
      return reply("addcard-error", "The expiry date is not valid.", "204");
    }
    String type;
    if (f.length > 14) {
      type = at(f, 11);
    } else if (pan.startsWith("4")) {
      type = "10";
    } else if (pan.startsWith("5")) {
      type = "9";
    } else {
      type = "0";
    }
    String id = "C" + (++serial);
    a.cards.add(new String[] {type, id, pan, s.slot});
    String last4 = pan.length() > 4 ? pan.substring(pan.length() - 4) : pan;
    return reply("addcard-ok", "Your card ending " + last4 + " has been added.", id);
  }

  // purchase~ACC~0~PWD~ID~CVC~AMOUNT~SLOT~~[~] ; UKash: purchase~ACC~0~PWD~VOUCHER~~VALUE~5~~VALUE
  String purchase(Account a, String[] f) {
    String id = at(f, 7);
    String from = id;
    for (String[] c : a.cards) {
      if (c[1].equals(id)) {
        from = "card ending " + (c[2].length() > 4 ? c[2].substring(c[2].length() - 4) : c[2]);
      }
    }
    int slot;
    try {
      slot = Integer.parseInt(at(f, 10));
    } catch (NumberFormatException e) {
      slot = 0;
    }
    String method = slot >= 0 && slot < METHOD_NAMES.length ? METHOD_NAMES[slot] : "";
    return reply("purchase-error", "Your deposit of " + money(at(f, 9)) + " " + a.currency + " by " + method
        + " (" + from + ") was declined. Nothing was charged.", "402");
  }

  /** The provider's pages: ?amount=C gives a verification code, ?ref=R the (unpaid) payment page. */
  String carrierPage(String query) {
    if (query != null && query.startsWith("amount=")) {
      String code = "V" + (++serial);
      phoneCodes.put(code, Long.parseLong(query.substring(7)));
      return code;
    }
    if (query != null && query.startsWith("ref=") && phoneRefs.containsKey(query.substring(4))) {
      return query.substring(4) + "~unpaid";
    }
    return null;
  }

  // HyByteVerify~PWD~CODE~URL~
  String phoneVerify(Account a, String[] f, String host) {
    Long cents = phoneCodes.remove(at(f, 5));
    if (cents == null) {
      return reply("hybyteverify-error", PHONE_BILL, "The verification code is not valid.");
    }
    String ref = "R" + (++serial);
    phoneRefs.put(ref, cents);
    String amount = money(cents) + " " + a.currency;
    return reply("hybyteverify-ok", PHONE_BILL, "Add " + amount + " to account " + a.name
        + ", charged to your phone bill.", "Press Pay Now to charge " + amount + " to your phone bill.",
        host + CARRIER + "?ref=" + ref, ref, "0");
  }

  // HyByteCharge~PWD~PAYURL~0~REF~
  String phoneCharge(Account a, String[] f) {
    Long cents = phoneRefs.remove(at(f, 7));
    if (cents == null) {
      return reply("hybytecharge-error", "Unknown payment reference.");
    }
    return reply("hybytecharge-error", "The charge of " + money(cents) + " " + a.currency
        + " to your phone bill was declined. Nothing was charged.");
  }

  // texts: spin6~LI~GUID~texts ; send: spin6~LI~GUID~send~CC~NUMBER (send-error for a number that is not one)
  String texts(String verb, String[] f, Session s, String host) {
    if (verb.equals("texts")) {
      String who = deviceAccount(s);
      return reply("text-ok", "Invite a friend to play Blackjack on the phone.",
          (who != null ? who : "A friend") + " invites you to play Blackjack: " + host + DOWNP + "?GID=" + GAME_ID,
          "44");
    }
    if (verb.equals("send")) {
      // A mobile number has at least 5 digits (spaces and dashes aside) and nothing else.
      if (!at(f, 5).replaceAll("[ -]", "").matches("[0-9]{5,}")) {
        return reply("send-error", "The mobile number " + at(f, 5) + " is not valid.", "301");
      }
      return reply("send-ok");
    }
    return reply(verb + "-error", "Unknown request.", "");
  }

  // changepin: spin6~LI~GUID~NEWPASS~ (the user is the session's)
  String changePin(String[] f, Session s) {
    String name = deviceAccount(s);
    Account a = name == null ? null : accounts.get(name);
    if (a == null) {
      return reply("changepin-error", "Please login first.", "103");
    }
    a.password = at(f, 3);
    return reply("changepin-ok");
  }

  // callback: spin6~LI~GUID~TYPE~11 ; cheque withdrawal: spin6~LI~GUID~3~LABEL~AMOUNT~METHOD~CUR
  String callback(String type, String[] f, Session s) {
    String on = s.msisdn.isEmpty() ? "." : " on " + s.msisdn + ".";
    if (type.equals("1")) {
      return reply("callback-ok", "Thank you. Our support team will call you shortly" + on, type);
    }
    if (type.equals("2")) {
      return reply("callback-ok", "Thank you. Our cashier will call you shortly about your withdrawal" + on, type);
    }
    if (!type.equals("3")) {
      return reply("callback-error", "Unknown request.", "");
    }
    Account a = s.account == null ? null : accounts.get(s.account);
    if (a == null) {
      return reply("callback-error", "Please login first.", "103");
    }
    long cents = Long.parseLong(at(f, 5));
    if (cents > a.balance) {
      return reply("callback-error", "The amount is greater than your available credits.", "203");
    }
    a.balance -= cents;
    return reply("callback-ok", "Your withdrawal will be sent by " + at(f, 6).toLowerCase() + ":", "3",
        "WITHDRAWAL", money(cents));
  }

  static String gameName(String gid) {
    for (String[] c : CATALOGUE) {
      for (int i = 2; i + 2 < c.length; i += 3) {
        if (c[i + 1].equals(gid)) {
          return c[i];
        }
      }
    }
    return null;
  }

  // downloadbywap: spin6~LI~GUID~GID~BTAG~BASE
  String downloadByWap(String[] f, Session s) {
    String name = gameName(at(f, 3));
    if (name == null) {
      return reply("downloadbywap-error", "Unknown game.", "104");
    }
    return reply("downloadbywap-ok", "A download link for " + name + " has been sent"
        + (s.msisdn.isEmpty() ? "." : " to " + s.msisdn + "."));
  }

  /** The browser's download page: ?PDID=..&GID=..&v=..&bTag=.. (plain GET). */
  static String downloadPage(String query) {
    for (String param : (query != null ? query : "").split("&")) {
      if (param.startsWith("GID=") && gameName(param.substring(4)) != null) {
        return gameName(param.substring(4)) + ": open this page on your phone to download the game.";
      }
    }
    return null;
  }

  // prq: spin6~LI~GUID~SERVICE~N~k~PART ('~' inside PART sent as '^')
  String partedRequest(String[] f, Session s, String host) {
    String service = at(f, 3);
    int n = Integer.parseInt(at(f, 4));
    int k = Integer.parseInt(at(f, 5));
    List<String> parts = k == 1 ? new ArrayList<>() : s.parts.get(service);
    if (parts == null || parts.size() != k - 1) {
      return reply("partedrequest-error", "A part of the request is missing.", "105");
    }
    parts.add(at(f, 6));
    s.parts.put(service, parts);
    if (k < n) {
      return reply("partedrequest-ok", String.valueOf(k));
    }
    s.parts.remove(service);
    String page = service.equals("registration") ? REGP : service.equals("banking") ? BANKP
        : service.equals("callback") ? "callback.aspx" : null;
    if (page == null) {
      return reply("partedrequest-error", "Unknown service.", "105");
    }
    String payload = String.join("", parts).replace('^', '~');
    return dispatch(page, ("spin6~" + at(f, 1) + "~" + at(f, 2) + "~" + payload).split("~", -1), s, host);
  }
}
