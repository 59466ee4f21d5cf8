package game;

import static game.MidletHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.org.SP_MIDlet;
import java.lang.reflect.Field;
import net.valsarex.HttpRequestQueue;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Job 9: Exit asks first; OK saves the toggles and the registration to record stores and quits. */
public class ExitTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
  }

  static Object queueField(String name) throws Exception {
    Field field = HttpRequestQueue.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(HttpRequestQueue.instance);
  }

  @Test
  public void exitAsksThenSavesTheSettingsAndQuits() throws Exception {
    choose("Options");
    choose("Sound");
    assertEquals("0FF", BlackjackGame.soundToggle.sideText);
    press(SOFT_RIGHT);

    // The main menu's right soft key is Exit; its confirmation can be left with Back.
    assertEquals(8, BlackjackGame.mainMenu.rightSoftKey.textIndex);
    press(SOFT_RIGHT);
    assertEquals("EXIT THE GAME Press OK to exit the game", String.join(" ", texts(BlackjackGame.currentScreen)).trim().replaceAll(" +", " "));
    press(SOFT_RIGHT);
    assertEquals(BlackjackGame.mainMenu, BlackjackGame.currentScreen);
    assertNull(SP_MIDlet.readRecord("isSound"));
    assertTrue(SP_MIDlet.appStarted);

    press(SOFT_RIGHT);
    press(SOFT_LEFT);
    assertEquals('0', SP_MIDlet.readRecord("isSound")[0]);
    assertEquals('1', SP_MIDlet.readRecord("isVibrate")[0]);
    assertEquals('0', SP_MIDlet.readRecord("isRegged")[0]);
    // Quit: the tick loop ends and notifyDestroyed hands the device back to MicroEmulator's
    // launcher; as MIDP has it, a MIDlet that destroyed itself gets no destroyApp call.
    assertFalse(SP_MIDlet.appStarted);
    assertEquals(-1, MainCanvas.idleTimeout);
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    assertFalse((Boolean) queueField("stopped"));

    // When the device destroys it, destroyApp queues a logout without a callback, which the queue
    // drops unsent, and stops the queue.
    Object sent = queueField("bytesSent");
    ((SP_MIDlet) MainCanvas.midlet).destroyApp(true);
    Thread.sleep(500);
    assertTrue((Boolean) queueField("stopped"));
    assertEquals(sent, queueField("bytesSent"));
  }
}
