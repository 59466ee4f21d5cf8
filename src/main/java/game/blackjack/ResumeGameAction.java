/*
 * Resets to deposit page 0, marks the splash as shown, enters the start state and then asks
 * LoadingScreen to request methods.
 */
package game.blackjack;

import app.command.Command2;

import app.text.MainCanvas;

import game.org.DepositScreens;
import game.org.GameState;
import game.org.GameState2;

final class ResumeGameAction implements Command2 {
    public final void execute() {
        DepositScreens.currentPage = 0;
        DepositScreens.showPage();
        GameState.isSplashShown = true;
        MainCanvas.setScreen(GameState2.stateStart);
        LoadingScreen.requestMethods();
    }
}
