package game;

import app.text.Form2;
import app.text.ListRow;
import app.text.MainCanvas;
import app.text.Sprite;
import app.text.TextField2;
import app.text.TextSprite;
import com.sun.net.httpserver.HttpServer;
import game.blackjack.BlackjackGame;
import game.org.GameState2;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.microemu.app.Headless;

/**
 * Starts the stand-in server and the MIDlet headless in MicroEmulator, as the README's start does, and drives
 * it with keys. Each test class runs in its own JVM (see pom.xml), so the MIDlet's statics start fresh.
 */
public final class MidletHarness {
  public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, FIRE = -5;
  public static HttpServer server;

  private MidletHarness() {}

  /** Starts the server and the MIDlet, with extra JAD lines, and waits for the main menu. */
  public static void start(String... jadLines) throws Exception {
    server = stubs();
    String jad = new String(Files.readAllBytes(Paths.get("src/main/resources/blackjack.jad")), "UTF-8")
        .replaceAll("Server-URL:.*", "Server-URL: http://127.0.0.1:" + server.getAddress().getPort() + "/");
    for (String line : jadLines) jad += line + "\n";
    File file = File.createTempFile("blackjack", ".jad");
    file.deleteOnExit();
    Files.write(file.toPath(), jad.getBytes("UTF-8"));
    Headless.main(new String[] {"--propertiesjad", file.getPath(), "--rms", "memory", "--appclassloader", "system",
        "--resizableDevice", "240", "320", "game.org.SP_MIDlet"});
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.currentScreen == GameState2.stateInfo && BlackjackGame.currentScreen == BlackjackGame.mainMenu;
      }
    });
  }

  private static HttpServer stubs() throws Exception {
    return (HttpServer) Class.forName("CasinoServer").getMethod("start", int.class).invoke(null, 0);
  }

  /** Presses and releases a key on the display thread, as the device would, and lets the MIDlet run. */
  public static void press(final int key) throws Exception {
    onDisplay(new Runnable() {
      public void run() {
        MainCanvas.instance.keyPressed(key);
        MainCanvas.instance.keyReleased(key);
      }
    });
    Thread.sleep(150);
  }

  /** Runs the code on the display thread, where the MIDlet's events and paints run, and waits for it. */
  public static void onDisplay(final Runnable code) throws Exception {
    final Throwable[] failure = new Throwable[1];
    final Object done = new Object();
    synchronized (done) {
      MainCanvas.display.callSerially(new Runnable() {
        public void run() {
          try {
            code.run();
          } catch (Throwable t) {
            failure[0] = t;
          }
          synchronized (done) {
            done.notifyAll();
          }
        }
      });
      done.wait(5000);
    }
    if (failure[0] != null) throw new AssertionError(failure[0]);
  }

  /** Types the characters of a keypad sequence, e.g. "2" or "0", one press each. */
  public static void keys(String digits) throws Exception {
    for (char c : digits.toCharArray()) press(c);
  }

  /** Types text into the focused field through TextField2's own insert, as a full keyboard does. */
  public static void type(final String text) throws Exception {
    final TextField2 field = (TextField2) BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus];
    MainCanvas.display.callSerially(new Runnable() {
      public void run() {
        for (char c : text.toCharArray()) field.insertChar(c);
      }
    });
    Thread.sleep(200);
  }

  /** Focuses the row whose text is the label, looking up to the top and then down, and presses FIRE on it. */
  public static void choose(String label) throws Exception {
    Form2 form = BlackjackGame.currentScreen;
    for (int focus = -1; focus != form.focus && !label.equals(text(form.items[form.focus])); ) {
      focus = form.focus;
      press(UP);
    }
    for (int guard = 0; guard < 40 && !label.equals(text(form.items[form.focus])); guard++) press(DOWN);
    if (!label.equals(text(form.items[form.focus]))) throw new AssertionError("no row " + label + " in " + texts(form));
    press(FIRE);
  }

  /** Back to the main menu with the right soft key, then chooses a row of it. */
  public static void open(String row) throws Exception {
    for (int guard = 0; guard < 12 && BlackjackGame.currentScreen != BlackjackGame.mainMenu; guard++) press(SOFT_RIGHT);
    choose(row);
  }

  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out; screen shows " + texts(BlackjackGame.currentScreen));
      Thread.sleep(100);
    }
  }

  /** Waits until the current form shows a text that contains the given one. */
  public static void waitForText(final String part) throws Exception {
    waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return texts(BlackjackGame.currentScreen).toString().contains(part);
      }
    });
  }

  /** The texts a form shows: row labels, wrapped text, field contents. */
  public static List<String> texts(Form2 form) {
    List<String> texts = new ArrayList<String>();
    for (int i = 0; form != null && i < form.size; i++) texts.add(text(form.items[i]));
    return texts;
  }

  public static String text(Sprite item) {
    if (item instanceof ListRow) return ((ListRow) item).text != null ? ((ListRow) item).text : ((ListRow) item).sideText;
    if (item instanceof TextField2) return ((TextField2) item).text.toString();
    if (!(item instanceof TextSprite)) return String.valueOf(item);
    try {
      Field lines = TextSprite.class.getDeclaredField("lines");
      lines.setAccessible(true);
      String[] wrapped = (String[]) lines.get(item);
      StringBuilder text = new StringBuilder();
      for (int i = 0; wrapped != null && i < wrapped.length; i++) text.append(i > 0 ? " " : "").append(wrapped[i]);
      return text.toString();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
