package game.action;

import app.command.Command2;
import app.text.Form2;
import app.text.MainCanvas;
import game.org.GameState2;

/**
 * Switches the canvas state directly, bypassing ScreenManager, so no history entry is pushed.
 */
public final class GoToScreenAction implements Command2 {
  private int screen;

  public GoToScreenAction(int scr) {
    screen = scr;
  }

  public final void execute() {
    //entering the info screen clears the navigation history
    if (screen == GameState2.stateInfo)
      Form2.formStack.removeAllElements();
    MainCanvas.setScreen(screen);
   }

}//end class
