/*
 * Puts the UI back on the main menu: hides the back button, clears the offline flag, calls
 * updateLogin(false), runs the deal button's command and empties Form2's form stack.
 */
package game.org;

import app.command.Command2;
import net.valsarex.HttpRequestQueue;
import app.text.Form2;
import game.blackjack.BlackjackGame;

public final class ReturnToLobbyAction implements Command2 {

    public final void execute() {
        BlackjackGame.currentScreen = BlackjackGame.mainMenu;
        BlackjackGame.backButton.visible = false;
        BlackjackGame.mainMenu.refresh();
        HttpRequestQueue.offline = false;
        BlackjackGame.updateLogin(false);
        BlackjackGame.dealButton.command.execute();
        Form2.formStack.removeAllElements();
    }
}
