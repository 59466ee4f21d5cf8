/*
 * Moves the bet list focus one row down when screen focus is 2, otherwise one row up, within rows
 * 1 to size - 1. It then copies the focused row's text as the new bet; at either limit it returns
 * without redrawing.
 */
package game.blackjack;

import app.command.Command2;

import app.text.BitmapFont;
import app.text.ListRow;

import game.org.GameState2;

final class BetAdjustAction implements Command2 {
   public final void execute() {
      BlackjackTable.refreshSelection();
      if (2 == BlackjackTable.screen.focus) {
         if (GameState2.table.focus >= GameState2.table.size - 1) {
            return;
         }

         GameState2.table.moveFocus(1);
      } else {
         if (GameState2.table.focus <= 1) {
            return;
         }

         GameState2.table.moveFocus(-1);
      }

      GameState2.table.scrollToFocus();
      GameState2.betSprite.sideText = ((ListRow)GameState2.table.items[GameState2.table.focus]).sideText;
      // The row text is parsed to cents, so the sprite label and betAmount stay in step.
      BlackjackTable.betAmount = BitmapFont.parseCents(GameState2.betSprite.sideText);
      BlackjackTable.redrawTable();
   }
}
