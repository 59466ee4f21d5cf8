/*
 * Sets deposit page 5, builds it with showPage, then shows screen 5; the page must be set first.
 */
package game.blackjack;

import app.command.Command2;

import game.action.ScreenManager;
import game.org.DepositScreens;

final class LoadRulesAction implements Command2 {
   public final void execute() {
      DepositScreens.currentPage = 5;
      DepositScreens.showPage();
      ScreenManager.show(DepositScreens.screens[5]);
   }
}
