/*
 * Shows a message, either an infoPages entry picked by index or a title and text given directly,
 * and then passes a null event to the current screen.
 */
package game.action;

import app.command.Command2;
import game.blackjack.BlackjackGame;
import game.org.GameState;
import game.org.GameState2;

public final class ShowMessageAction implements Command2 {
  private int index = -1;
  private String title;
  private String message;

  public ShowMessageAction(int idx) {
    index = idx;
  }

  public ShowMessageAction(String title, String message) {
    this.title = title;
    this.message = message;
  }

  public final void execute() {
    // An index of -1 marks an instance made with the title-and-text constructor.
    if (index != -1)
      GameState.showMessage(GameState2.infoPages[index][0],
          GameState2.infoPages[index][1], false);
    else
      GameState.showMessage(title, message, false);
    BlackjackGame.currentScreen.handleEvent(null);
  }

}//end class
