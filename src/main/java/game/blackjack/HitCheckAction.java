package game.blackjack;

import app.command.Command2;

final class HitCheckAction implements Command2 {
   public final void execute() {
      // Any value of item 2 other than Double or Split runs neither move, but the view is still
      // updated.
      if (BlackjackTable.screen.items[2].textIndex == BlackjackTable.doubleLabel()) {
         BlackjackTable.doubleDown();
      } else if (BlackjackTable.screen.items[2].textIndex == BlackjackTable.splitLabel()) {
         BlackjackTable.splitHand();
      }

      BlackjackTable.updateView();
   }
}
