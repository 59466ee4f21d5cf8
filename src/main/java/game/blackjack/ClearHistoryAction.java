/*
 * Shows the main menu and then empties the form stack, so no earlier form remains to go back to.
 */
package game.blackjack;

import app.command.Command2;

import app.text.Form2;

import game.action.ScreenManager;

final class ClearHistoryAction implements Command2 {
   public final void execute() {
      ScreenManager.show(BlackjackGame.mainMenu);
      Form2.formStack.removeAllElements();
   }
}
