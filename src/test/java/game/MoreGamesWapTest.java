package game;

import static game.MidletHarness.SOFT_LEFT;
import static game.MidletHarness.choose;
import static game.MidletHarness.press;
import static game.MidletHarness.texts;
import static game.MidletHarness.waitForText;
import static org.junit.Assert.assertEquals;

import game.blackjack.BlackjackGame;
import game.org.SP_MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 7, More Games on a device without platform requests (JAD PlatformRequest other than 1): choosing a game
 * sends the WAP download request for its game id; the reply's message is shown and OK saves the settings and quits.
 */
public class MoreGamesWapTest {
  @BeforeClass
  public static void start() throws Exception {
    MoreGamesTest.listenForPlatformRequests();
    MidletHarness.start("PlatformRequest: 0");
  }

  @Test
  public void requestsTheWapDownloadOfTheChosenGame() throws Exception {
    MoreGamesTest.openCategory("Card Games (2)");
    choose("Video Poker");
    waitForText("A download link for Video Poker has been sent");
    assertEquals("DOWNLOAD GAMES", texts(BlackjackGame.currentScreen).get(0));
    assertEquals(null, SP_MIDlet.readRecord("isRegged"));
    press(SOFT_LEFT);
    MoreGamesTest.waitForQuit();
    assertEquals(null, MoreGamesTest.platformUrl);
    assertEquals('0', SP_MIDlet.readRecord("isRegged")[0]);
  }
}
