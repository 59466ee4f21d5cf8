package game.blackjack;

import app.command.Command2;

import app.text.MainCanvas;

import game.org.GameState;

final class OpenHelpAction implements Command2 {
   public final void execute() {
      // Loads the resource named by lastRow; the returned image is not kept here.
      MainCanvas.loadImage(GameState.lastRow);
   }
}
