package game;

import static game.MidletHarness.SOFT_LEFT;
import static game.MidletHarness.choose;
import static game.MidletHarness.press;
import static game.MidletHarness.texts;
import static game.MidletHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import game.blackjack.BlackjackGame;
import game.org.SP_MIDlet;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 11, New version: the stand-in reports a version newer than the JAD's MIDlet-Version (01.00.00), so the
 * settings reply brings the NEW VERSION message; OK clears the record stores, opens this game's download page
 * in the browser and quits.
 */
public class NewVersionTest {
  static final String NOTICE = "A new version is now available. Press OK to download or Menu to continue with the "
      + "current version until it expires.";

  @BeforeClass
  public static void start() throws Exception {
    System.setProperty("casino.version", "01.00.01");
    MoreGamesTest.listenForPlatformRequests();
    MidletHarness.start();
  }

  /** Any main menu row that needs the settings fetches them; their reply shows the notice. */
  static void showNotice() throws Exception {
    choose("More Games");
    waitForText("NEW VERSION");
    assertEquals(Arrays.asList("NEW VERSION", NOTICE), texts(BlackjackGame.currentScreen).subList(0, 2));
  }

  @Test
  public void okDownloadsTheNewVersionThroughTheBrowser() throws Exception {
    showNotice();
    assertNotNull(SP_MIDlet.readRecord("isPFF"));
    press(SOFT_LEFT);
    MoreGamesTest.waitForQuit();
    assertEquals("http://127.0.0.1:" + MidletHarness.server.getAddress().getPort()
        + "/download.aspx?PDID=1&GID=101&v=3F2504E0-4F89-11D3-9A0C-0305E82C3301&bTag=", MoreGamesTest.platformUrl);
    assertNull(SP_MIDlet.readRecord("isPFF"));
  }
}
