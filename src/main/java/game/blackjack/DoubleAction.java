/*
 * Hides items 1 to 3, marks the hand doubled, then refreshes the status, bet display and balance
 * and sets action 6. The other moves use codes 1, 3, 4, 5 and 7.
 */
package game.blackjack;

import app.command.Command2;

import game.org.GameState;

final class DoubleAction implements Command2 {
   public final void execute() {
      BlackjackGame.updateLogin(false);
      BlackjackTable.screen.items[1].visible = false;
      BlackjackTable.screen.items[2].visible = false;
      BlackjackTable.screen.items[3].visible = false;
      BlackjackTable.markDoubled();
      BlackjackTable.clearHints();
      BlackjackTable.setStatus("double");
      BlackjackTable.showBet(BlackjackTable.betAmount);
      GameState.setBalance(BlackjackTable.getCredits());
      BlackjackTable.setAction(6);
   }
}
