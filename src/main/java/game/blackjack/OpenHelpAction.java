package game.blackjack;

import app.command.Command2;

import app.text.MainCanvas;

import game.org.GameState2;

final class OpenHelpAction implements Command2 {
   public final void execute() {
      // Enters the table screen (Game Tour or Resume Game).
      MainCanvas.setScreen(GameState2.stateGame);
   }
}
