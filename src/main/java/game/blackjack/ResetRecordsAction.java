/*
 * Deletes the application's record stores, then fetches a download either through the browser or
 * over WAP, chosen by the PlatformRequest property.
 */
package game.blackjack;

import app.command.Command2;

import app.text.MainCanvas;

import game.BrowserLauncher;
import game.org.GameState;
import game.org.GameState2;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class ResetRecordsAction implements Command2 {
   public final void execute() {
      // delete every record store of the application
      try {
         String[] list;
         // listRecordStores returns null when no stores exist. A RecordStoreException ends the
         // loop and is ignored, so any later stores stay.
         if ((list = RecordStore.listRecordStores()) != null) {
            for(int i = 0; i < list.length; ++i) {
               RecordStore.deleteRecordStore(list[i]);
            }
         }
      } catch (RecordStoreException e) {
      }

      // A missing property counts as "1", so the browser path is the default.
      if (MainCanvas.getAppPropertyOr("PlatformRequest", "1").equals("1")) {
         BrowserLauncher.openUrl(GameState.statusText + GameState.pendingMessage + "?PDID=" + GameState.reservedTextA + "&GID=" + GameState.reservedTextB + "&v=" + GameState.currentText + "&bTag=" + GameState.sessionToken);
      } else {
         LoadingScreen.wapDownload = true;
         MainCanvas.setScreen(GameState2.stateStart);
         LoadingScreen.requestDownloadByWap(GameState.reservedTextB);
      }

   }
}
