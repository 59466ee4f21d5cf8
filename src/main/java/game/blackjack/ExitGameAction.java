/*
 * Asks the player to confirm the exit. Item 1 of the message screen gets anchor 3 and an x of half
 * fontIndex, which is 120 after applySettings, and event 2 carries a SaveSettingsAction.
 */
package game.blackjack;

import app.command.Command2;

import app.text.BitmapFont;
import app.text.Event;

import game.action.SaveSettingsAction;
import game.org.GameState;

final class ExitGameAction implements Command2 {
   public final void execute() {
      GameState.showMessage(GameState.uiLabels[43], "\n\nPress OK to exit the game", false);
      BlackjackGame.currentScreen.items[1].anchor = 3;
      BlackjackGame.currentScreen.positions[1][0] = BitmapFont.fontIndex >> 1;
      BlackjackGame.currentScreen.setSpacing(71, 5);
      BlackjackGame.currentScreen.handleEvent(new Event(2, new SaveSettingsAction()));
   }
}
