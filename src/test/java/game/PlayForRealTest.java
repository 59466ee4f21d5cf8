/*
 * Runs Play for Real against the test server by key presses. The first test goes through phone
 * number, terms, currency, personal details and password, then logs in as john1 and plays one
 * round whose balance must match the server's. The tests run in name order. Later ones reuse that
 * account and jump straight to a registration step or menu by setting statics on the display
 * thread, then check each validation message. server() queries the account directly by encoding a
 * request the way the client does, without going through the MIDlet.
 */
package game;

import static game.MidletHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.text.MainCanvas;
import app.text.TextField2;
import game.blackjack.BlackjackGame;
import game.blackjack.BlackjackTable;
import game.org.GameState;
import game.org.GameState2;
import game.org.SP_MIDlet;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 3, Play for Real: phone number, registration, login and a round at the server's table.
 * The tests run in name order: the later ones use the account the first one registers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayForRealTest {
  /**
   * Five characters, enough to pass the 4-character minimum checked in c_ and e_.
   */
  static final String PASSWORD = "ace21";

  @BeforeClass
  public static void start() throws Exception {
    // A starting balance of 100000, which the round test expects as table credits 100000 and as
    // shown credits "1000.00", that is, 100000 / 100.
    System.setProperty("casino.balance", "100000");
    MidletHarness.start("IsTempMSISDN: 1");
  }

  @Test
  public void a_registersLogsInAndPlaysAgainstTheServer() throws Exception {
    choose("Play for Real");
    waitForText("Register");
    choose("Register");
    waitForText("Phone number:");
    assertEquals("REGISTRATION", texts(BlackjackGame.currentScreen).get(0));
    type("0787123456");
    press(SOFT_LEFT);
    waitForText("To play for real you must register");
    // The stored number is the typed 0787123456 with "972" in front.
    assertEquals("9720787123456", new String(SP_MIDlet.readRecord("PhoneNumber")));
    press(SOFT_LEFT);
    waitForText("Do you agree?");
    choose("Yes, I Agree");
    waitForText("Select your currency:");
    choose("\u00a3");
    waitForText("* First Name");
    // Fills first name, last name, day, month and year, then the e-mail split into local part
    // "john" and domain "example.com".
    fill("John", "Smith", "31", "12", "1970", "john", "example.com");
    press(SOFT_LEFT);
    waitForText("* Confirm Password");
    fill(PASSWORD, PASSWORD);
    press(SOFT_LEFT);
    waitForText("Your account name is john1");
    assertEquals("REGISTRATION SUCCESSFUL", texts(BlackjackGame.currentScreen).get(0));
    assertEquals(2, GameState.coinCount);
    // A withdrawal of 0 reads the account without changing it. The reply's field 1 is the status,
    // field 2 the currency and field 5 the balance.
    String[] account = server("banking.aspx", "directwithdraw~john1~0~" + PASSWORD);
    assertEquals("directwithdraw-ok", account[1]);
    assertEquals("GBP", account[2]);

    press(SOFT_RIGHT);
    waitFor(shown(BlackjackGame.mainMenu));
    // Once registered, Play for Real asks only for the password.
    choose("Play for Real");
    waitForText("PASSWORD:");
    type(PASSWORD);
    press(SOFT_LEFT);
    waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return MainCanvas.currentScreen == GameState2.stateGame && GameState2.tableReady;
      }
    });
    assertEquals("1000.00", GameState2.startingCredits);
    assertEquals(100000L, tableValue("credits"));

    press('1');
    waitFor(settled());
    // The deal may already have ended the hand. Stand is pressed only if it has not.
    if (!GameState2.handOver) {
      press('3');
    }
    waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return GameState2.handOver && settled().call();
      }
    });
    long balance = Long.parseLong(server("banking.aspx", "directwithdraw~john1~0~" + PASSWORD)[5]);
    assertEquals(balance, tableValue("credits"));
    // balanceTarget is a private static, so it is read through reflection.
    Field shownBalance = GameState.class.getDeclaredField("balanceTarget");
    shownBalance.setAccessible(true);
    assertEquals(balance, shownBalance.getLong(null));
  }

  /** Personal details: a leading space, a date that does not exist, under 18, a bad e-mail. */
  @Test
  public void b_personalDetailsAreChecked() throws Exception {
    // Jumps to the personal-details step. Last name and e-mail local part are set once to valid
    // values, and each case changes the rest.
    showStep(4);
    retype(GameState.lastNameField, "Smith");
    retype(GameState.emailField, "john");
    // Each row gives first name, day, month, year, e-mail domain and the expected message. 31
    // November does not exist, 1919 has no 29 February, and someone born on 1 January of
    // currentYear - 17 is at most 17 all year.
    String[][] cases = {
      {" John", "31", "12", "1970", "example.com", "SPACE is not allowed in this field."},
      {"John", "31", "11", "1970", "example.com", "Incorrect date value or format."},
      {"John", "29", "2", "1919", "example.com", "Incorrect date value or format."},
      {"John", "1", "1", "" + (GameState.currentYear - 17), "example.com", "You must be of legal age in your jurisdiction."},
      {"John", "31", "12", "1970", "example..com", "Invalid email address."},
    };
    for (String[] c : cases) {
      // As regsettings-ok prefills it: the field itself drops a typed leading space.
      GameState.firstNameField.text = new StringBuffer(c[0]);
      retype(GameState.dayField, c[1]);
      retype(GameState.monthField, c[2]);
      retype(GameState.yearField, c[3]);
      retype(GameState.domainField, c[4]);
      press(SOFT_LEFT);
      waitForText(c[5]);
      press(SOFT_RIGHT);
      waitForText("* First Name");
    }
    retype(GameState.firstNameField, " John");
    assertEquals("John", GameState.firstNameField.text.toString());
    // 29 February of a leap year, 18 years ago today, and dots in the local part pass.
    assertTrue(GameState.isDateValid("29", "2", "2000"));
    // The arguments are the birth date followed by today's date. Someone born on 5 June 2000 is 18
    // on 5 June 2018, while someone born on 6 June is not yet.
    assertTrue(GameState.isOver18("5", "6", "2000", 5, 6, 2018));
    assertFalse(GameState.isOver18("6", "6", "2000", 5, 6, 2018));
    assertTrue(GameState.isEmailValid("j.o_h+n@mail.example-1.com"));
    assertFalse(GameState.isEmailValid("john@.example.com"));
    assertFalse(GameState.isEmailValid("john@example.c"));
    assertFalse(GameState.isEmailValid("@example.com"));
  }

  /** Password: under 4 characters and two that differ are refused, and both entries are cleared. */
  @Test
  public void c_passwordsAreChecked() throws Exception {
    showStep(5);
    String[][] cases = {{"abc", "abc", "Invalid password."}, {"abcd", "abce", "Password does not match."}};
    for (String[] c : cases) {
      retype(GameState.newPasswordField, c[0]);
      retype(GameState.confirmPasswordField, c[1]);
      press(SOFT_LEFT);
      waitForText(c[2]);
      press(SOFT_RIGHT);
      waitForText("* Confirm Password");
      // Each refusal empties both password fields, so the next case starts clean.
      assertEquals("", GameState.newPasswordField.text.toString());
      assertEquals("", GameState.confirmPasswordField.text.toString());
    }
  }

  /** A phone number under 5 digits is refused before anything is sent. */
  @Test
  public void d_shortPhoneNumberIsRefused() throws Exception {
    // Shows the phone form directly and switches the canvas to the info state. "0787" has 4
    // digits, one short of the minimum of 5.
    onDisplay(new Runnable() {
      public void run() {
        game.action.ScreenManager.show(BlackjackGame.phoneMenu);
        MainCanvas.setScreen(GameState2.stateInfo);
      }
    });
    retype(BlackjackGame.phoneNumberField, "0787");
    press(SOFT_LEFT);
    waitForText("Invalid details, make sure all parameters were entered correctly.");
    press(SOFT_RIGHT);
    waitFor(shown(BlackjackGame.phoneMenu));
  }

  /**
   * After the session times out: a password under 4 characters is refused here, a wrong one gets
   * the server's login error with its code.
   */
  @Test
  public void e_wrongPasswordShowsTheServersError() throws Exception {
    onDisplay(new Runnable() {
      public void run() {
        game.action.ScreenManager.show(BlackjackGame.mainMenu);
        MainCanvas.setScreen(GameState2.stateInfo);
      }
    });
    choose("Resume Game");
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.currentScreen == GameState2.stateGame;
      }
    });
    // A last activity timestamp of 1 makes the game treat the session as timed out, which leads to
    // the login form.
    GameState.lastTimestamp = 1;
    waitForText("Game timeout.");
    press(SOFT_LEFT);
    waitForText("PASSWORD:");
    // "ace" fails the 4-character check before anything is sent. "wrong" passes that check and
    // gets the server's error 102.
    type("ace");
    press(SOFT_LEFT);
    waitForText("Invalid details, make sure all parameters were entered correctly.");
    press(SOFT_RIGHT);
    waitForText("PASSWORD:");
    assertEquals("", GameState.passwordField.text.toString());
    type("wrong");
    press(SOFT_LEFT);
    waitForText("Wrong password.");
    assertEquals("LOGIN FAILURE", texts(BlackjackGame.currentScreen).get(0));
    assertTrue(texts(BlackjackGame.currentScreen).toString().contains("Error Code: 102"));
    assertEquals("", GameState.passwordField.text.toString());
  }

  /**
   * Requires both the form to be current and the canvas to be on the info state, because a form
   * can be current while the table is still drawn.
   */
  static Callable<Boolean> shown(final Object form) {
    return new Callable<Boolean>() {
      public Boolean call() {
        return BlackjackGame.currentScreen == form && MainCanvas.currentScreen == GameState2.stateInfo;
      }
    };
  }

  /**
   * Settled means the table's private static waiting flag is false and the table is ready.
   */
  static Callable<Boolean> settled() {
    return new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return !(Boolean) tableField("waiting").get(null) && GameState2.tableReady;
      }
    };
  }

  static Field tableField(String name) throws Exception {
    Field field = BlackjackTable.class.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  /**
   * getLong reads a static field, so a null receiver is passed.
   */
  static long tableValue(String name) throws Exception {
    return tableField(name).getLong(null);
  }

  /** Shows a registration step's form as RegistrationStep does, on the display thread. */
  static void showStep(final int step) throws Exception {
    onDisplay(new Runnable() {
      public void run() {
        GameState.registrationStep = step;
        GameState.showRegistrationStep();
        MainCanvas.setScreen(GameState2.stateInfo);
      }
    });
  }

  /**
   * Declared in this class, so it is used here in place of MidletHarness.onDisplay. It queues the
   * task and sleeps 300 ms, without waiting for the task to finish or rethrowing its failure.
   */
  static void onDisplay(Runnable task) throws Exception {
    MainCanvas.display.callSerially(task);
    Thread.sleep(300);
  }

  /** Types the values into the form's fields from the focused one down, one DOWN key between them. */
  static void fill(String... values) throws Exception {
    // Relies on the form's focus order matching the order of the values.
    for (int i = 0; i < values.length; i++) {
      if (i > 0) {
        press(DOWN);
      }
      type(values[i]);
    }
  }

  /** Empties a field and types the text into it through the field's own insert. */
  static void retype(final TextField2 field, final String text) throws Exception {
    onDisplay(new Runnable() {
      public void run() {
        // Resets text, cursor and scroll so that insertChar builds the new text from position 0,
        // on the display thread like a key press.
        field.text.setLength(0);
        field.cursorPos = 0;
        field.scrollOffset = 0;
        for (char c : text.toCharArray()) {
          field.insertChar(c);
        }
      }
    });
  }

  /** Sends one request to the stand-in server as the client encodes it and returns the reply's fields. */
  static String[] server(String page, String query) throws Exception {
    // The same layout the client sends: "spin6~", the LI and GUID JAD properties (or "" if
    // absent), then the query, as UTF-8.
    byte[] bytes = ("spin6~" + MainCanvas.getAppPropertyOr("LI", "") + "~" + MainCanvas.getAppPropertyOr("GUID", "") + "~" + query)
        .getBytes("UTF-8");
    // Every byte has all its bits inverted before Base64 encoding into the PHPsesionID parameter.
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] ^= (byte) 0xFF;
    }
    URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + page + "?PHPsesionID="
        + Base64.getEncoder().encodeToString(bytes));
    StringBuilder reply = new StringBuilder();
    try (InputStream in = url.openStream()) {
      // Each byte read becomes one char, so the reply is expected to be single-byte text.
      for (int c; (c = in.read()) != -1; ) {
        reply.append((char) c);
      }
    }
    // The -1 limit keeps trailing empty fields, so reply indexes such as 5 stay in place.
    return reply.toString().split("~", -1);
  }
}
