/*
 * Checks that a start with a stored registration fetches settings from the server during loading,
 * before the main menu appears. The class setup starts a watcher thread that records each change
 * of the loading screen's two status lines, then starts a local server and points the JAD's
 * Server-URL at it. It then launches the emulator with in-memory record storage and a MIDlet
 * subclass that stores the registration record first, and waits for the main menu. The single test
 * reads the fetched settings and the recorded loading texts.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.GameState;
import game.org.GameState2;
import game.org.SP_MIDlet;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Job 1 on a phone that registered before: the loading screen asks the server for settings before the main menu. */
public class RegisteredStartTest {
  /**
   * Filled only by the watcher thread, each entry differing from the one before it.
   */
  private static final List<String> loadingTexts = new ArrayList<String>();

  /** The MIDlet with the isRegged record an earlier run stored on exit. */
  public static class RegisteredMidlet extends SP_MIDlet {
    public void startApp() {
      // Writing before super.startApp lets the startup code find the record, and the appStarted
      // guard limits this to the first start, not a resume.
      if (!appStarted) SP_MIDlet.writeRecord("isRegged", new byte[] {'1'});
      super.startApp();
    }
  }

  @BeforeClass
  public static void start() throws Exception {
    // Polls until the info screen exists and is current, so it keeps recording through the whole
    // loading phase.
    Thread watcher = new Thread() {
      public void run() {
        while (!(MainCanvas.screens != null && MainCanvas.screens[GameState2.stateInfo] != null
            && MainCanvas.currentScreen == GameState2.stateInfo)) {
          String[] shown = LoadingScreen.statusTexts;
          if (MainCanvas.screens != null && MainCanvas.screens[GameState2.stateStart] != null && shown.length == 2) {
            String text = (shown[0] + " " + shown[1]).trim();
            // Adding only when the text changes turns many polls of the same status into one
            // entry.
            if (loadingTexts.isEmpty() || !loadingTexts.get(loadingTexts.size() - 1).equals(text)) loadingTexts.add(text);
          }
          Thread.yield();
        }
      }
    };
    // As a daemon the watcher cannot keep the JVM running if the menu is never reached.
    watcher.setDaemon(true);
    watcher.start();
    // Port 0 is passed, and the port actually in use is read back from the returned server's
    // address.
    Object server = Class.forName("CasinoServer").getMethod("start", int.class).invoke(null, 0);
    int port = ((com.sun.net.httpserver.HttpServer) server).getAddress().getPort();
    String jad = new String(Files.readAllBytes(Paths.get("src/main/resources/blackjack.jad")), "UTF-8")
        .replaceAll("Server-URL:.*", "Server-URL: http://127.0.0.1:" + port + "/");
    File file = File.createTempFile("blackjack", ".jad");
    file.deleteOnExit();
    Files.write(file.toPath(), jad.getBytes("UTF-8"));
    Headless.main(new String[] {"--propertiesjad", file.getPath(), "--rms", "memory", "--appclassloader", "system",
        "--resizableDevice", "240", "320", RegisteredMidlet.class.getName()});
    MidletHarness.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.currentScreen == GameState2.stateInfo && BlackjackGame.currentScreen == BlackjackGame.mainMenu;
      }
    });
  }

  @Test
  public void settingsArriveBeforeTheMainMenu() {
    assertEquals("banking.aspx", GameState.cardExpiry); // BANKP of settings-ok
    assertEquals("support@casino.local", GameState.supportText);
    assertEquals(0, GameState.coinCount); // the stand-in does not know this phone: unregistered
    // Exactly these two statuses, in this order, show that loading passed both steps before the
    // menu.
    assertEquals("[Establishing Secure Connection, Encrypting Data]", loadingTexts.toString());
    assertTrue(MidletHarness.texts(BlackjackGame.mainMenu).contains("Play for Real"));
  }
}
