/*
 * Clears the offline flag, returns to the start screen and requests a callback with id 1, the
 * value the only constructor sets.
 */
package game.action;

import app.command.Command2;
import app.text.MainCanvas;
import game.blackjack.LoadingScreen;
import game.org.GameState2;
import net.valsarex.HttpRequestQueue;

public final class RequestCallbackAction implements Command2 {
  private int callbackId = 0;

  public RequestCallbackAction() {
    callbackId = 1;
  }

  public final void execute() {
    HttpRequestQueue.offline = false;
    MainCanvas.setScreen(GameState2.stateStart);
    LoadingScreen.requestCallback(callbackId);
  }

}//end class
