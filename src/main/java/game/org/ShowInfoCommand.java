/*
 * Shows the first two entries of GameState2.helpPages at index, or null texts when index is -1,
 * then passes a null event to the current screen.
 */
package game.org;

import app.command.Command2;
import game.blackjack.BlackjackGame;

final class ShowInfoCommand implements Command2
{
	private int index = -1;
	
	public ShowInfoCommand(int index)
	{
		this.index = index;
	}

	public final void execute()
	{
		if (index != -1)
			GameState.showMessage(GameState2.helpPages[index][0], GameState2.helpPages[index][1], false);
		else
			GameState.showMessage(null, null, false);
		BlackjackGame.currentScreen.handleEvent(null);
	}
}
