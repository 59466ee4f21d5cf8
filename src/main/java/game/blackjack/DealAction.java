/*
 * Starts a round as action 1 when a deal is allowed; otherwise it only refreshes the table screen.
 */
package game.blackjack;

import app.command.Command2;

import game.org.GameState;

final class DealAction implements Command2 {
   public final void execute() {
      if (!BlackjackTable.canDeal()) {
         BlackjackTable.screen.refresh();
      } else {
         BlackjackTable.setLocked(false);
         // canDeal is checked again after unlocking. Only when it still holds are the deal status,
         // bet and balance updated, but the round starts either way.
         if (BlackjackTable.canDeal()) {
            BlackjackTable.setStatus("deal");
            BlackjackTable.showBet(BlackjackTable.betAmount);
            GameState.setBalance(BlackjackTable.getCredits());
         }

         BlackjackGame.updateLogin(false);
         BlackjackTable.screen.items[1].visible = false;
         BlackjackTable.screen.items[2].visible = false;
         BlackjackTable.screen.items[3].visible = false;
         BlackjackTable.setAction(1);
      }
   }
}
