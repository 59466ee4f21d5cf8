package game;

import static game.MidletHarness.FIRE;
import static game.MidletHarness.SOFT_LEFT;
import static game.MidletHarness.choose;
import static game.MidletHarness.press;
import static game.MidletHarness.texts;
import static game.MidletHarness.waitFor;
import static game.MidletHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.blackjack.BlackjackGame;
import game.org.SP_MIDlet;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Job 7, More Games: the game list from the server's settings, a game's sublist, and the download through
 * the browser (MIDlet.platformRequest, which MicroEmulator headless reports as a message), then the game quits.
 */
public class MoreGamesTest {
  /** The last URL the MIDlet handed to the device. */
  static volatile String platformUrl;

  @BeforeClass
  public static void start() throws Exception {
    listenForPlatformRequests();
    MidletHarness.start();
  }

  static void listenForPlatformRequests() {
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable e) {
        String prefix = "the following URL: ";
        if (text != null && text.contains(prefix)) platformUrl = text.substring(text.indexOf(prefix) + prefix.length());
      }
    });
  }

  /** Opens More Games (the first press fetches the settings the list is built from) and a category. */
  static void openCategory(String row) throws Exception {
    choose("More Games");
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return BlackjackGame.isReady && BlackjackGame.currentScreen == BlackjackGame.mainMenu;
      }
    });
    press(FIRE);
    waitForText("DOWNLOAD GAMES");
    assertEquals(Arrays.asList("DOWNLOAD GAMES", "Card Games (2)", "Casino card games", "Slots (1)"),
        texts(BlackjackGame.currentScreen).subList(0, 4));
    choose(row);
    waitForText("Jacks or better.");
    assertEquals(Arrays.asList("Card Games", "Blackjack", "Beat the dealer to 21.", "Video Poker", "Jacks or better."),
        texts(BlackjackGame.currentScreen).subList(0, 5));
  }

  static void waitForQuit() throws Exception {
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof SP_MIDlet);
      }
    });
  }

  @Test
  public void downloadsTheChosenGameThroughTheBrowserAndQuits() throws Exception {
    openCategory("Card Games (2)");
    choose("Video Poker");
    waitForText("Press OK to start downloading.");
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof SP_MIDlet);
    assertEquals(null, platformUrl);
    press(SOFT_LEFT);
    waitForQuit();
    assertEquals("http://127.0.0.1:" + MidletHarness.server.getAddress().getPort()
        + "/download.aspx?PDID=1&GID=102&v=3F2504E0-4F89-11D3-9A0C-0305E82C3301&bTag=", platformUrl);
  }
}
