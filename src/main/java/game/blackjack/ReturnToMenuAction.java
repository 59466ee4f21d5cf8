/*
 * Rebuilds the contact menu on every call before showing it.
 */
package game.blackjack;

import app.command.Command2;

import game.action.ScreenManager;

final class ReturnToMenuAction implements Command2 {
   public final void execute() {
      BlackjackGame.buildContactMenu();
      ScreenManager.show(BlackjackGame.contactMenu);
   }
}
