/*
 * One class serves three invite steps, chosen by the mode given to the constructor. Mode 0 opens
 * the invite form with the country code filled in, or else falls back to a settings request, the
 * login menu or a texts request. Mode 1 collects the trimmed text of the form's first two text
 * fields into shared storage and shows the preview only when both are filled. Mode 2 sends the
 * stored pair, so it depends on mode 1 having filled fieldValues first.
 */
package game.action;

import app.command.Command2;
import app.text.MainCanvas;
import app.text.TextField2;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.GameState;
import game.org.GameState2;

public final class ButtonStyle implements Command2 {

  private int mode = 0;
  private static Command2 infoMenuAction;
  private static Command2 aboutMenuAction;
  /**
   * Static, so every instance shares it: mode 1 writes it and mode 2 reads it.
   */
  private static String[] fieldValues = {"",""};

  public ButtonStyle(int md) {
    mode = md;
    // Built anew by each constructor, so inviteScreen and invitePreview must exist before any instance is
    // created.
    infoMenuAction=new ScreenManager(BlackjackGame.inviteScreen);
    aboutMenuAction=new ScreenManager(BlackjackGame.invitePreview);
    }

  public final void execute() {
    switch (mode) {
      case 0: {
              // An empty invite form skips the prefill and goes straight to the readiness checks
              // below.
              if (BlackjackGame.inviteScreen.size > 0) {
        BlackjackGame.inviteScreen.arrange();
        BlackjackGame.inviteScreen.clearFocus();
        BlackjackGame.inviteScreen.scrollToFocus();
        TextField2 temp=(TextField2) (BlackjackGame.inviteScreen.items[BlackjackGame.inviteScreen.focus]);
        // The focused field starts as "+" and each country code char is then inserted in turn, so
        // a code of "44" gives "+44".
        temp.setText("+",3);
        int len=GameState.countryCode.length();
        for (int i=0;i<len;i++) temp.insertChar(GameState.countryCode.charAt(i) );
        infoMenuAction.execute();
        return;
      }
      if ((!BlackjackGame.isReady) && (!GameState.isDemoMode)) {
        MainCanvas.setScreen(GameState2.stateStart);
        LoadingScreen.requestSettings();
        return;
      }
      if  (!GameState.isSoundOn) {
        BlackjackGame.updateButtons();
        ScreenManager.show(BlackjackGame.loginMenu);
        return;
      }
      MainCanvas.setScreen(GameState2.stateStart);
      LoadingScreen.requestTexts();
      return; }
      case 1:   {
        // Cleared first so a slot that no text field fills in this pass stays empty and fails the
        // check below.
        for (int i=0;i<fieldValues.length;i++) fieldValues[i]="";
        for (int i=0,idx=0;i<BlackjackGame.inviteScreen.size && idx<fieldValues.length;i++)
        {
          if (!(BlackjackGame.inviteScreen.items[i] instanceof TextField2)) continue;
          fieldValues[idx++]+= ((TextField2) BlackjackGame.inviteScreen.items[i]).getText().trim();
        }
        for (int i=0;i<fieldValues.length;i++) if (fieldValues[i].length()==0)
        {
          GameState.showMessage(GameState.uiLabels[7],
           "Some fields are incomplete.",true);
           BlackjackGame.currentScreen.handleEvent(null);
          return;
        }
        aboutMenuAction.execute();
        return;
      }
      case 2:   {
        MainCanvas.setScreen(GameState2.stateStart);
        LoadingScreen.sendMessage(fieldValues[0],fieldValues[1]);
	    } //end send
    } //end switch
  }//end method

}//end class
