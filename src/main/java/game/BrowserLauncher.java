/*
 * Hands a URL to the device platform and exits the application; if the request fails, it shows an
 * error message and passes a null event to the current screen instead.
 */
package game;

import app.text.MainCanvas;

import game.blackjack.BlackjackGame;
import game.org.GameState;

public final class BrowserLauncher {
    public static final void openUrl(String url) {
        try {
            MainCanvas.midlet.platformRequest(url);
            MainCanvas.quit();
            return;
        } catch (Exception e) {
            GameState.showMessage(GameState.uiLabels[37], "An error has occurred while accessing the browser. Press Back to try again or call support.", true);
            BlackjackGame.currentScreen.handleEvent(null);
            return;
        }
    }
}
