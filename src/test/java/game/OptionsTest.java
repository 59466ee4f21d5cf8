/*
 * Drives the Options menu by key presses on a single MIDlet whose statics persist across these
 * tests. The tests run in name order because each builds on the state the previous one leaves. The
 * first toggles Sound and Vibrate. The second plays a Game Tour round, which makes the Bet row
 * visible, and changes the bet. The third registers an account through ask(), logs in with it, and
 * then uses Latest Promos and Change Password. ask() sends requests through the program's own
 * HttpRequestQueue, which lets the test check on the server that a password change took effect.
 */
package game;

import static game.MidletHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.text.Form2;
import app.text.ListRow;
import app.text.MainCanvas;
import game.blackjack.BetOptions;
import game.blackjack.BlackjackGame;
import game.org.GameState;
import game.org.GameState2;
import java.util.Arrays;
import java.util.concurrent.Callable;
import net.valsarex.HttpRequestQueue;
import net.valsarex.ResponseCallback;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 5: Options: Sound and Vibrate, the bet list, Latest Promos, Change Password. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsTest {
  /**
   * Runs once for the class, so all three tests share one started MIDlet and one server.
   */
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
  }

  /**
   * Reads optionsMenu directly rather than the current screen, so a row's visibility can be
   * checked while another form is showing. Returns the visible flag of the first row whose text
   * matches, and fails if no row has that label.
   */
  static boolean visible(String label) {
    Form2 form = BlackjackGame.optionsMenu;
    for (int i = 0; i < form.size; i++) if (label.equals(text(form.items[i]))) return form.items[i].visible;
    throw new AssertionError("no row " + label);
  }

  /**
   * Only delegates to waitFor, so it has the same 20-second limit and timeout message.
   */
  static void waitUntil(Callable<Boolean> condition) throws Exception {
    waitFor(condition);
  }

  /** A request through the program's own queue, on the MIDlet's session; returns the reply. */
  static String ask(String pageAndQuery) throws Exception {
    // A one-element array lets the anonymous callback hand its result back to this method.
    final String[] reply = new String[1];
    HttpRequestQueue.offline = false;
    HttpRequestQueue.instance.enqueue(GameState.loginName + pageAndQuery, new ResponseCallback() {
      public void onResponse(String response) {
        reply[0] = response;
      }

      // An error is returned as text starting with "error ". That ends the wait, and the caller's
      // contains check then fails with the error text in its message.
      public void onError(String error) {
        reply[0] = "error " + error;
      }

      public String offlineResponse() {
        return null;
      }
    });
    // Polls until either callback has filled the slot. If neither fires within 20 seconds, waitFor
    // throws an AssertionError.
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return reply[0] != null;
      }
    });
    return reply[0];
  }

  @Test
  public void aSoundAndVibrateToggle() throws Exception {
    open("Options");
    assertEquals(Arrays.asList("OPTIONS", "Sound", "Vibrate"), texts(BlackjackGame.currentScreen).subList(0, 3));
    // Before a round is over and before login, the Bet and Change Password rows are hidden.
    assertFalse(visible("Bet"));
    assertFalse(visible("Change Password"));
    // The JAD turns Sound on: the sounds play from the start.
    assertEquals("0N", BlackjackGame.soundToggle.sideText);
    assertTrue(GameState2.musicPlayer.isPlaying());
    choose("Sound");
    assertEquals("0FF", BlackjackGame.soundToggle.sideText);
    assertFalse(GameState2.musicPlayer.isPlaying());
    // choose left focus on the Sound row, so a second FIRE toggles it back without searching
    // again.
    press(FIRE);
    assertEquals("0N", BlackjackGame.soundToggle.sideText);
    assertTrue(GameState2.musicPlayer.isPlaying());
    assertEquals("0N", BlackjackGame.vibrateToggle.sideText);
    choose("Vibrate");
    assertEquals("0FF", BlackjackGame.vibrateToggle.sideText);
    press(FIRE);
    assertEquals("0N", BlackjackGame.vibrateToggle.sideText);
  }

  @Test
  public void bBetListAfterARound() throws Exception {
    // A Game Tour round: Deal, then Stand until the round is over.
    open("Game Tour");
    waitUntil(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.currentScreen == GameState2.stateGame;
      }
    });
    // '0' dismisses the tour notice and '1' deals.
    press('0'); // the tour notice
    press('1');
    // Stand ('3') is pressed only while the hand is still open and the table is ready. The guard
    // caps this at 100 passes of about 200 to 350 ms each.
    for (int guard = 0; guard < 100 && !(GameState2.handOver && GameState2.tableReady); guard++) {
      if (!GameState2.handOver && GameState2.tableReady) press('3');
      Thread.sleep(200);
    }
    // Leaves the table, so that open can step back to the main menu with the right soft key.
    press(SOFT_LEFT);
    open("Options");
    assertTrue(visible("Bet"));
    assertEquals("1", GameState2.betSprite.sideText);
    choose("Bet");
    assertEquals(GameState2.table, BlackjackGame.currentScreen);
    assertEquals(Arrays.asList("BET", "1", "2", "5", "10", "20", "50"), texts(BlackjackGame.currentScreen));
    choose("5");
    assertEquals(BlackjackGame.optionsMenu, BlackjackGame.currentScreen);
    assertEquals("5", GameState2.betSprite.sideText);
    // The table takes the bet of the Bet row.
    open("Game Tour");
    waitUntil(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.currentScreen == GameState2.stateGame;
      }
    });
    // The table stores the bet at 100 times the shown amount, so choosing "5" gives 500.
    assertEquals(500, BetOptions.selected);
    press('0');
    press(SOFT_LEFT);
  }

  /**
   * Registers the account through the request queue instead of the menus. The server names it
   * ann1, which the login checks at the end of this test rely on.
   */
  @Test
  public void cPromosAndChangePasswordOnceLoggedIn() throws Exception {
    // An account for this device, then login through Play for Real.
    String registered = ask("register.aspx?spin6~1~G~registration~9~2~pass1~3~1~4~Ann~5~Lee~19~ann@example.com~9~1~10~1~11~1980~52~101");
    assertTrue(registered, registered.contains("registration-ok"));
    open("Play for Real");
    waitForText("LOGIN");
    // Moves from the first field of the login form to the password field.
    press(DOWN);
    type("pass1");
    press(SOFT_LEFT);
    waitUntil(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.currentScreen == GameState2.stateGame;
      }
    });
    press(SOFT_LEFT);
    open("Options");
    assertTrue(visible("Change Password"));
    assertTrue(visible("Latest Promos"));

    // The server's settings gave a promo notice.
    choose("Latest Promos");
    assertEquals("LATEST PROMOS", texts(BlackjackGame.currentScreen).get(0));
    assertTrue(texts(BlackjackGame.currentScreen).toString().contains("Welcome back, ann1."));
    press(SOFT_RIGHT);

    choose("Change Password");
    Form2 form = BlackjackGame.currentScreen;
    assertEquals(Arrays.asList("CHANGE PASSWORD", "Create a new password:", "Password", "", "Confirm password", ""),
        texts(form).subList(0, 6));
    // An empty password gets the minimum-length message, and differing entries get the mismatch
    // message. Only the last call changes the password on the server.
    newPassword(form, "", "", "Please enter a minimum of 1 characters");
    newPassword(form, "abcd", "abce", "Password does not match.");
    newPassword(form, "newpass", "newpass", "Thank you. Your password has been changed.");
    press(SOFT_RIGHT);
    assertEquals(BlackjackGame.mainMenu, BlackjackGame.currentScreen);
    // The server took the new password for this account.
    assertTrue(ask("blackjack.aspx?spin6~1~G~login~newpass~ann1").contains("login-ok"));
    assertTrue(ask("blackjack.aspx?spin6~1~G~login~pass1~ann1").contains("login-error"));
  }

  /** Fills both fields of the Change Password form, submits it and checks the answer shown. */
  static void newPassword(Form2 form, String password, String confirm, String answer) throws Exception {
    // After an answer is shown, the right soft key returns to the form. On the first call the form
    // is already showing.
    if (BlackjackGame.currentScreen != form) press(SOFT_RIGHT);
    assertEquals(form, BlackjackGame.currentScreen);
    // type writes into the focused field, so focus must be on the first password field at index 3
    // before the first type. DOWN then moves to the confirm field at index 5.
    assertEquals(3, form.focus);
    type(password);
    press(DOWN);
    type(confirm);
    press(SOFT_LEFT);

    waitForText(answer);
    assertEquals("CHANGE PASSWORD", texts(BlackjackGame.currentScreen).get(0));
  }
}
