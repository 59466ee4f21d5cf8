/*
 * Saves three one-byte records, for vibrate, sound and registration, each as '1' or '0', and then
 * quits the app.
 */
package game.action;

import app.command.Command2;
import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.org.GameState;
import game.org.SP_MIDlet;

public final class SaveSettingsAction implements Command2 {

  public final void execute() {
      //save settings and quit
      SP_MIDlet.appStarted=false;
      byte[] data=new byte[1];
      // A missing toggle counts as on, and so does one whose side text is the "0N" literal itself;
      // any other state writes '0'.
      if (((BlackjackGame.vibrateToggle!=null) && (BlackjackGame.vibrateToggle.sideText=="0N")) ||
        (BlackjackGame.vibrateToggle==null)) data[0]=(byte)'1';
      else
        data[0]=(byte)'0';
      SP_MIDlet.writeRecord("isVibrate",data);
      if (((BlackjackGame.soundToggle!=null) && (BlackjackGame.soundToggle.sideText=="0N")) ||
        (BlackjackGame.soundToggle==null)) data[0]=(byte)'1';
      else
        data[0]=(byte)'0';
      SP_MIDlet.writeRecord("isSound",data);
      // Any nonzero coinCount, negative included, is saved as registered.
      if (GameState.coinCount!= 0) data[0]=(byte)'1';
      else data[0]=(byte)'0';
      SP_MIDlet.writeRecord("isRegged",data);
      MainCanvas.quit();
  }

}//end class
