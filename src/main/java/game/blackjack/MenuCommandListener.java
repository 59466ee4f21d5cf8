/*
 * Quits the application when an EXIT-type command is chosen; every other command type is ignored,
 * whichever displayable sent it.
 */
package game.blackjack;

import app.text.MainCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class MenuCommandListener implements CommandListener {
   public final void commandAction(Command command, Displayable displayable) {
      if (command.getCommandType() == Command.EXIT) {
         MainCanvas.quit();
      }

   }
}
