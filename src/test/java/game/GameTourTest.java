/*
 * Checks the animator's end positions, then plays the offline game tour with keys against a
 * stacked deck: changing the bet, dealing, hitting and standing while the balance moves. It then
 * restarts the tour with too little credit, first for a raised bet and then for the minimum bet.
 * In the second case OK leads out of the tour to the login page and back online.
 */
package game;

import static game.MidletHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.text.Animator;
import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.blackjack.BlackjackTable;
import game.blackjack.StackedDeck;
import game.org.GameState2;
import net.valsarex.HttpRequestQueue;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: "Game Tour" plays blackjack by keys against the table's local deck, with the tour credit. */
public class GameTourTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start();
  }

  @Test
  public void animationsStopWhereTheyAreSent() {
    Animator animator = new Animator(new int[][] {{0, 50, 100}, {7}}, 10);
    animator.skipToEnd(50);
    assertEquals(50, animator.coordinate(0)); // halfway along the curve
    assertEquals(7, animator.coordinate(1)); // a single control value stays where it is
  }

  @Test
  public void playsARoundByKeysUntilTheCreditRunsOut() throws Exception {
    choose("Game Tour");
    assertEquals(GameState2.stateGame, MainCanvas.currentScreen);
    assertTrue(HttpRequestQueue.offline);
    assertTrue((Boolean) StackedDeck.get("noticeVisible"));
    press('2'); // any key only closes the tour notice
    assertFalse((Boolean) StackedDeck.get("noticeVisible"));
    assertEquals(100, BlackjackTable.betAmount);
    // '2' raises the bet from 100 to 200, and '3' lowers it back by the same step.
    press('2');
    assertEquals(200, BlackjackTable.betAmount);
    assertEquals("2", GameState2.betSprite.sideText);
    press('3');
    assertEquals(100, BlackjackTable.betAmount);

    long credit = StackedDeck.balance();
    // Cards are dealt in this order: player 5, dealer 10, player 6, dealer's hole card 7, then 10
    // for the player's hit.
    StackedDeck.stack(5, 10, 6, 7, 10);
    press('1');
    StackedDeck.settle();
    assertArrayEquals(new int[] {5, 6}, StackedDeck.ranks(1));
    // The dealer's second entry reads 52 while the hole card is face down.
    assertArrayEquals(new int[] {10, 52}, StackedDeck.ranks(0));
    // The bet of 100 is taken from the balance on the deal.
    assertEquals(credit - 100, StackedDeck.balance());
    assertEquals("Hit Double Stand -", StackedDeck.buttons());
    press('1');
    StackedDeck.settle();
    // The hit gives 5+6+10 = 21, and Double is no longer offered.
    assertArrayEquals(new int[] {5, 6, 10}, StackedDeck.ranks(1));
    assertEquals("Hit - Stand -", StackedDeck.buttons());
    press('3');
    StackedDeck.settle();
    // The hole card turns over, the dealer stands on 17 and 21 wins the bet.
    assertArrayEquals(new int[] {10, 7}, StackedDeck.ranks(0));
    assertTrue(GameState2.handOver);
    // A win returns the stake and the same again: credit - 100 + 200 = credit + 100.
    assertEquals(credit + 100, StackedDeck.balance());
    assertEquals("Deal Bet+ Bet- -", StackedDeck.buttons());

    // A tour with its credit nearly spent: a bet over the balance, then too little for the minimum.
    press(SOFT_LEFT);
    assertEquals(GameState2.stateInfo, MainCanvas.currentScreen);
    GameState2.startingCredits = "1.50";
    choose("Game Tour");
    // '5' only closes the tour notice; '2' then raises the bet to 200, which 1.50 of credit cannot
    // cover.
    press('5');
    press('2');
    press('1');
    assertEquals("BET EXCEEDED", texts(BlackjackGame.currentScreen).get(0));
    assertTrue(texts(BlackjackGame.currentScreen).get(1).endsWith("We hope you enjoyed our game tour! Press OK to start playing for real."));
    // Back returns to the table with the bet reset to 100 and the credit unchanged.
    press(SOFT_RIGHT);
    assertEquals(GameState2.stateGame, MainCanvas.currentScreen);
    assertEquals(100, BlackjackTable.betAmount);
    assertEquals("1.50", GameState2.startingCredits);

    press(SOFT_LEFT);
    GameState2.startingCredits = "0.50";
    choose("Game Tour");
    press('5');
    press('1');
    assertEquals("CREDIT EXCEEDED", texts(BlackjackGame.currentScreen).get(0));
    assertTrue(texts(BlackjackGame.currentScreen).get(1).startsWith("You do not have enough credits to place the minimum bet."));
    // OK on this page leaves the tour for the login page and turns offline mode off.
    press(SOFT_LEFT);
    waitForText("Login with an existing account, or register a new account:");
    assertFalse(HttpRequestQueue.offline);
    assertFalse(BlackjackGame.backButton.visible);
  }
}
