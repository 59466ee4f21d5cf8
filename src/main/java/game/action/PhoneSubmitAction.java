/*
 * Handles phone entry in two stages. From the login menu it titles the phone form by whether the
 * register button was focused and then shows it. From the phone form it checks the country code
 * and number, stores them and asks for settings.
 */
package game.action;

import app.command.Command2;
import app.text.MainCanvas;
import app.text.TextSprite;
import game.GameSettings;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.GameState;
import game.org.GameState2;

public final class PhoneSubmitAction implements Command2 {

  public final void execute() {
    if (BlackjackGame.currentScreen == BlackjackGame.loginMenu) {
      if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus] == BlackjackGame.registerButton)
        ((TextSprite) BlackjackGame.phoneMenu.items[0]).layout(
            GameState2.CARD_LIMIT_TEXT, GameState.uiLabels[74],
            GameSettings.cardSpacingY);
      else
        ((TextSprite) BlackjackGame.phoneMenu.items[0]).layout(
            GameState2.CARD_LIMIT_TEXT, GameState.uiLabels[5],
            GameSettings.cardSpacingY);
      ScreenManager.show(BlackjackGame.phoneMenu);
    } else if (BlackjackGame.currentScreen == BlackjackGame.phoneMenu) {
      // Needs at least 5 chars in the number and 1 in the country code; shorter entries show the
      // invalid details message.
      if ((BlackjackGame.phoneNumberField.text.length() >= 5)
          && (BlackjackGame.countryCodeField.text.length() >= 1)) {
        MainCanvas.setScreen(GameState2.stateStart);
        // The country code and number are joined with no separator, so "44" and "12345" give
        // "4412345".
        GameState.lastError = BlackjackGame.countryCodeField.text.toString()
            + BlackjackGame.phoneNumberField.text.toString();
        LoadingScreen.requestSettings();
      } else {
        GameState.showMessage(GameState.uiLabels[7],
            "Invalid details, make sure all parameters were entered correctly.",
            true);
        BlackjackGame.currentScreen.handleEvent(null);
      }
    }
  }

}//end class
