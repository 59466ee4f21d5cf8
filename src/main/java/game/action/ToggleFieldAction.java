package game.action;

import app.command.Command2;
import app.text.TextField2;
import game.blackjack.BlackjackGame;

/**
 * Precondition: any selectable focused item on the current screen is a TextField2.
 */
public final class ToggleFieldAction implements Command2 {

  public final void perform() {
    if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focusIndex].selectable) {
      TextField2 myField = (TextField2) BlackjackGame.currentScreen
          .items[BlackjackGame.currentScreen.focusIndex];
      // At offset 0 and not editing, the field's own event fires; otherwise the pending input is
      // committed.
      if ((myField.offset == 0) && (!myField.editing))
        BlackjackGame.currentScreen.handleEvent(myField.event);
      else
        myField.commit();
    }
  }
}//end class
