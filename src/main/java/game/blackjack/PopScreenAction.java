/*
 * Runs the deal button's command, then drops the top entry of the form stack.
 */
package game.blackjack;

import app.command.Command2;

import app.text.Form2;

public final class PopScreenAction implements Command2 {
    public final void execute() {
        BlackjackGame.dealButton.command.execute();
        Form2.formStack.pop();
    }
}
