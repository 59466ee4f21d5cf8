/*
 * Opens deposit page 13 and switches the canvas to the info state; showPage runs before the screen
 * lookup, which reads currentPage.
 */
package game.blackjack;

import app.command.Command2;

import app.text.MainCanvas;

import game.action.ScreenManager;
import game.org.DepositScreens;
import game.org.GameState2;

final class NewGameAction implements Command2 {
   public final void execute() {
      DepositScreens.currentPage = 13;
      DepositScreens.showPage();
      ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
      MainCanvas.setScreen(GameState2.stateInfo);
   }
}
