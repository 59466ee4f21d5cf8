/*
 * Hides action items 1 to 3, clears hints, sets the status to hit and requests action 3.
 */
package game.blackjack;

import app.command.Command2;

final class HitAction implements Command2 {
   public final void execute() {
      BlackjackGame.updateLogin(false);
      BlackjackTable.screen.items[1].visible = false;
      BlackjackTable.screen.items[2].visible = false;
      BlackjackTable.screen.items[3].visible = false;
      BlackjackTable.clearHints();
      BlackjackTable.setStatus("hit");
      BlackjackTable.setAction(3);
   }
}
