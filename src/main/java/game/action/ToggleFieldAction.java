package game.action;

import app.command.Command2;
import app.text.Event;
import app.text.TextField2;
import game.blackjack.BlackjackGame;

/**
 * Precondition: any selectable focused item on the current screen is a TextField2.
 */
public final class ToggleFieldAction implements Command2 {

  public final void execute() {
    if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].active) {
      TextField2 myField = (TextField2) BlackjackGame.currentScreen
          .items[BlackjackGame.currentScreen.focus];
      // With the cursor at 0 and no char cycling, OK runs the field's own command;
      // otherwise the char before the cursor is deleted ('#' and CLEAR are backspace).
      if ((myField.cursorPos == 0) && (!myField.pendingAdvance))
        BlackjackGame.currentScreen.handleEvent(new Event(2, myField.command));
      else
        myField.deleteChar();
    }
  }
}//end class
