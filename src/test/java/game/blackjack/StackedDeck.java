package game.blackjack;

import app.text.BitmapFont;
import game.MidletHarness;
import game.org.GameState;
import game.org.GameState2;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Test helper for the table: stacks the Game Tour's deck by feeding the table's own shuffle the
 * numbers that make it come out in a chosen order, and reads what the table holds.
 */
public final class StackedDeck {
  private StackedDeck() {}

  /**
   * The next deal comes in this order of ranks (1 Ace .. 10, 11 J, 12 Q, 13 K): player, dealer,
   * player, dealer (hole card), then the cards drawn. Suits are picked so no card repeats.
   */
  public static void stack(int... ranks) throws Exception {
    int[] order = new int[52];
    boolean[] used = new boolean[52];
    for (int k = 0; k < ranks.length; k++) {
      int card = ranks[k] % 13;
      while (used[card]) card += 13;
      used[card] = true;
      order[k] = card;
    }
    for (int k = ranks.length, card = 0; k < 52; k++) {
      while (used[card]) card++;
      used[card] = true;
      order[k] = card;
    }
    // Fisher-Yates from the top: the number drawn for position i is where order[i] lies now.
    int[] work = new int[52];
    for (int i = 0; i < 52; i++) work[i] = i;
    final int[] draws = new int[51];
    for (int i = 51; i > 0; i--) {
      int j = 0;
      while (work[j] != order[i]) j++;
      draws[51 - i] = j;
      work[j] = work[i];
      work[i] = order[i];
    }
    set("random", new Random() {
      int next;
      public int nextInt() {
        return draws[next++];
      }
    });
  }

  /** The ranks of the cards the table shows in a slot (0 dealer, 1 hand, 2 split hand), 52 face down. */
  public static int[] ranks(int slot) throws Exception {
    int n = ((int[]) get("shown"))[slot];
    int[] values = ((int[][]) get("values"))[slot];
    int[] ranks = new int[n];
    for (int i = 0; i < n; i++) ranks[i] = values[i] == 52 ? 52 : values[i] % 13 == 0 ? 13 : values[i] % 13;
    return ranks;
  }

  /** Waits until the reply is in and every card has landed, so the buttons take keys again. */
  public static void settle() throws Exception {
    MidletHarness.waitFor(new Callable<Boolean>() {
      public Boolean call() throws Exception {
        return !(Boolean) get("waiting") && GameState2.tableReady;
      }
    });
    Thread.sleep(100);
  }

  /** The balance the table shows, in cents. */
  public static long balance() {
    return BitmapFont.parseCentsLong(GameState2.startingCredits);
  }

  /** The labels of buttons 1..3 and the right soft key, "-" for one that takes no key. */
  public static String buttons() {
    StringBuilder text = new StringBuilder();
    for (int i = 1; i < 4; i++) text.append(label(BlackjackTable.screen.items[i])).append(' ');
    return text.append(BlackjackTable.screen.rightSoftKey == null ? "-" : label(BlackjackTable.screen.rightSoftKey)).toString();
  }

  private static String label(app.text.Sprite item) {
    return item.visible ? GameState.keyLabels[item.textIndex] : "-";
  }

  public static Object get(String name) throws Exception {
    Field field = BlackjackTable.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(null);
  }

  static void set(String name, Object value) throws Exception {
    Field field = BlackjackTable.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
