package game.blackjack;

import app.command.Command2;

final class HitCheckAction implements Command2 {
   public final void execute() {
      // Any value of item 2 other than mode A or B applies neither mode, but the view is still
      // updated.
      if (BlackjackTable.screen.items[2].textIndex == BlackjackTable.doubleLabel()) {
         BlackjackTable.applyModeA();
      } else if (BlackjackTable.screen.items[2].textIndex == BlackjackTable.splitLabel()) {
         BlackjackTable.applyModeB();
      }

      BlackjackTable.updateView();
   }
}
