/*
 * Validates login entries and then requests login. A lastCount of 0 or 2 drops the name field, so
 * only the password is checked. Otherwise a present name needs 4 chars and the password needs
 * minCharCount, or 4 when lastCount is 0. A short entry shows a message and clears the password
 * field, a leading space in either field is rejected, and a valid entry goes to the start screen.
 */
package game.action;

import app.command.Command2;
import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.GameState;
import game.org.GameState2;

public final class TourPage implements Command2 {

  public final void execute() {
    if ((GameState.lastCount == 0) || (GameState.lastCount == 2)) {
      GameState.nameField = null;
      GameState.emptyMessage = null;
    }
    // In effect this tests for a present name under 4 chars or a short password; for example,
    // lastCount 0 with password "abc" fails.
    if (((GameState.nameField != null) &&
        ((GameState.nameField == null) ||
        (GameState.nameField.text.length() < 4))) ||
        (GameState.passwordField.text.length() < ((GameState.lastCount == 0) ?
        4 : GameState.minCharCount))) {
      GameState.showMessage(GameState.uiLabels[8],
          "Invalid details, make sure all parameters were entered correctly.",
          true);
      BlackjackGame.currentScreen.handleEvent(null);
      GameState.passwordField.pendingAdvance = false;
      GameState.passwordField.text.delete(0, GameState.passwordField.text.length()); //clear
      GameState.passwordField.scrollOffset = 0;
      GameState.passwordField.cursorPos = 0;
      return;
    }
    boolean errors = false;
    if (GameState.nameField != null) {
      // The name text is stored in emptyMessage before its first char is checked.
      GameState.emptyMessage = GameState.nameField.text.toString();
      if (GameState.emptyMessage.charAt(0) == ' ') //check space
        errors = true;
    }
    if (GameState.passwordField.text.charAt(0) == ' ') {
      errors = true;
    }
    if (errors) {
      GameState.showMessage(GameState.uiLabels[7],
          "SPACE is not allowed in this field.\n Make sure all entries were entered correctly, and try again.",
          true);
      BlackjackGame.currentScreen.handleEvent(null);
      BlackjackGame.gameScreen.clearFocus();
      return;
    }
    // Vibrate is off only when the main menu focus is not on the deal button and fullscreen is
    // off.
    if ((BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] !=
        BlackjackGame.dealButton) && !GameState.isFullscreen)
      GameState.isVibrateOn = false;
    else
      GameState.isVibrateOn = true;
    GameState.lastInput = GameState.passwordField.text.toString();
    MainCanvas.setScreen(GameState2.stateStart);
    LoadingScreen.requestLogin();
   }
}//end class
