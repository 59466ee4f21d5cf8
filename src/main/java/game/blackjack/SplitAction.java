/*
 * After hiding items 1 to 3 it calls prepareRound before clearing hints, then refreshes the split
 * status, bet and balance and sets action 5.
 */
package game.blackjack;

import app.command.Command2;

import game.org.GameState;

final class SplitAction implements Command2 {
   public final void execute() {
      BlackjackGame.updateLogin(false);
      BlackjackTable.screen.items[1].visible = false;
      BlackjackTable.screen.items[2].visible = false;
      BlackjackTable.screen.items[3].visible = false;
      BlackjackTable.prepareRound();
      BlackjackTable.clearHints();
      BlackjackTable.setStatus("split");
      BlackjackTable.showBet(BlackjackTable.betAmount);
      GameState.setBalance(BlackjackTable.getCredits());
      BlackjackTable.setAction(5);
   }
}
