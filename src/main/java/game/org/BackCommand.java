/*
 * Goes back one screen. With an empty form stack it shows the main menu; otherwise it pops the top
 * form and makes it current, unless that form is emptyScreen, which leads to the main menu.
 */
package game.org;

import app.text.Form2;
import app.text.MainCanvas;
import app.command.Command2;
import game.blackjack.BlackjackGame;

final class BackCommand implements Command2
{
	public final void execute()
	{
		if (Form2.formStack.size() == 0)
		{
			BlackjackGame.currentScreen = BlackjackGame.mainMenu;
		}
		else
		{
			Form2 oldCurrent = (Form2) Form2.formStack.pop();
			// Popping emptyScreen also restores the canvas screen saved in returnScreen.
			if (oldCurrent == BlackjackGame.emptyScreen)
			{
				MainCanvas.setScreen(GameState.returnScreen);
				BlackjackGame.currentScreen = BlackjackGame.mainMenu;
			}
			else
			{
				BlackjackGame.currentScreen = oldCurrent;
			}
		}

		// onShow is called here only when bbDevice is set and there is no pointer.
		if (MainCanvas.bbDevice && !MainCanvas.hasPointer)
			BlackjackGame.currentScreen.onShow();
	}
}
