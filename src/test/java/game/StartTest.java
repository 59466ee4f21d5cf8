/*
 * Starts the MIDlet once through the harness, then checks the main menu's first seven entries,
 * that no settings are fetched without a stored registration, and that the keypad warning paints
 * with no background image.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.text.BitmapFont;
import game.blackjack.BlackjackGame;
import game.org.GameState;
import game.org.GameState2;
import java.util.Arrays;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: the MIDlet starts, shows the loading screen and reaches the main menu. */
public class StartTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
  }

  @Test
  public void reachesTheMainMenu() {
    assertEquals(Arrays.asList("Play for Real", "Game Tour", "Options", "Banking", "More Games", "Invite a Friend", "Help & Support"),
        MidletHarness.texts(BlackjackGame.mainMenu).subList(0, 7));
  }

  @Test
  public void withoutAStoredRegistrationNoSettingsAreFetched() {
    org.junit.Assert.assertNull(game.org.GameState.cardExpiry); // see RegisteredStartTest for the stored case
  }

  @Test
  public void keypadWarningIsPaintedWithoutItsBackgroundImage() throws Exception {
    final Image screen = Image.createImage(240, 320);
    // Runs on the display thread, swapping the shared graphics to an offscreen image and clearing
    // the background image.
    MidletHarness.onDisplay(new Runnable() {
      public void run() {
        Graphics shared = BitmapFont.graphics;
        Image background = GameState2.greenBackground;
        GameState2.greenBackground = null; // as when /m_bg.r cannot be loaded
        BitmapFont.graphics = screen.getGraphics();
        try {
          BlackjackGame.showKeypadWarning();
        } finally {
          // Restoring both in finally keeps later painting on the real screen and background even
          // if the warning throws.
          BitmapFont.graphics = shared;
          GameState2.greenBackground = background;
        }
      }
    });
    assertNotNull(GameState.pendingSelection); // the warning's lines were wrapped and drawn
  }
}
