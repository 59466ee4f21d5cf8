/*
 * Turns fullscreen on. When logged in, it sets vibrate, requests login, runs the game controller
 * and returns to the start screen. Otherwise it clears the last input, refreshes the buttons and
 * game screen focus, and runs the deal button's command.
 */
package game.action;

import app.command.Command2;
import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.GameState;
import game.org.GameState2;

public final class ContinueGameAction implements Command2 {

  public final void execute() {
    GameState.isFullscreen = true;
    if (GameState.isLoggedIn) {
      GameState.isVibrateOn = true;
      LoadingScreen.requestLogin();
      BlackjackGame.gameController.execute();
      MainCanvas.setScreen(GameState2.stateStart);
      return;
    }
    GameState.lastInput = "";
    BlackjackGame.updateButtons();
    if (BlackjackGame.gameScreen != null)
      BlackjackGame.gameScreen.clearFocus();
    BlackjackGame.dealButton.command.execute();
  }
}//end class
