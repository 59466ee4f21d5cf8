/*
 * Drives a two-level game catalogue. From the main menu it first checks readiness and login, then
 * builds once, in static fields, a main list with one row per item name and one sublist per item.
 * Picking a main row opens its sublist. Picking a sublist row either shows a download prompt or
 * requests a WAP download, depending on the PlatformRequest property. Every row's command is the
 * instance that built the lists, so execute tells the steps apart by which screen is current, and
 * a run from any other screen opens the focused game's page in the browser.
 */
package game.action;

import app.command.Command2;
import app.text.Event;
import app.text.Form2;
import app.text.Sprite;
import app.text.ListRow;
import app.text.MainCanvas;
import app.text.TextSprite;
import game.BrowserLauncher;
import game.GameSettings;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.GameState;
import game.org.GameState2;
import game.org.StripedPanel;

public final class GameListAction implements Command2 {
  /**
   * Static and built only while mainList is null, so later instances reuse the first build.
   */
  private static Form2 mainList = null, subLists[] = null;
  private static Object[] mainItems;
  private static Object[][] subItems;
  /**
   * Read when each instance is made; "1" selects the prompt path and any other value selects the
   * WAP request.
   */
  private String platformFlag =
      MainCanvas.getAppPropertyOr("PlatformRequest", "1");

  public final void execute() {
    if (BlackjackGame.currentScreen == BlackjackGame.mainMenu) {
      if ((!BlackjackGame.isReady) && (!GameState.isDemoMode)) {
        MainCanvas.setScreen(GameState2.stateStart);
        LoadingScreen.requestSettings();
        return;
      } else if (!GameState.isSoundOn) {
        BlackjackGame.updateButtons();
        ScreenManager.show(BlackjackGame.loginMenu);
        return;
      } else {
        if (mainList == null) {
          TextSprite title = new TextSprite(GameState.uiLabels[24],
              GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT);
          title.anchor = 17;
          // Four slots per item plus a title and a footer: the row, Integer 1, an optional
          // subtitle and Integer 7. For example, 3 items give 1 + 12 + 1 = 14 slots.
          mainItems = new Object[1 + (LoadingScreen.itemNames.length << 2) + 1];
          mainList = new Form2(mainItems.length);
          mainItems[0] = title;
          Integer showit = new Integer(1),
          noit = new Integer(7);
          for (int i = 0; i < LoadingScreen.itemNames.length; i++) {
            Sprite menuItem = new ListRow(
                LoadingScreen.itemNames[i] + " (" +
                LoadingScreen.subCounts[i] + ")", -1, null);
            menuItem.visible = true;
            menuItem.command = this;
            mainItems[1 + (i << 2)] = menuItem;
            // With an empty title, slots 2 and 3 for this item stay null.
            if (LoadingScreen.itemTitles[i].length() > 0) {
              mainItems[2 + (i << 2)] = showit;
              TextSprite newTitle = new TextSprite(LoadingScreen.itemTitles[i],
                  GameSettings.cardSpacingY, 11);
              mainItems[3 + (i << 2)] = newTitle;
            }
            mainItems[4 + (i << 2)] = noit;
          }
          StripedPanel grs=new StripedPanel(2);
          grs.anchor=17;
          grs.height=ListRow.defaultHeight;
          mainItems[mainItems.length - 1] = grs;
          int[] keyActions = new int[]{22, 71};
          mainList.setItems(mainItems, 0, keyActions, 5);
          mainList.measure();
          mainList.measure();
          mainList.arrange();
          mainList.setMargins(22, 5);
          // One sublist per item name, filled with the same four-slot layout as the main list.
          subLists = new Form2[LoadingScreen.itemNames.length];
          subItems = new Object[LoadingScreen.itemNames.length][];
          for (int i = 0; i < LoadingScreen.itemNames.length; i++) {
            subItems[i] = new Object[1 + (LoadingScreen.subNames[i].length << 2) + 1];
            subLists[i] = new Form2(subItems[i].length);
            TextSprite subTitle = new TextSprite(LoadingScreen.itemNames[i],
              GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT);
            subTitle.anchor = 17;
            subItems[i][0] = subTitle;
            for (int j = 0; j < LoadingScreen.subNames[i].length; j++) {
              Sprite menuItem = new ListRow(LoadingScreen.subNames[i][j], -1,
                  null);
              menuItem.visible = true;
              menuItem.command = this;
              subItems[i][1 + (j << 2)] = menuItem;
              // The test looks at the whole extras array of item i, so when subExtras[i] is
              // non-empty it needs an entry for every sub name j.
              if (LoadingScreen.subExtras[i].length > 0) {
                subItems[i][2 + (j << 2)] = showit;
                TextSprite newTitle = new TextSprite(LoadingScreen.subExtras[i][j],
                    GameSettings.cardSpacingY, 11);
                subItems[i][3 + (j << 2)] = newTitle;
              }
              subItems[i][4 + (j << 2)] = noit;
            }
            // The same footer panel object ends the main list and every sublist.
            subItems[i][subItems[i].length - 1] = grs;
            int[] keyActions0 = new int[]{22, 71};
            subLists[i].setItems(subItems[i], 0, keyActions0, 5);
            subLists[i].measure();
            subLists[i].measure();
            subLists[i].arrange();
            subLists[i].setMargins(22, 5);
          }
        }
      }
      ScreenManager.show(mainList);
      return;
    }
    if (BlackjackGame.currentScreen == mainList) {
      // The row index counts only ListRow items, so titles and Integer markers do not shift which
      // sublist opens.
      ScreenManager.show(subLists[focusedRowIndex(mainList)]);
      return;
    }
    int index = 0;
    if (((index = subListIndex()) != -1)
        && (BlackjackGame.currentScreen == subLists[index])) { //position on sublist
      // The prompt gets this same command as its event, so a later run from a screen that is
      // neither list falls through to the browser branch.
      if (platformFlag.equals("1")) {
        GameState.showMessage(GameState.uiLabels[24],
                              "Press OK to start downloading. The game will close and the installation process will begin automatically.",false);
        BlackjackGame.currentScreen.handleEvent(new Event(2,this));
      } else {
        int i = focusedRowIndex(subLists[index]);
        LoadingScreen.wapDownload=false;
        MainCanvas.setScreen(GameState2.stateStart);
        // Sends the value stored for the focused row of the sublist being shown.
        LoadingScreen.requestDownloadByWap(LoadingScreen.subValues[index][i]);
      }
      return;
    }
    //download confirmed: open the page of the focused game
    BrowserLauncher.openUrl(
        (((index = focusedRowIndex(subLists[mainRowIndex()])) < 0) ? "" :
            GameState.statusText + GameState.pendingMessage+"?PDID="+
            GameState.reservedTextA + "&GID=" +
            LoadingScreen.subValues[mainRowIndex()][index] + "&v=" +
            GameState.currentText +"&bTag="+ GameState.sessionToken));
  }

  /**
   * Counts ListRow items up to and including the focus, giving -1 when none is reached. For
   * example, items [title, row, 1, text, 7, row] with focus 5 give 1.
   */
  private static int focusedRowIndex(Form2 listForm) { //index of the focused row among the list rows
    int i = -1;
    for (int j = 0; j <= listForm.focus; j++) {
      if (listForm.items[j] instanceof ListRow)
        i++;
    }
    return i;
  }

  /**
   * Returns -1 when no sublist is the current screen.
   */
  private static int subListIndex() { //index of the sublist being shown
    for (int i = 0; i < subLists.length; i++) {
      if (BlackjackGame.currentScreen == subLists[i])
        return i;
    }
    return -1;
  }

  /**
   * Same count as focusedRowIndex but on mainList; the browser branch relies on the main list
   * focus still being on the item whose sublist was used.
   */
  private static int mainRowIndex() { //focused row index on the main list
    int i = -1;
    for (int j = 0; j <= mainList.focus; j++) {
      if (mainList.items[j] instanceof ListRow)
        i++;
    }
    return i;
  }

}//end class
