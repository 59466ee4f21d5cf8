package game;

import static game.MidletHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.blackjack.StackedDeck;
import game.org.GameState;
import game.org.GameState2;
import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: 225 s after the last reply of a logged-in session the game times out to the main menu. */
public class SessionTimeoutTest {
  @BeforeClass
  public static void start() throws Exception {
    System.setProperty("casino.balance", "100000");
    MidletHarness.start("IsTempMSISDN: 1");
    choose("Play for Real");
    waitForText("Register");
    choose("Register");
    waitForText("Phone number:");
    type("0787123456");
    press(SOFT_LEFT);
    waitForText("To play for real you must register");
    press(SOFT_LEFT);
    waitForText("Do you agree?");
    choose("Yes, I Agree");
    waitForText("Select your currency:");
    choose("\u00a3");
    waitForText("* First Name");
    for (String text : new String[] {"Ann", "Lee", "1", "2", "1980", "ann", "example.com"}) {
      type(text);
      press(DOWN);
    }
    press(SOFT_LEFT);
    waitForText("* Confirm Password");
    type("ace21");
    press(DOWN);
    type("ace21");
    press(SOFT_LEFT);
    waitForText("REGISTRATION SUCCESSFUL");
    press(SOFT_RIGHT);
    logIn();
  }

  /** "Play for Real" (or OK on the timeout message) asks for the password and opens the table. */
  static void logIn() throws Exception {
    if (BlackjackGame.currentScreen == BlackjackGame.mainMenu) choose("Play for Real");
    waitForText("PASSWORD:");
    type("ace21");
    press(SOFT_LEFT);
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.currentScreen == GameState2.stateGame && GameState2.tableReady;
      }
    });
  }

  @Test
  public void idleSessionTimesOutAndNeedsANewLogin() throws Exception {
    long now = System.currentTimeMillis();
    assertTrue(GameState.isLoggedIn);
    assertTrue(GameState.lastTimestamp > now - 60000);
    // A reply of the table is activity: it starts the 225 s again.
    GameState.lastTimestamp = now - 224000;
    press('1');
    StackedDeck.settle();
    assertTrue(GameState.lastTimestamp >= now);
    if (!GameState2.handOver) press('3');
    StackedDeck.settle();
    // 224 s after the last reply nothing happens yet; past 225 s the session ends.
    GameState.lastTimestamp = System.currentTimeMillis() - 224000;
    Thread.sleep(500);
    assertEquals(GameState2.stateGame, MainCanvas.currentScreen);
    GameState.lastTimestamp -= 2000;
    waitForText("Game timeout.");
    assertEquals("GAME TIMEOUT", texts(BlackjackGame.currentScreen).get(0));
    assertEquals(GameState2.stateInfo, MainCanvas.currentScreen);
    assertEquals(false, GameState.isLoggedIn);
    assertEquals(0, GameState.lastTimestamp);
    assertEquals(0, BlackjackGame.dealButton.textIndex);
    // OK logs in again and returns to the table.
    press(SOFT_LEFT);
    logIn();
    assertTrue(GameState.isLoggedIn);

    // Timed out away from the table: the session ends without the message.
    press(SOFT_LEFT);
    choose("Options");
    GameState.lastTimestamp -= 226000;
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return !GameState.isLoggedIn;
      }
    });
    Thread.sleep(300);
    assertEquals(BlackjackGame.optionsMenu, BlackjackGame.currentScreen);
    assertEquals(0, BlackjackGame.dealButton.textIndex);
  }
}
