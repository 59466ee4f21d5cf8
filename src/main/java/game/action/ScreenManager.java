/*
 * Moves between forms. execute applies the gates for the target screen and then calls show. show
 * pushes the current form on the shared history stack, except when the target is the main menu,
 * makes the target current and reactivates the info screen. Leaving the main menu resets deposit
 * paging and runs readiness checks. Going to the game screen clears the password field, and the
 * support menu needs settings and login first.
 */
package game.action;

import app.command.Command2;
import app.text.Event;
import app.text.Form2;
import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.blackjack.PopScreenAction;
import game.org.DepositScreens;
import game.org.GameState;
import game.org.GameState2;
import net.valsarex.HttpRequestQueue;

public final class ScreenManager implements Command2 {

  private Form2 screen;

  public ScreenManager(Form2 scr) {
    screen = scr;
  }

  public final void execute() {
    // The menu lock is on only while the main menu is the target.
    if (screen == BlackjackGame.mainMenu)
      BlackjackGame.isMenuLocked = true;
    else
      BlackjackGame.isMenuLocked = false;
    if ((BlackjackGame.currentScreen == BlackjackGame.mainMenu) &&
        (screen != BlackjackGame.tableMenu)) {
      // A deposit screen target restarts paging at page 0.
      for (int i = 0; i < DepositScreens.screens.length; i++) {
        if (screen == DepositScreens.screens[i]) {
          DepositScreens.currentPage = 0;
          DepositScreens.showPage();
          break;
        }
      }
      if ((BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] ==
          BlackjackGame.dealButton) || (BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] ==
          BlackjackGame.homeButton)) {
        // A pending card requirement is shown once and then cleared; the history entry is popped
        // and the message gets a PopScreenAction.
        if (GameState.isCardRequired) {
          GameState.isCardRequired = false;
          GameState.showMessage(GameState.uiLabels[65], GameState.emptyNotice,
                                false);
          Form2.formStack.pop();
          BlackjackGame.currentScreen.setBackAction(null);
          BlackjackGame.currentScreen.handleEvent(
              new Event(2, new PopScreenAction()));
          return;
        }
        if ((!BlackjackGame.isReady) && (!GameState.isDemoMode)) {
          MainCanvas.setScreen(GameState2.stateStart);
          LoadingScreen.requestSettings();
          return;
        } else if (!GameState.isSoundOn) {
          BlackjackGame.updateButtons();
          show(BlackjackGame.loginMenu);
          return;
        }
      }
      // From the main menu, the options menu is shown at once, skipping the game and support
      // checks below.
      if (screen == BlackjackGame.optionsMenu) {
        show(screen);
        return;
      }
    }
    if (screen == BlackjackGame.gameScreen) {
      HttpRequestQueue.offline = false;
      GameState.passwordField.clear();
      GameState.passwordField.text.delete(0, GameState.passwordField.text.length());
      // A non-empty name field moves the game screen's selection to item 2.
      if ((GameState.nameField != null) &&
          (!GameState.nameField.text.toString().equals("")))
        BlackjackGame.gameScreen.select(2);
      if (!GameState.isSoundOn) {
        if (BlackjackGame.currentScreen == BlackjackGame.loginMenu) {
          // Records whether the login button (not yet registered) or another row (already
          // registered) was chosen.
          if (BlackjackGame.loginMenu.items[BlackjackGame.loginMenu.focus] == BlackjackGame.loginButton)
            GameState.isAlreadyRegistered = false;
          else
            GameState.isAlreadyRegistered = true;
          BlackjackGame.updateButtons();
        }
      }
    } else if (screen == BlackjackGame.supportMenu) {
      if ((!BlackjackGame.isReady) && (!GameState.isDemoMode)) {
        MainCanvas.setScreen(GameState2.stateStart);
        LoadingScreen.requestSettings();
        return;
      } else if (!GameState.isSoundOn) {
        BlackjackGame.updateButtons();
        show(BlackjackGame.loginMenu);
        return;
      }
    }
    show(screen);
  }

  public static final void show(Form2 scr) {
    // Going to the main menu pushes nothing; any other target pushes the current form, even when
    // it is the target itself.
    if (scr != BlackjackGame.mainMenu)
      Form2.formStack.push(BlackjackGame.currentScreen);
    BlackjackGame.currentScreen = scr;
    MainCanvas.screens[GameState2.stateInfo].activate();
    // onShow is called here only on bbDevice without a pointer.
    if (MainCanvas.bbDevice && !MainCanvas.hasPointer) BlackjackGame.currentScreen.onShow();
  }

}//end class
