/*
 * Chooses where a back press leads from the ready, demo, sound and login flags: the login menu,
 * the first deposit screen, the deal button's command, or a restart of the start screen that asks
 * for settings.
 */
package game.action;

import app.command.Command2;
import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.DepositScreens;
import game.org.GameState;
import game.org.GameState2;

public final class BackAction implements Command2 {

  public final void execute() {
    if ((BlackjackGame.isReady) || (GameState.isDemoMode)) {
      if (!GameState.isSoundOn)
      {
        BlackjackGame.updateButtons();
        ScreenManager.show(BlackjackGame.loginMenu);
        return;
      } else {
        if (GameState.isLoggedIn) {
          ScreenManager.show(DepositScreens.screens[0]);
          return;
        }
        // Cleared before dealButton's command runs, so that command runs with fullscreen off.
        GameState.isFullscreen = false;
        BlackjackGame.updateButtons();
        BlackjackGame.dealButton.command.execute();
        return;
      }
    }
    MainCanvas.setScreen(GameState2.stateStart);
    LoadingScreen.requestSettings();
    return;
  }

}//end class
