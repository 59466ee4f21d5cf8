/*
 * Flips the vibrate row text; any value other than "0N" becomes "0N".
 */
package game.blackjack;

import app.command.Command2;

final class ToggleSoundAction implements Command2 {
   public final void execute() {
      if (BlackjackGame.vibrateToggle.sideText.equals("0N")) {
         BlackjackGame.vibrateToggle.sideText = "0FF";
      } else {
         BlackjackGame.vibrateToggle.sideText = "0N";
      }

   }
}
