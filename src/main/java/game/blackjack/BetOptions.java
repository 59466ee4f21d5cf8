package game.blackjack;

/**
 * The bets a player can choose, in cents, one row of the bet list (GameState2.table) each, and
 * the bet chosen now. The first amount is the minimum bet.
 */
public class BetOptions {
  public static int[] amounts = { 100, 200, 500, 1000, 2000, 5000 };
  public static int selected = 100;
}
