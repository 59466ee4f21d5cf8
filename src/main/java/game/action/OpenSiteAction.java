/*
 * Shows one support option from supportOptions, chosen by the index given at construction. Index 0
 * attaches a follow-up that requests a callback and relabels the left soft key. Indexes 1 and 2
 * show a plain message and append a site name or the phone numbers below it.
 */
package game.action;

import app.command.Command2;
import app.text.BitmapFont;
import app.text.Event;
import app.text.TextSprite;
import game.GameSettings;
import game.blackjack.BlackjackGame;
import game.org.GameState;

public final class OpenSiteAction implements Command2 {
  private Command2 followUp;
  private int index = 0;

  /**
   * Any index other than 0 leaves followUp null, like 1 and 2.
   */
  public OpenSiteAction(int idx) {
    index = idx;
    switch (index) {
      case 0 :
        followUp = new RequestCallbackAction();
        break;
      case 1 :
      case 2 :
        followUp = null;
    }
  }

  public final void execute() {
    GameState.showMessage(GameState.supportOptions[index][0],
        GameState.supportOptions[index][1], false);
    if (followUp != null)
      BlackjackGame.currentScreen.handleEvent(new Event(2, followUp));
    else
      BlackjackGame.currentScreen.handleEvent(null);
    switch (index) {
      case 0 :
        // Only the callback option changes the left soft key label.
        BlackjackGame.currentScreen.leftSoftKey.textIndex = 12;
        break;
      case 1 :
        BlackjackGame.currentScreen.add(new TextSprite(
            "www.mobile-casino.example", GameSettings.cardSpacingY,
            10), 22, BitmapFont.defaultSpacing);
        BlackjackGame.currentScreen.setSpacing(71, 5);
        break;
      case 2 :
        BlackjackGame.currentScreen.add(new TextSprite(
            GameState.phoneNumbers, GameSettings.cardSpacingY,
            10), 22, BitmapFont.defaultSpacing);
        BlackjackGame.currentScreen.setSpacing(71, 5);
    }
  }

}//end class
