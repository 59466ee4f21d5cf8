package game.blackjack;

import static game.MidletHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.MidletHarness;
import game.org.GameState2;
import java.lang.reflect.Field;
import net.valsarex.HttpRequestQueue;
import org.junit.BeforeClass;
import org.junit.Test;

/** The table's rules, played by keys in the Game Tour on a stacked deck. */
public class TableRulesTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
    // The tour's stand-in for network latency; the rules do not depend on it.
    Field delay = HttpRequestQueue.class.getDeclaredField("retryDelayMs");
    delay.setAccessible(true);
    delay.setInt(null, 100);
    choose("Game Tour");
    press('5');
  }

  /** Plays a round: stacks the deck, deals, then presses the keys; returns the balance change. */
  static long round(String keys, int... ranks) throws Exception {
    long before = StackedDeck.balance();
    StackedDeck.stack(ranks);
    press('1');
    StackedDeck.settle();
    for (char key : keys.toCharArray()) {
      press(key == 'I' ? SOFT_RIGHT : key);
      StackedDeck.settle();
    }
    assertTrue(GameState2.handOver);
    return StackedDeck.balance() - before;
  }

  @Test
  public void settlesByTheHelpRules() throws Exception {
    // Blackjack pays 3:2 at once and the dealer draws no card.
    assertEquals(150, round("", 1, 10, 13, 6));
    assertArrayEquals(new int[] {10, 6}, StackedDeck.ranks(0));
    // The dealer's blackjack beats a 21 of three cards.
    assertEquals(-100, round("13", 7, 13, 7, 1, 7));
    // A tie returns the bet.
    assertEquals(0, round("3", 10, 10, 8, 8));
    // A bust loses at once, and the dealer does not play.
    assertEquals(-100, round("1", 10, 10, 6, 5, 10));
    assertArrayEquals(new int[] {10, 5}, StackedDeck.ranks(0));
    // The dealer draws on 16 and stands on all 17, a soft one too.
    assertEquals(-100, round("3", 10, 10, 9, 6, 5));
    assertArrayEquals(new int[] {10, 6, 5}, StackedDeck.ranks(0));
    assertEquals(100, round("3", 10, 1, 8, 6));
    assertArrayEquals(new int[] {1, 6}, StackedDeck.ranks(0));
  }

  @Test
  public void offersOnlyTheMovesTheRulesAllow() throws Exception {
    // Double only on 9 to 11: it stakes the bet again, draws one card and stands.
    StackedDeck.stack(10, 10, 2, 7);
    press('1');
    StackedDeck.settle();
    assertEquals("Hit - Stand -", StackedDeck.buttons());
    press('3');
    StackedDeck.settle();
    assertEquals(200, round("2", 5, 10, 4, 7, 10));
    assertArrayEquals(new int[] {5, 4, 10}, StackedDeck.ranks(1));

    // Split only a pair of one denomination, once, and no double after it.
    StackedDeck.stack(13, 10, 12, 7);
    press('1');
    StackedDeck.settle();
    assertEquals("Hit - Stand -", StackedDeck.buttons());
    press('3');
    StackedDeck.settle();
    StackedDeck.stack(8, 10, 8, 7, 3, 8);
    press('1');
    StackedDeck.settle();
    assertEquals("Hit Split Stand -", StackedDeck.buttons());
    press('2');
    StackedDeck.settle();
    assertArrayEquals(new int[] {8, 3}, StackedDeck.ranks(1));
    assertArrayEquals(new int[] {8, 8}, StackedDeck.ranks(2));
    assertEquals("Hit - Stand -", StackedDeck.buttons());
    press('3');
    StackedDeck.settle();
    assertEquals("Hit - Stand -", StackedDeck.buttons());
    press('3');
    StackedDeck.settle();
    assertTrue(GameState2.handOver);

    // Insurance against the dealer's Ace costs half the bet and pays 2:1 on his blackjack...
    StackedDeck.stack(10, 1, 9, 13);
    press('1');
    StackedDeck.settle();
    assertEquals("Hit - Stand Yes", StackedDeck.buttons());
    long before = StackedDeck.balance();
    press(SOFT_RIGHT);
    StackedDeck.settle();
    assertTrue(GameState2.handOver);
    assertEquals(-50 + 150, StackedDeck.balance() - before);
    // ...and without it is lost while the hand plays on.
    assertEquals(-100 - 50 + 200, round("I3", 10, 1, 9, 7));
  }

  @Test
  public void keepsTheBetWithinTheList() throws Exception {
    for (int i = 0; i < 8; i++) press('2');
    assertEquals(BetOptions.amounts[BetOptions.amounts.length - 1], BlackjackTable.betAmount);
    for (int i = 0; i < 8; i++) press('3');
    assertEquals(BetOptions.amounts[0], BlackjackTable.betAmount);
  }
}
