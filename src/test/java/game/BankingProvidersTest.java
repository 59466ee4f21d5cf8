/*
 * Drives the program by the key presses a player would use: first a fresh registration, then each
 * deposit provider on the payment-methods list, with each confirmation and decline page checked by
 * its text. The page and method helpers keep the sequence of steps short. Each wait goes through
 * the harness, so a step starts only once the awaited text is on screen. A second test points the
 * fetcher at a local handler that sends headers but no body, and checks what the callback
 * receives.
 */
package game;

import static game.MidletHarness.DOWN;
import static game.MidletHarness.SOFT_LEFT;
import static game.MidletHarness.SOFT_RIGHT;
import static game.MidletHarness.choose;
import static game.MidletHarness.press;
import static game.MidletHarness.texts;
import static game.MidletHarness.type;
import static game.MidletHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import game.blackjack.BlackjackGame;
import game.org.UrlFetcher;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import net.valsarex.ResponseCallback;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 4, Banking: the providers the stand-in's methods reply offers (NETELLER, Click2Pay, UKash, the phone
 * bill), each driven from the payment-methods page to the stand-in's decline.
 */
public class BankingProvidersTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
  }

  static String shown() {
    // Renders the shown screen's texts as a list string, so asserts can match runs such as "a, b",
    // and endsWith checks include the closing bracket.
    return texts(BlackjackGame.currentScreen).toString();
  }

  /** Waits for the page, types each value into the next field down, and presses OK. */
  static void page(String part, String... values) throws Exception {
    waitForText(part);
    for (String value : values) {
      // DOWN comes first, so the values fill the fields below the focused one; the caller types
      // the first field itself, as with "Ann" before the personal-details page.
      press(DOWN);
      type(value);
    }
    press(SOFT_LEFT);
  }

  /** Back to the payment methods and into one of them. */
  static void method(String row) throws Exception {
    // Presses Back at most eight times and stops as soon as the methods list shows, so it does
    // nothing when the list is already up.
    for (int i = 0; i < 8 && !shown().contains("Pay by phone bill"); i++) press(SOFT_RIGHT);
    choose(row);
  }

  static void assertDeclined(String message) throws Exception {
    waitForText("DEPOSIT FAILED");
    assertTrue(shown(), shown().contains(message));
  }

  @Test
  public void eachProviderReachesTheDecline() throws Exception {
    choose("Banking");
    waitForText("register a new account");
    choose("Register");
    press(SOFT_LEFT);
    page("Do you agree?");
    page("Select your currency:");
    waitForText("Enter your personal details:");
    type("Ann");
    page("Enter your personal details:", "Lee", "01", "02", "1980", "ann", "example.com");
    waitForText("Create a password");
    type("secret1");
    page("Create a password", "secret1");
    page("REGISTRATION SUCCESSFUL");
    waitForText("Pay by phone bill");
    assertTrue(shown(), shown().contains("Click2Pay, NETELLER, UKash, EntroPay VISA, Pay by phone bill"));

    method("NETELLER");
    // The account field is left empty, which brings up the incomplete-fields message; Back then
    // returns to the form so the ID can be typed.
    page("NETELLER DEPOSIT - NEW ACCOUNT", "");
    waitForText("Some fields are incomplete.");
    press(SOFT_RIGHT);
    waitForText("Account ID:");
    type("450000000001");
    press(SOFT_LEFT);
    waitForText("Secure ID:");
    // The next page shows the account ID masked to its last four digits.
    assertTrue(shown(), shown().contains("**** 0001"));
    page("Secure ID:", "25", "123456");
    waitForText("You have selected to deposit");
    assertTrue(shown(), shown().endsWith("$25 using:, , **** 0001]"));
    press(SOFT_LEFT);
    assertDeclined("Your deposit of 25.00 USD by NETELLER (450000000001) was declined.");
    assertTrue(shown(), shown().contains("Error Code: 402"));

    method("Click2Pay");
    page("CLICK2PAY DEPOSIT - NEW ACCOUNT", "ann@example.com");
    page("PAN:", "30", "5555444433331111");
    waitForText("You have selected to deposit");
    assertTrue(shown(), shown().endsWith("$30 using:, , ann@example.com]"));
    press(SOFT_LEFT);
    assertDeclined("Your deposit of 30.00 USD by Click2Pay (ann@example.com) was declined.");

    method("UKash");
    page("UKASH DEPOSIT", "6337180000000000001", "20");
    waitForText("Full Voucher Value");
    // Items two to four hold the voucher number, its label and the value typed.
    assertEquals(Arrays.asList("6337180000000000001", "Voucher Value:", "20"),
        texts(BlackjackGame.currentScreen).subList(2, 5));
    press(SOFT_LEFT);
    assertDeclined("Your deposit of 20.00 USD by UKash (6337180000000000001) was declined.");

    method("Pay by phone bill");
    waitForText("Please select one of the following options:");
    assertEquals(Arrays.asList("PHONE BILL", "Please select one of the following options:", "5.00 USD",
        "10.00 USD", "20.00 USD"), texts(BlackjackGame.currentScreen).subList(0, 5));
    choose("10.00 USD");
    page("Add 10.00 USD to account ann1, charged to your phone bill.");
    waitForText("Press Pay Now to charge 10.00 USD to your phone bill.");
    choose("Pay Now");
    assertDeclined("The charge of 10.00 USD to your phone bill was declined.");
  }

  @Test
  public void aPageWithNoBodyIsReportedAsAnError() throws Exception {
    // With a response length of 0, the HttpServer API sends a chunked body of unknown length, so
    // closing at once gives a 200 reply with no data.
    MidletHarness.server.createContext("/empty", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        exchange.sendResponseHeaders(200, 0); // no length given, and then nothing
        exchange.close();
      }
    });
    // A copy-on-write list is used because the callback and the polling in waitFor may run on
    // different threads.
    final List<String> replies = new CopyOnWriteArrayList<String>();
    new UrlFetcher("http://127.0.0.1:" + MidletHarness.server.getAddress().getPort() + "/empty", new ResponseCallback() {
      public void onResponse(String response) {
        replies.add(response);
      }

      public void onError(String error) {}

      public String offlineResponse() {
        return null;
      }
    });
    MidletHarness.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return !replies.isEmpty();
      }
    });
    // A body-less page arrives through onResponse as the single text "error!", not through
    // onError.
    assertEquals(Arrays.asList("error!"), replies);
  }
}
