/*
 * Follows the same steps as the hit move, but with the insure status and action 7, and it does not
 * touch the bet or balance.
 */
package game.blackjack;

import app.command.Command2;

final class InsureAction implements Command2 {
   public final void execute() {
      BlackjackGame.updateLogin(false);
      BlackjackTable.screen.items[1].visible = false;
      BlackjackTable.screen.items[2].visible = false;
      BlackjackTable.screen.items[3].visible = false;
      BlackjackTable.clearHints();
      BlackjackTable.setStatus("insure");
      BlackjackTable.setAction(7);
   }
}
