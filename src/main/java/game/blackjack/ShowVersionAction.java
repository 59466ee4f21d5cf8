/*
 * Shows the MIDlet version with a build suffix, the server URL and an optional DRID line. When the
 * version string is not eight characters long, it shows an error message instead.
 */
package game.blackjack;

import app.command.Command2;

import app.text.MainCanvas;

import game.org.GameState;

final class ShowVersionAction implements Command2 {
   public final void execute() {
      String gameVersion = MainCanvas.getAppPropertyOr("MIDlet-Version", "0");
      String drid = MainCanvas.getAppPropertyOr("DRID", "");
      // expects a version of the form "NN.NN.NN"
      if (gameVersion.length() == 8) {
         // parseInt drops leading zeros, so "01.02.03" is shown as 1.2.3.
         int majorVersion = Integer.parseInt(gameVersion.substring(0, 2));
         int minorVersion = Integer.parseInt(gameVersion.substring(3, 5));
         int patchVersion = Integer.parseInt(gameVersion.substring(6, 8));
         String suffix = "";
         // The checks run in order, so a status text holding both development and staging gets "
         // D".
         if (GameState.statusText.indexOf("development") > -1) {
            suffix = " D";
         } else if (GameState.statusText.indexOf("staging") > -1) {
            suffix = " S";
         } else if (GameState.statusText.indexOf("preview") > -1) {
            suffix = " P";
         }

         GameState.showMessage(GameState.buttonTexts[73].toUpperCase(), "\nVersion: " + majorVersion + "." + minorVersion + "." + patchVersion + suffix + "\nPDGID: " + GameState.serverUrl + (drid.equals("") ? "" : "\nDRID: " + drid), false);
      } else {
         GameState.showMessage(GameState.buttonTexts[73].toUpperCase(), "It's impossible to determine your game version.", true);
      }

      // Runs after either message.
      BlackjackGame.currentScreen.handleEvent(null);
   }
}
