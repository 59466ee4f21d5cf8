/*
 * Hides items 1 to 3, clears hints, sets the status to stay and requests action 4, with no bet or
 * balance update.
 */
package game.blackjack;

import app.command.Command2;

final class StayAction implements Command2 {
   public final void execute() {
      BlackjackGame.updateLogin(false);
      BlackjackTable.screen.items[1].visible = false;
      BlackjackTable.screen.items[2].visible = false;
      BlackjackTable.screen.items[3].visible = false;
      BlackjackTable.clearHints();
      BlackjackTable.setStatus("stay");
      BlackjackTable.setAction(4);
   }
}
