/*
 * Switches the canvas to the loading screen and has LoadingScreen request the methods list.
 */
package game.org;

import app.text.MainCanvas;
import app.command.Command2;
import game.blackjack.LoadingScreen;

public final class MenuCommand implements Command2
{
	public final void execute()
	{
		MainCanvas.setScreen(GameState2.stateStart);
		LoadingScreen.requestMethods();
	}
}
