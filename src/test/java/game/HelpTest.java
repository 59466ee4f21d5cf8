package game;

import static game.MidletHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.org.GameState2;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: Help & Support, its pages, the game rules and 24/7 support (Call Me reaches the server). */
public class HelpTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
  }

  /** Opens a row of the current menu and checks the page it shows, then goes back. */
  static void page(String row, String title, String part) throws Exception {
    choose(row);
    assertEquals(title, texts(BlackjackGame.currentScreen).get(0));
    assertTrue(texts(BlackjackGame.currentScreen).toString(), texts(BlackjackGame.currentScreen).toString().contains(part));
    press(SOFT_RIGHT);
  }

  @Test
  public void helpPagesRulesVersionAndCredibility() throws Exception {
    open("Help & Support");
    assertEquals(Arrays.asList("HELP & SUPPORT", "24/7 Support", "Playing the game", "About the game", "Game Rules", "About Us",
        "Credibility", "Game version"), texts(BlackjackGame.currentScreen));
    page("Playing the game", "PLAYING THE GAME", "Press Deal to start playing");
    page("About the game", "ABOUT THE GAME", "odds of 3:2");
    page("About Us", "ABOUT US", "Lucky Crown");
    // The JAD's MIDlet-Version 01.00.00 shows without leading zeros, with the LI property as PDGID.
    page("Game version", "GAME VERSION", "Version: 1.0.0 PDGID: 1");
    page("Credibility", "CREDIBILITY", "accreditation from eCOGRA");

    choose("Game Rules");
    assertEquals(Arrays.asList("GAME RULES", "General", "Betting & Payout", "Splitting", "Double Down", "Insurance"),
        texts(BlackjackGame.currentScreen));
    page("General", "GENERAL", "The Dealer Stands on all 17.");
    page("Betting & Payout", "BETTING & PAYOUT", "paid out at odds of 3:2");
    page("Splitting", "SPLITTING", "Split a maximum of once per hand");
    page("Double Down", "DOUBLE DOWN", "value of 9, 10 or 11");
    page("Insurance", "INSURANCE", "half your original bet amount");
    assertEquals("GAME RULES", texts(BlackjackGame.currentScreen).get(0));
  }

  @Test
  public void supportCallMeReachesTheServerAndShowsTheContacts() throws Exception {
    open("Help & Support");
    choose("24/7 Support");
    // The first time, support waits for the server's settings and comes back to this menu.
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.currentScreen == GameState2.stateInfo;
      }
    });
    if (BlackjackGame.currentScreen == BlackjackGame.tableMenu) choose("24/7 Support");
    assertEquals(Arrays.asList("Call Me", "Web site", "Phone"), texts(BlackjackGame.currentScreen).subList(2, 5));
    page("Web site", "SUPPORT - WEB SITE", "www.mobile-casino.example");
    page("Phone", "SUPPORT - PHONE", "0-800-555-0100 (UK)");

    choose("Call Me");
    assertEquals("SUPPORT - CALL ME", texts(BlackjackGame.currentScreen).get(0));
    assertEquals(12, BlackjackGame.currentScreen.leftSoftKey.textIndex); // the OK key reads "Call Me"
    press(SOFT_LEFT);
    // The reply is the server's answer to the callback request it received.
    waitForText("Our support team will call you shortly");
    assertEquals("CALL ME", texts(BlackjackGame.currentScreen).get(0));
    press(SOFT_RIGHT);
    assertEquals(BlackjackGame.mainMenu, BlackjackGame.currentScreen);
  }
}
