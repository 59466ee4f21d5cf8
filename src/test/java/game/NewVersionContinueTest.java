package game;

import static game.MidletHarness.FIRE;
import static game.MidletHarness.SOFT_RIGHT;
import static game.MidletHarness.press;
import static game.MidletHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import game.blackjack.BlackjackGame;
import game.org.SP_MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 11, New version, the other answer: Menu on the NEW VERSION message continues with the installed version,
 * which keeps its records and goes on to the row that was chosen.
 */
public class NewVersionContinueTest {
  @BeforeClass
  public static void start() throws Exception {
    System.setProperty("casino.version", "01.00.01");
    MidletHarness.start();
  }

  @Test
  public void menuContinuesWithTheInstalledVersion() throws Exception {
    NewVersionTest.showNotice();
    press(SOFT_RIGHT);
    waitForText("More Games");
    assertEquals(BlackjackGame.mainMenu, BlackjackGame.currentScreen);
    press(FIRE);
    waitForText("DOWNLOAD GAMES");
    assertEquals(SP_MIDlet.class, MIDletBridge.getCurrentMIDlet().getClass());
    assertNotNull(SP_MIDlet.readRecord("isPFF"));
  }
}
