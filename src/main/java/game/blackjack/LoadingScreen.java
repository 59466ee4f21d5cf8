/*
 * Shows the startup splash and the wait screens, and also acts as the response handler for every
 * server request the game sends. The constructor reads stored records and sizes the layout from
 * the screen. paint() then runs a timed sequence of steps that sends the settings request and
 * builds the game screen through initGame(). Later phases draw a wait screen chosen by the static
 * phase field. The static request methods build tilde-separated queries and enqueue them on
 * HttpRequestQueue with MainCanvas.screens[GameState2.stateStart] as callback. onResponse() reads
 * the first token of each reply and dispatches on it, filling GameState and DepositScreens and
 * moving to the next screen. Long queries go through sendRequest(), which splits them into
 * numbered parts; each later part is sent when a partedrequest-ok reply arrives.
 */
package game.blackjack;

import game.GameSettings;
import game.action.PasswordFormAction;
import game.action.SaveSettingsAction;
import game.action.ShowMessageAction;
import game.action.ContinueGameAction;
import game.action.ScreenManager;
import game.org.DepositScreens;
import game.org.GameState;
import game.org.GameState2;
import game.org.ScrollingBackground;
import game.org.SP_MIDlet;
import game.org.UrlFetcher;
import net.valsarex.HttpRequestQueue;
import net.valsarex.ResponseCallback;
import app.net.ResponseParser;
import net.valsarex.StringDecoder;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import app.text.BitmapFont;
import app.text.Event;
import app.text.Form2;
import app.text.GameScreen;
import app.text.MainCanvas;

/**
 * Nearly all state is static, so the screen instance and the static request helpers share it.
 * Requests pass the object held in MainCanvas.screens[GameState2.stateStart] as callback, which
 * need not be the instance that is painting.
 */
public final class LoadingScreen extends GameScreen implements ResponseCallback {
   /**
    * 0 runs the timed startup splash in paint(); 1, 2 and 3 pick which label array the wait screen
    * draws. Most request methods set 3, and the purchase and withdraw requests set 2.
    */
   private static int phase;
   /**
    * Filled by the settings-ok branch of onResponse. Index i of itemNames, itemTitles, subCounts
    * and the three sub arrays describes the same item, and subNames[i] holds subCounts[i] entries.
    */
   public static String[] itemNames;
   public static String[] itemTitles;
   public static String[][] subNames;
   public static String[][] subValues;
   public static String[][] subExtras;
   public static int[] subCounts;
   /**
    * Set to true after a successful login or charge reply; nothing in this class sets it back to
    * false.
    */
   public static boolean loggedIn = false;
   private static ScrollingBackground renderer;
   private static int progressIndex = -1;
   /**
    * Chooses the title of the downloadbywap-ok message, and whether showError() attaches a back
    * action.
    */
   public static boolean wapDownload = false;
   private static Image backgroundImage = null;
   private static Image logoImage = null;
   /**
    * Fill colours for the logo block and the band below it, used only when no background image
    * loaded.
    */
   private static int logoColor = 2910125;
   private static int bandColor = 2910125;
   /**
    * All vertical positions are percentages of BitmapFont.defaultSpacing. paint() clips to
    * fontIndex by defaultSpacing, so these two values serve as the screen width and height.
    */
   private static int logoHeight;
   private static int bandHeight;
   private static int titleY;
   private static int barY;
   private static int statusY;
   private static int subStatusY;
   private static int loadingTextY;
   private static int bottomY;
   private static int logoY;
   private static String loadingText = null;
   /**
    * Every array assigned to statusTexts needs two entries, because paint() reads index 1. The
    * one-entry initial value is replaced in the constructor before the first paint.
    */
   private static final String[] connectingTexts = new String[]{"Establishing Secure", "Connection"};
   private static final String[] encryptingTexts = new String[]{"Encrypting Data", ""};
   public static String[] statusTexts = new String[]{"Please Wait"};
   /**
    * Milliseconds that splash steps 0, 1 and 2 last. Step 1 is raised to 4000 when no settings
    * request is sent, and since the array is static the raised value carries over to later
    * instances.
    */
   private static final int[] stepDelays = new int[]{2000, 2000, 100};
   /**
    * Zero means the timer for the current step has not started yet.
    */
   private static long stepStartTime = 0L;
   private static int stepIndex = 0;
   /**
    * 0 means the game screen is not built, 1 means it is being built, and 2 means it is built.
    * initGame() puts it back to 0 on failure.
    */
   private static int setupState = 0;
   /**
    * True when /s_bg.r failed to load. paint() then draws the coloured logo and band blocks
    * instead of the image.
    */
   private static boolean useBackground;

   /**
    * Resets the splash state machine, so a new instance always starts at phase 0, step 0, with the
    * connecting texts.
    */
   public LoadingScreen() {
      phase = 0;
      setupState = 0;
      statusTexts = connectingTexts;
      // When columnCount is 2, a stored phone number is restored. Without one, and with the
      // IsTempMSISDN property set to "1", the game starts in demo mode.
      if (GameState.columnCount == 2) {
         String s_temp = MainCanvas.getAppPropertyOr("IsTempMSISDN", "0");
         boolean isTempMsisdn = s_temp.equals("1");
         byte[] phoneBytes;
         // The decoded PhoneNumber record goes into GameState.lastError, which requestSettings()
         // appends to the settings query. If decoding fails, the previous value is kept.
         if ((phoneBytes = SP_MIDlet.readRecord("PhoneNumber")) != null) {
            try {
               GameState.lastError = StringDecoder.decode(phoneBytes);
            } catch (Exception e) {
            }
         } else if (phoneBytes == null && isTempMsisdn) {
            // Demo mode also forces noticeForced to "0" later in the settings-ok handling.
            GameState.isDemoMode = true;
            GameState.isSoundOn = false;
         }
      }

      stepIndex = 0;
      backgroundImage = MainCanvas.loadImage("/s_bg.r");
      logoImage = MainCanvas.loadImage("/logo.r");
      // Splits the screen height 63/37 between logo block and band. For a height of 320:
      // logoHeight = 201, bandHeight = 119.
      logoHeight = BitmapFont.defaultSpacing * 63 / 100;
      bandHeight = BitmapFont.defaultSpacing - logoHeight;
      // Without a background image the title, bar and status lines sit lower: 70, 79, 86 and 93
      // percent, against 62, 69, 75 and 81 percent. At a height of 320, titleY is 224 in the first
      // case and 198 in the second.
      if (backgroundImage == null) {
         useBackground = true;
         titleY = BitmapFont.defaultSpacing * 70 / 100;
         barY = BitmapFont.defaultSpacing * 79 / 100;
         statusY = BitmapFont.defaultSpacing * 86 / 100;
         subStatusY = BitmapFont.defaultSpacing * 93 / 100;
      } else {
         useBackground = false;
         titleY = BitmapFont.defaultSpacing * 62 / 100;
         barY = BitmapFont.defaultSpacing * 69 / 100;
         statusY = BitmapFont.defaultSpacing * 75 / 100;
         subStatusY = BitmapFont.defaultSpacing * 81 / 100;
      }

      loadingText = "Loading Blackjack";
      stepStartTime = 0L;
      // Screen width selects the bar tile size and GameState.minItems, and the chain covers every
      // width. For example, a width of 176 gives padding 6 and minItems 3, and a width of 240
      // gives padding 8 and minItems 4.
      if (BitmapFont.fontIndex <= 140) {
         GameState.textPadding = 4;
         GameState.minItems = 1;
      } else if (BitmapFont.fontIndex > 140 && BitmapFont.fontIndex < 210) {
         GameState.textPadding = 6;
         GameState.minItems = 3;
      } else if (BitmapFont.fontIndex >= 210 && BitmapFont.fontIndex < 330) {
         GameState.textPadding = 8;
         GameState.minItems = 4;
      } else if (BitmapFont.fontIndex >= 330) {
         GameState.textPadding = 10;
         GameState.minItems = 5;
      }

      // The progress strip uses square tiles as large as textPadding and spans three quarters of
      // the screen width. applyLoadingStyle() later restyles it with the same geometry.
      renderer = new ScrollingBackground();
      renderer.color = 16777215;
      renderer.tileWidth = GameState.textPadding;
      renderer.tileSpacing = renderer.tileWidth;
      // dotImage may not be loaded. In that case the renderer is given null explicitly rather than
      // keeping an earlier image.
      if (GameState.dotImage != null) {
         renderer.setImage(GameState.dotImage);
      } else {
          renderer.setImage((Image) null);
      }

      renderer.height = renderer.tileWidth;
      renderer.width = BitmapFont.fontIndex * 3 / 4;
      renderer.anchor = 3;
      byte[] regged;
      // A stored isRegged record whose first byte is not '0' marks the device as registered
      // (coinCount 1). A missing record or '0' gives 0. The settings and login replies later move
      // coinCount to 2.
      if ((regged = SP_MIDlet.readRecord("isRegged")) != null && regged[0] != '0') {
         GameState.coinCount = 1;
      } else {
         GameState.coinCount = 0;
      }

      // Positions used only by the wait screen in phases 1 to 3: caption at 42 percent, progress
      // strip at 50 percent, label lines at 68 percent.
      loadingTextY = BitmapFont.defaultSpacing * 42 / 100;
      bottomY = BitmapFont.defaultSpacing * 50 / 100;
      logoY = BitmapFont.defaultSpacing * 68 / 100;
   }

   /**
    * The first call of a step starts the timer and returns false. Later calls return true once
    * more than stepDelays[stepIndex] ms have passed, clearing the timer so the next step starts
    * fresh. Because paint() calls this on every frame, each step lasts at least its delay.
    * Example: the timer starts at 1000 in step 0, and the first call after 3000 returns true.
    */
   private static boolean isStepDelayOver() {
      boolean my_value = false;
      if (stepStartTime > 0L) {
         if (System.currentTimeMillis() > stepStartTime + (long)stepDelays[stepIndex]) {
            stepStartTime = 0L;
            my_value = true;
         }
      } else {
         stepStartTime = System.currentTimeMillis();
      }
      return my_value;
   }

   /**
    * Drawing also advances the startup sequence, so the splash only progresses as often as the
    * screen is repainted.
    */
   public final void paint() {
      int y;
      BitmapFont.ready = true;
      // Clipping to the full screen undoes any smaller clip left by earlier drawing.
      BitmapFont.graphics.setClip(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
      if (phase == 0) {
         if (useBackground) {
            if (logoImage != null) {
               BitmapFont.graphics.setColor(logoColor);
               BitmapFont.graphics.fillRect(0, 0, BitmapFont.fontIndex, logoHeight);
               // The logo is centred inside the top block at half the screen width and half the
               // block height.
               BitmapFont.graphics.drawImage(logoImage, BitmapFont.fontIndex >> 1, logoHeight >> 1, 3);
            }

            BitmapFont.graphics.setColor(bandColor);
            BitmapFont.graphics.fillRect(0, logoHeight, BitmapFont.fontIndex, bandHeight);
            BitmapFont.graphics.setColor(2910125);
            // A one-pixel line along the top edge of the band.
            BitmapFont.graphics.fillRect(0, logoHeight, BitmapFont.fontIndex, 1);
         } else if (backgroundImage != null) {
            BitmapFont.graphics.drawImage(backgroundImage, 0, 0, 20);
         }

         BitmapFont.drawString(11, loadingText, BitmapFont.fontIndex >> 1, titleY, 3);
         // Step 0 waits, then sends the settings request or lengthens step 1. Step 1 only waits.
         // Step 2 builds the game once networkStatus is "NA".
         switch(stepIndex) {
         case 0:
            if (isStepDelayOver()) {
               // This is the same test requestSettings() uses to keep phase 0. isBusy records that
               // the fetch started from the splash, and settings-ok later refreshes the main menu
               // when isBusy is set.
               if (!BlackjackGame.isReady && (GameState.isRegistering || GameState.coinCount == 1)) {
                  BlackjackGame.isBusy = true;
                  requestSettings();
               } else {
                  // No settings request is needed, so the encrypting text stays up for 4000 ms
                  // instead of 2000.
                  stepDelays[1] = 4000;
               }

               statusTexts = encryptingTexts;
               stepIndex = 1;
            }
            break;
         case 1:
            if (isStepDelayOver()) {
               stepIndex = 2;
            }
            break;
         case 2:
            // In any other networkStatus, step 2 does nothing and the splash stays up until the
            // settings-ok reply switches screens.
            if (GameState.networkStatus.equals("NA")) {
               // initGame() returning 0 means construction failed and an error alert is up.
               // paint() returns before drawing the status text and bar.
               if (setupState == 0 && initGame() == 0) {
                  return;
               }

               // Game built and no settings request was made: go straight to the game screen. The
               // splash images are dropped and the bar is restyled for later wait phases.
               if (setupState == 2 && !BlackjackGame.isReady) {
                  BlackjackGame.updateButtons();
                  BlackjackGame.updateLogin(false);
                  BlackjackGame.mainMenu.refresh();
                  MainCanvas.setScreen(GameState2.stateInfo);
                  backgroundImage = null;
                  logoImage = null;
                  applyLoadingStyle();
               }
            }
         }

         // The second status line is drawn only when it is not empty, as with the encrypting
         // texts.
         BitmapFont.drawString(11, statusTexts[0], BitmapFont.fontIndex >> 1, statusY, 3);
         if (statusTexts[1].length() > 0) {
            BitmapFont.drawString(11, statusTexts[1], BitmapFont.fontIndex >> 1, subStatusY, 3);
         }

         // translate() adds to the current origin, so subtracting the current translation first
         // moves the origin to exactly (width/2, barY), whatever earlier drawing left behind.
         BitmapFont.graphics.translate((BitmapFont.fontIndex >> 1) - BitmapFont.graphics.getTranslateX(), barY - BitmapFont.graphics.getTranslateY());
         renderer.paint();
      } else {
         // Wait screen for phases 1 to 3. The green background is aligned to the bottom, leaving
         // colorPalette.length pixels free below it.
         if (GameState2.greenBackground != null) {
            y = BitmapFont.defaultSpacing - GameSettings.colorPalette.length - GameState2.greenBackground.getHeight();
            BitmapFont.graphics.drawImage(GameState2.greenBackground, 0, y, 20);
         } else {
            BitmapFont.graphics.setColor(GameState.backgroundColor);
            BitmapFont.graphics.fillRect(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
         }

         // A loading image as wide as the screen goes at the top left. A narrower one is aligned
         // to the right edge and to the bottom, above the same free strip.
         if (GameState.loadingImage != null) {
            y = GameState.loadingImage.getWidth();
            if (y == BitmapFont.fontIndex) {
               BitmapFont.graphics.drawImage(GameState.loadingImage, 0, 0, 20);
            } else {
               BitmapFont.graphics
                  .drawImage(
                     GameState.loadingImage,
                     BitmapFont.fontIndex - GameState.loadingImage.getWidth(),
                     BitmapFont.defaultSpacing - GameSettings.colorPalette.length - GameState.loadingImage.getHeight(),
                     20
                  );
            }
         }

         MainCanvas.drawSeparators();
         // The phase picks the lines: 1 uses casinoNames, 2 uses requestProcessing and 3 uses
         // requestSending. Phase 2 draws its caption in font 0 instead of font 11.
         switch(phase) {
         case 1:
            if (progressIndex > -1) {
                 BitmapFont.drawLabels(11, GameState.casinoNames, BitmapFont.fontIndex >> 1, logoY, 3, progressIndex);
            } else {
                 BitmapFont.drawLinesSpaced(11, GameState.casinoNames, BitmapFont.fontIndex >> 1, logoY, GameState.minItems, 3);
            }

            BitmapFont.drawString(11, "L O A D I N G", BitmapFont.fontIndex >> 1, loadingTextY, 3);
            break;
         case 2:
            if (progressIndex > -1) {
                 BitmapFont.drawLabels(11, GameState.requestProcessing, BitmapFont.fontIndex >> 1, logoY, 3, progressIndex);
            } else {
                 BitmapFont.drawLinesSpaced(11, GameState.requestProcessing, BitmapFont.fontIndex >> 1, logoY, GameState.minItems, 3);
            }

            BitmapFont.drawString(0, "PLEASE WAIT", BitmapFont.fontIndex >> 1, loadingTextY, 3);
            break;
         case 3:
            if (progressIndex > -1) {
                 BitmapFont.drawLabels(11, GameState.requestSending, BitmapFont.fontIndex >> 1, logoY, 3, progressIndex);
            } else {
                 BitmapFont.drawLinesSpaced(11, GameState.requestSending, BitmapFont.fontIndex >> 1, logoY, GameState.minItems, 3);
            }

            BitmapFont.drawString(11, "L O A D I N G", BitmapFont.fontIndex >> 1, loadingTextY, 3);
         }

         // The same absolute translation trick as in phase 0, this time placing the strip at
         // bottomY.
         BitmapFont.graphics.translate((BitmapFont.fontIndex >> 1) - BitmapFont.graphics.getTranslateX(), bottomY - BitmapFont.graphics.getTranslateY());
         renderer.paint();
      }
   }

   /**
    * Sent from the splash or when settings must be reloaded. With L = loginName, S = serverUrl, T
    * = currentText and P = lastError the query is "Lsettings.aspx?spin6~S~T~blackjack~P~". The
    * answer is settings-ok or settings-error.
    */
   public static void requestSettings() {
      if (!BlackjackGame.isReady && (GameState.isRegistering || GameState.coinCount == 1)) {
         // Called from the splash under this condition it keeps phase 0, so the splash stays up.
         // Otherwise phase 3 shows the wait screen.
         phase = 0;
      } else {
         phase = 3;
      }

      // Each request method clears offline first so the queue sends over the network.
      HttpRequestQueue.offline = false;

      try {
         // isHidden stays true until a settings-ok reply arrives. showError() uses it to choose a
         // connection-failure message.
         BlackjackGame.isHidden = true;
         String s_request = GameState.loginName + "settings.aspx" + "?" + "spin6~" + GameState.serverUrl + '~' + GameState.currentText + "~" + "blackjack" + "~" + GameState.lastError + "~";
         HttpRequestQueue.instance.enqueue(s_request, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
         // Set only after enqueue() returns. If enqueue() throws, isReady stays false and the
         // splash condition can send the request again.
         BlackjackGame.isReady = true;
      } catch (Exception e) {
      }
   }

   /**
    * Posts to the page named by cardExpiry, set from the third settings-ok field. Fields:
    * directwithdraw, the session token (emptyMessage, or empty), 0 and lastInput. It leaves phase
    * unchanged and bypasses sendRequest(), so it is never split.
    */
   public static void requestDirectWithdraw() {
      HttpRequestQueue.offline = false;
      // emptyMessage holds the token from the last settings-ok field and is cleared on
      // login-error, so null means there is no session yet.
      String token = GameState.emptyMessage == null ? "" : GameState.emptyMessage;

      StringBuffer requestBuf;
      (requestBuf = new StringBuffer(GameState.loginName)).append(GameState.cardExpiry);
      requestBuf.append("?spin6~");
      requestBuf.append(GameState.serverUrl + "~");
      requestBuf.append(GameState.currentText);
      requestBuf.append("~directwithdraw~");
      requestBuf.append(token + "~");
      requestBuf.append("0~");
      requestBuf.append(GameState.lastInput);

      try {
         HttpRequestQueue.instance.enqueue(requestBuf.toString(), (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * Posts to the page named by cardNumber, which settings-ok reads for unregistered devices. Form
    * data follows as numbered code/value pairs separated by tildes. The pairs go through
    * sendRequest() under the service name registration, so a long query is split into parts.
    */
   public static void requestRegistration() {
      HttpRequestQueue.offline = false;
      phase = 3;

      try {
         String s_request = GameState.loginName + GameState.cardNumber + "?" + "spin6~" + GameState.serverUrl + '~' + GameState.currentText + "~" + "registration" + "~";
         s_request = s_request + "9~";
         s_request = s_request + "2~" + GameState.lastInput + "~";
         // The method id is found by matching GameState.gameName in the menu loaded by
         // regsettings-ok, and falls back to "0".
         s_request = s_request + "3~" + getMethodId() + "~";
         s_request = s_request + "4~" + GameState.firstName + "~";
         s_request = s_request + "5~" + GameState.lastName + "~";
         // No tilde is appended here; the next line starts with one.
         s_request = s_request + "19~" + GameState.emailAddress;
         s_request = s_request + "~9~" + GameState.dayField.text.toString() + "~";
         s_request = s_request + "10~" + GameState.monthField.text.toString() + "~";
         s_request = s_request + "11~" + GameState.yearField.text.toString() + "~";
         s_request = s_request + "52~" + getBlackjackPrice();
         sendRequest(s_request, "registration", (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * The regsettings-ok reply fills menuLabels and menuCoords, which getMethodId() needs before
    * requestRegistration() can run.
    */
   public static void requestRegSettings() {
      HttpRequestQueue.offline = false;
      phase = 3;

      try {
         String s_request = GameState.loginName + GameState.cardNumber + "?" + "spin6~" + GameState.serverUrl + '~' + GameState.currentText + "~" + "regsettings";
         HttpRequestQueue.instance.enqueue(s_request, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * Posts to loginName + "blackjack.aspx" with lastInput and the session token. The reply is
    * login-ok or login-error.
    */
   public static void requestLogin() {
      HttpRequestQueue.offline = false;
      phase = 3;
      String s_request = GameState.loginName + "blackjack" + ".aspx?" + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~" + "login" + "~" + GameState.lastInput + '~' + (GameState.emptyMessage != null ? GameState.emptyMessage : "");

      try {
         HttpRequestQueue.instance.enqueue(s_request, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * listType goes last. The reply is cardlist-ok, withdrawlist-ok or cardlist-error, and the two
    * ok replies are handled together.
    */
   public static void requestCardList(int listType) {
      HttpRequestQueue.offline = false;
      phase = 3;
      String token;
      if ((token = GameState.emptyMessage) == null) {
         token = "";
      }

      String s_request = GameState.loginName + GameState.cardExpiry + "?" + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~cardlist~" + token + "~" + 0 + "~" + GameState.lastInput + '~' + listType + '~';

      try {
         sendRequest(s_request, "banking", (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * The methods-ok reply loads the payment option flags and arrays, then opens deposit page 1.
    */
   public static void requestMethods() {
      HttpRequestQueue.offline = false;
      phase = 3;
      String token;
      if ((token = GameState.emptyMessage) == null) {
         token = "";
      }

      String s_request = GameState.loginName + GameState.cardExpiry + "?" + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~methods~" + token + "~" + 0 + "~" + GameState.lastInput + '~';

      try {
         sendRequest(s_request, "banking", (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * Appends type, number, expiry, security code, holder name and issue number to the banking
    * query, each followed by a tilde. The result goes through sendRequest() under banking.
    */
   public static void requestAddCard(String cardNumber, String expiryDate, String securityCode, String cardType, String holderName, String issueNumber) {
      HttpRequestQueue.offline = false;
      phase = 3;
      String token;
      if ((token = GameState.emptyMessage) == null) {
         token = "";
      }

      StringBuffer requestBuf = new StringBuffer(
         GameState.loginName + GameState.cardExpiry + "?" + "spin6~" + GameState.serverUrl + '~' + GameState.currentText + "~addcard~" + token + "~" + 0 + '~' + GameState.lastInput + '~'
      );
      requestBuf.append(cardType);
      requestBuf.append('~');
      requestBuf.append(cardNumber);
      requestBuf.append('~');
      requestBuf.append(expiryDate);
      requestBuf.append('~');
      requestBuf.append(securityCode);
      requestBuf.append('~');
      requestBuf.append(holderName);
      requestBuf.append('~');
      requestBuf.append(issueNumber);
      requestBuf = new StringBuffer(
         GameState.loginName + GameState.cardExpiry + "?" + "spin6~" + GameState.serverUrl + '~' + GameState.currentText + "~addcard~" + token + "~" + 0 + '~' + GameState.lastInput + '~'
      );
      requestBuf.append(cardType);
      requestBuf.append('~');
      requestBuf.append(cardNumber);
      requestBuf.append('~');
      requestBuf.append(expiryDate);
      requestBuf.append('~');
      requestBuf.append(securityCode);
      requestBuf.append('~');
      requestBuf.append(holderName);
      requestBuf.append('~');
      requestBuf.append(issueNumber);
      requestBuf.append('~');
      String s_request = requestBuf.toString();

      try {
         sendRequest(s_request, "banking", (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * cardIndex selects the card id from GameState.formLabels, filled by cardlist-ok. The lookup
    * runs before the try, so an index outside that array throws to the caller. Phase 2 shows the
    * requestProcessing labels. Unlike requestPurchase(), no trailing tilde is added.
    */
   public static void requestPurchaseById(int cardIndex, String expiryDate, String securityCode, int amount, String pin, String currency, String promoCode) {
      HttpRequestQueue.offline = false;
      phase = 2;
      String token;
      if ((token = GameState.emptyMessage) == null) {
         token = "";
      }

      String s_request = GameState.loginName
         + GameState.cardExpiry
         + "?"
         + "spin6~"
         + GameState.serverUrl
         + "~"
         + GameState.currentText
         + "~purchase~"
         + token
         + "~"
         + 0
         + "~"
         + pin
         + '~'
         + GameState.formLabels[cardIndex]
         + "~"
         + expiryDate
         + "~"
         + securityCode
         + "~"
         + amount
         + "~"
         + currency
         + "~"
         + promoCode;

      try {
         sendRequest(s_request, "banking", (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * The same fields as requestPurchaseById(), with the card id passed directly and a trailing
    * tilde. The reply is handled with the withdraw replies in the purchase-ok branch.
    */
   public static void requestPurchase(String cardId, String expiryDate, String securityCode, int amount, String pin, String currency, String promoCode) {
      HttpRequestQueue.offline = false;
      phase = 2;
      String token;
      if ((token = GameState.emptyMessage) == null) {
         token = "";
      }

      String s_request = GameState.loginName
         + GameState.cardExpiry
         + "?"
         + "spin6~"
         + GameState.serverUrl
         + "~"
         + GameState.currentText
         + "~purchase~"
         + token
         + "~"
         + 0
         + "~"
         + pin
         + '~'
         + cardId
         + "~"
         + expiryDate
         + "~"
         + securityCode
         + "~"
         + amount
         + "~"
         + currency
         + "~"
         + promoCode
         + "~";

      try {
         sendRequest(s_request, "banking", (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * Builds the same action word and field order as requestPurchase() in a StringBuffer, with no
    * trailing tilde.
    */
   public static void requestWithdraw(String cardId, String expiryDate, String securityCode, int amount, String pin, String currency, String promoCode) {
      HttpRequestQueue.offline = false;
      phase = 2;
      String token;
      if ((token = GameState.emptyMessage) == null) {
         token = "";
      }

      StringBuffer requestBuf = new StringBuffer(
         GameState.loginName + GameState.cardExpiry + "?" + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~purchase~" + token + "~" + 0 + "~" + pin + '~'
      );
      requestBuf.append(cardId);
      requestBuf.append("~");
      requestBuf.append(expiryDate);
      requestBuf.append("~");
      requestBuf.append(securityCode);
      requestBuf.append("~");
      requestBuf.append(amount);
      requestBuf.append("~");
      requestBuf.append(currency);
      requestBuf.append("~");
      requestBuf.append(promoCode);
      String s_request = requestBuf.toString();

      try {
         sendRequest(s_request, "banking", (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * Posts the new PIN to changepin.aspx. On changepin-ok, onResponse copies PasswordFormAction's
    * password field into lastInput, so later requests send the new value.
    */
   public static void requestChangePin(String newPin) {
      HttpRequestQueue.offline = false;
      phase = 3;

      try {
         HttpRequestQueue.instance
            .enqueue(
               GameState.loginName + "changepin.aspx" + "?" + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~" + newPin + '~',
               (ResponseCallback)MainCanvas.screens[GameState2.stateStart]
            );
      } catch (Exception e) {
      }
   }

   /**
    * callType and the constant 11 are the last two fields of the callback.aspx query.
    */
   public static void requestCallback(int callType) {
      HttpRequestQueue.offline = false;
      phase = 3;

      try {
         HttpRequestQueue.instance
            .enqueue(
               GameState.loginName + "callback.aspx?" + "spin6~" + GameState.serverUrl + '~' + GameState.currentText + "~" + callType + '~' + 11,
               (ResponseCallback)MainCanvas.screens[GameState2.stateStart]
            );
      } catch (Exception e) {
      }
   }

   /**
    * Sends action 3 with name, phone, call time and gameName. It leaves phase unchanged and goes
    * through sendRequest() under callback, so it may be split.
    */
   public static void requestCallbackSend(String name, String phone, String callTime) {
      HttpRequestQueue.offline = false;
      String s_request = GameState.loginName + "callback.aspx?" + "spin6~" + GameState.serverUrl + '~' + GameState.currentText + "~3~" + name + "~" + phone + "~" + callTime + "~" + GameState.gameName;

      try {
         sendRequest(s_request, "callback", (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * Posts to the page named by cardHolder, the fourth settings-ok field. The text-ok reply fills
    * the invite texts.
    */
   public static void requestTexts() {
      HttpRequestQueue.offline = false;
      phase = 3;

      try {
         String s_request = GameState.loginName + GameState.cardHolder + '?' + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~texts";
         HttpRequestQueue.instance.enqueue(s_request, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * The reply is send-ok or send-error; on error, onResponse pops the top form before showing the
    * message.
    */
   public static void sendMessage(String recipient, String message) {
      HttpRequestQueue.offline = false;
      phase = 3;

      try {
         String s_request = GameState.loginName + GameState.cardHolder + '?' + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~send~" + recipient + '~' + message;
         HttpRequestQueue.instance.enqueue(s_request, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * Adds buildText, sessionToken and statusText to the downloadbywap.aspx query. Both reply types
    * show their message titled by wapDownload.
    */
   public static void requestDownloadByWap(String buildText) {
      HttpRequestQueue.offline = false;

      try {
         phase = 3;
         String s_request = GameState.loginName + "downloadbywap.aspx" + '?' + "spin6~" + GameState.serverUrl + '~' + GameState.currentText + "~" + buildText + '~' + GameState.sessionToken + "~" + GameState.statusText;
         HttpRequestQueue.instance.enqueue(s_request, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
      } catch (Exception e) {
      }
   }

   /**
    * Fetches an arbitrary URL outside the queue. UrlFetcher gets the same callback object as the
    * queued requests.
    */
   public static final void openPage(String url) {
      HttpRequestQueue.offline = false;
      phase = 3;
      new UrlFetcher(url, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
   }

   // Long requests are split into parts and sent one by one through prq.aspx
   private static void sendRequest(String fullQuery, String serviceUrl, ResponseCallback callback) {
      try {
         int queryPos;
         // Splitting only happens when the server enabled the limit and the query exceeds 118
         // characters.
         if (GameState.reqLengthLimit.equals("1") && fullQuery.length() > 118) {
            GameState.pendingAction = serviceUrl;
            // The payload is everything after currentText and the tilde that follows it. The page
            // prefix and service name are carried separately in each part.
            queryPos = fullQuery.indexOf(GameState.currentText);
            GameState.supportPhone = GameState.loginName + "prq.aspx" + "?" + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~";
            String straSplit = fullQuery.substring(queryPos + GameState.currentText.length() + 1, fullQuery.length());
            // Each packet must fit 118 characters, so the prefix, the service name and 6
            // characters for the part counters come off the budget. Example: prefix 60 and banking
            // (7) give partSize 45. A 100-character payload then gives 100/45+1 = 3 parts, cut at
            // 0-45, 45-90 and 90-100.
            int tempLen = GameState.pendingAction.length() + 6 + GameState.supportPhone.length();
            int partSize = 118 - tempLen;
            GameState.selectedIndex = straSplit.length() / partSize + 1;
            // These GameState fields are shared: onResponse reads them to send the remaining
            // parts, and a new long request overwrites them.
            GameState.menuItems = new String[GameState.selectedIndex];

            for(int i_temp = 0; i_temp < GameState.selectedIndex; i_temp++) {
               GameState.menuItems[i_temp] = straSplit.substring(
                  i_temp * partSize, i_temp == GameState.selectedIndex - 1 ? straSplit.length() : (i_temp + 1) * partSize
               );
               // Tildes inside a part become '^', so the part does not add fields to the packet's
               // own tilde-separated layout.
               GameState.menuItems[i_temp] = GameState.menuItems[i_temp].replace('~', '^');
            }

            // Packet layout is prefix, service, total part count, 1-based part number, then the
            // part. Parts after the first are sent one at a time from the partedrequest-ok branch
            // of onResponse.
            String firstPacket = GameState.supportPhone + GameState.pendingAction + "~" + GameState.selectedIndex + "~1~" + GameState.menuItems[0];

            try {
               HttpRequestQueue.instance.enqueue(firstPacket, callback);
            } catch (Exception e) {
            }
         } else {
            HttpRequestQueue.instance.enqueue(fullQuery, callback);
         }
      } catch (Exception e) {
      }
   }

   /**
    * The first token names the reply type and picks the branch. An exception anywhere in parsing,
    * including a missing or non-numeric token, ends in showError() with the generic errorNotice.
    * Branches that do not return finish with updateButtons().
    */
   public final void onResponse(String response) {
      try {
         ResponseParser parser = new ResponseParser(response);
         String requestBuf = parser.next();
         if (!"settings-ok".equals(requestBuf)) {
            if ("settings-error".equals(requestBuf)) {
               // settings-error carries a message and a contact text, passed to showError() in
               // that order.
               showError(parser.next(), parser.next());
               return;
            } else {
               int count;
               // Layout: a count and that many (code, label) pairs for getMethodId(); a count of
               // pairs that are skipped; one skipped token; a count of key/value pairs; then day,
               // month and year. A non-numeric count is read as 0, while a bad code inside a loop
               // falls to the outer catch.
               if ("regsettings-ok".equals(requestBuf)) {
                  try {
                     count = Integer.parseInt(parser.next());
                  } catch (NumberFormatException e) {
                     count = 0;
                  }

                  GameState.menuLabels = new String[count];
                  GameState.menuCoords = new int[count];

                  for(int i = 0; i < count; ++i) {
                     GameState.menuCoords[i] = Integer.parseInt(parser.next());
                     GameState.menuLabels[i] = parser.next();
                  }

                  try {
                     count = Integer.parseInt(parser.next());
                  } catch (NumberFormatException e) {
                     count = 0;
                  }

                  for(int i = 0; i < count; ++i) {
                     parser.next();
                     parser.next();
                  }

                  parser.next();

                  try {
                     count = Integer.parseInt(parser.next());
                  } catch (NumberFormatException e) {
                     count = 0;
                  }

                  GameState.keyValueTable = new String[count][2];

                  for(int i = 0; i < GameState.keyValueTable.length; ++i) {
                     GameState.keyValueTable[i][0] = parser.next();
                     GameState.keyValueTable[i][1] = parser.next();
                  }

                  GameState.currentDay = Integer.parseInt(parser.next());
                  GameState.currentMonth = Integer.parseInt(parser.next());
                  GameState.currentYear = Integer.parseInt(parser.next());
                  // Only after all fields are stored does the flow move past the registration step
                  // and show the game screen.
                  GameState.skipRegistrationStep();
                  MainCanvas.setScreen(GameState2.stateInfo);
               } else if ("regsettings-error".equals(requestBuf)) {
                  GameState.showMessageWithContact(GameState.uiLabels[50], parser.next(), true, parser.next());
                  BlackjackGame.currentScreen.handleEvent(null);
                  return;
               } else if ("registration-ok".equals(requestBuf)) {
                  GameState.isSoundOn = true;
                  GameState.coinCount = 2;
                  GameState.isCreditMode = false;
                  ResumeGameAction welcome = null;
                  if (Integer.parseInt(parser.next()) == 1) {
                     GameState.isBalanceHidden = true;
                     welcome = new ResumeGameAction();
                  }

                  GameState.showMessage(GameState.uiLabels[17], parser.next(), false);
                  BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
                  BlackjackGame.currentScreen.handleEvent(welcome != null ? new Event(2, welcome) : null);

                  // Cached forms and the registration key/value table are dropped, so a later
                  // registration starts from fresh data.
                  for(int j = 0; j < GameState.formCache.length; ++j) {
                     GameState.formCache[j] = null;
                  }

                  GameState.keyValueTable = null;
               } else if ("registration-error".equals(requestBuf)) {
                  GameState.showMessageWithContact(GameState.uiLabels[50], parser.next(), true, parser.next());
                  BlackjackGame.currentScreen.handleEvent(null);
                  return;
               } else if ("login-ok".equals(requestBuf)) {
                  GameState.purchaseMessage = "Press any key to continue\n";
                  GameState.isTournamentMode = false;
                  GameState.coinCount = 2;
                  GameState2.startingCredits = BitmapFont.formatCents(Long.parseLong(parser.next()));
                  if (GameState2.startingCredits.length() == 0) {
                     GameState2.startingCredits = "0";
                  }

                  GameState.isLoggedIn = true;
                  BlackjackGame.gameScreen.focus = 0;
                  BlackjackGame.currentScreen = BlackjackGame.mainMenu;
                  BlackjackGame.updateButtons();
                  int selected = BlackjackGame.mainMenu.focus;
                  if (!GameState.isSoundOn
                     && BlackjackGame.mainMenu.items[selected] != BlackjackGame.dealButton
                     && BlackjackGame.mainMenu.items[selected] != BlackjackGame.homeButton) {
                     GameState.isSoundOn = true;
                     loggedIn = true;
                     continueFlow();
                     if (!HttpRequestQueue.offline) {
                        GameState.lastTimestamp = System.currentTimeMillis();
                     }
                     return;
                  }

                  GameState.isSoundOn = true;
                  if (GameState.isVibrateOn) {
                     loggedIn = true;
                     MainCanvas.setScreen(GameState2.stateGame);
                     // Straight to the table the session is timed too.
                     if (!HttpRequestQueue.offline) {
                        GameState.lastTimestamp = System.currentTimeMillis();
                     }
                     return;
                  }

                  loggedIn = true;
                  ScreenManager.show(DepositScreens.screens[0]);
                  MainCanvas.setScreen(GameState2.stateInfo);
                  if (!HttpRequestQueue.offline) {
                     GameState.lastTimestamp = System.currentTimeMillis();
                  }
                  return;
               } else if ("login-error".equals(requestBuf)) {
                  // A failed login drops the session token and empties the password field with its
                  // cursor and scroll, so the user retypes it.
                  GameState.emptyMessage = null;
                  GameState.showMessageWithContact(GameState.uiLabels[8], parser.next(), true, parser.next());
                  BlackjackGame.currentScreen.handleEvent(null);
                  if (BlackjackGame.gameScreen != null) {
                     GameState.passwordField.pendingAdvance = false;
                     GameState.passwordField.text.delete(0, GameState.passwordField.text.length());
                     GameState.passwordField.cursorPos = 0;
                     GameState.passwordField.scrollOffset = 0;
                  }
                  return;
               } else if ("text-ok".equals(requestBuf)) {
                  GameState.inviteText = parser.next();
                  GameState.previewText = parser.next();
                  GameState.countryCode = parser.next();
                  GameState.buildInviteScreens();
                  MainCanvas.setScreen(GameState2.stateInfo);
               } else if ("text-error".equals(requestBuf)) {
                  GameState.showMessageWithContact(GameState.uiLabels[15], parser.next(), true, parser.next());
                  BlackjackGame.currentScreen.handleEvent(null);
               } else if ("send-ok".equals(requestBuf)) {
                  GameState.showMessage(GameState.uiLabels[15], "Thank you. Your message has been sent.", false);
                  BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
                  BlackjackGame.currentScreen.handleEvent(null);
               } else if ("send-error".equals(requestBuf)) {
                  GameState.showMessageWithContact(GameState.uiLabels[15], parser.next(), true, parser.next());
                  // The form that sent the message is popped before the error message takes over.
                  Form2.formStack.pop();
                  BlackjackGame.currentScreen.handleEvent(null);
               } else if ("downloadbywap-ok".equals(requestBuf)) {
                  String title = GameState.uiLabels[42];
                  if (!wapDownload) {
                     title = GameState.uiLabels[24];
                  }

                  String message = parser.next();
                  GameState.showMessage(title, message, true);
                  BlackjackGame.currentScreen.setBackAction(null);
                  BlackjackGame.currentScreen.handleEvent(new Event(2, new SaveSettingsAction()));
               } else if ("downloadbywap-error".equals(requestBuf)) {
                  GameState.showMessageWithContact(GameState.uiLabels[24], parser.next(), true, parser.next());
                  BlackjackGame.currentScreen.handleEvent(null);
               } else if ("changepin-ok".equals(requestBuf)) {
                  // Both the title and the closing step of the message depend on the settings
                  // button's textIndex.
                  if (BlackjackGame.settingsButton.textIndex == '0') {
                     GameState.showMessage(GameState.uiLabels[18], "Thank you. Your password has been changed.\nPlease use it to login.", false);
                  } else {
                     GameState.showMessage(
                        GameState.buttonTexts[71].toUpperCase(),
                        "Thank you. Your password has been changed.\nPlease use it to login.",
                        false
                     );
                  }

                  BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
                  BlackjackGame.currentScreen.handleEvent(null);
                  // Later requests append lastInput, so it must hold the new password from here
                  // on.
                  GameState.lastInput = PasswordFormAction.passwordField.text.toString();
               } else if ("changepin-error".equals(requestBuf)) {
                  if (BlackjackGame.settingsButton.textIndex == '\u0012') {
                     GameState.showMessageWithContact(GameState.uiLabels[41], parser.next(), true, parser.next());
                  } else {
                     GameState.showMessageWithContact(GameState.buttonTexts[71].toUpperCase(), parser.next(), true, parser.next());
                  }

                  BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
                  BlackjackGame.currentScreen.handleEvent(null);
               } else {
                  int retBuilder;
                  // The server answers with the number of parts it holds. If that is below the
                  // total, the next part is sent with its 1-based number: total 3 and reply 1 send
                  // "~3~2~" plus menuItems[1]. A count equal to or above the total shows the
                  // generic error.
                  if ("partedrequest-ok".equals(requestBuf)) {
                     if ((retBuilder = Integer.parseInt(parser.next())) < GameState.selectedIndex) {
                        String nextPacket = GameState.supportPhone + GameState.pendingAction + "~" + GameState.selectedIndex + "~" + (retBuilder + 1) + "~" + GameState.menuItems[retBuilder];

                        try {
                           HttpRequestQueue.instance.enqueue(nextPacket, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
                        } catch (Exception e) {
                        }
                     } else {
                        showError(GameState.errorNotice, "");
                     }
                  } else if ("partedrequest-error".equals(requestBuf)) {
                     GameState.showMessageWithContact(GameState.uiLabels[19], parser.next(), true, parser.next());
                     BlackjackGame.currentScreen.handleEvent(null);
                  } else if ("timeout".equals(requestBuf)) {
                     HttpRequestQueue.offline = false;
                     phase = 3;
                     String s_request = GameState.loginName + GameState.cardExpiry + "?" + "spin6~" + GameState.serverUrl + "~" + GameState.currentText + "~status~" + GameState.lastInput + "~";

                     try {
                        HttpRequestQueue.instance.enqueue(s_request, (ResponseCallback)MainCanvas.screens[GameState2.stateStart]);
                     } catch (Exception e) {
                     }
                  } else if ("status-error".equals(requestBuf)) {
                     showError(parser.next(), parser.next());
                  } else if ("cardlist-ok".equals(requestBuf) || "withdrawlist-ok".equals(requestBuf)) {
                     if ("1".equals(parser.next())) {
                        GameState.isSplashShown = true;
                     } else {
                        GameState.isSplashShown = false;
                     }

                     // tableCount is assigned inside the array size so all five per-row arrays
                     // share one length.
                     GameState.formLabels = new String[GameState.tableCount = Integer.parseInt(parser.next())];
                     GameState.formValues = new String[GameState.tableCount];
                     GameState.fieldLeft = new int[GameState.tableCount];
                     GameState.tableWidths = new int[GameState.tableCount];
                     GameState.tableHeights = new int[GameState.tableCount];

                     for(int i = 0; i < GameState.tableCount; ++i) {
                        GameState.tableWidths[i] = Integer.parseInt(parser.next());
                        GameState.formLabels[i] = parser.next();
                        GameState.formValues[i] = parser.next();
                        GameState.tableHeights[i] = Integer.parseInt(parser.next());
                        GameState.fieldLeft[i] = Integer.parseInt(parser.next());
                     }

                     GameState.gameName = parser.next();
                     DepositScreens.voucherTitle = parser.next();
                     DepositScreens.voucherCode = parser.next();
                     if (GameState.tableCount != 0 || !GameState.isSplashShown) {
                        DepositScreens.currentPage = 2;
                        DepositScreens.showPage();
                        ScreenManager.show(DepositScreens.screens[2]);
                        MainCanvas.setScreen(GameState2.stateInfo);
                        return;
                     } else if (GameState.focusIndex != 78 && GameState.focusIndex != 79) {
                        if (GameState.focusIndex == 83) {
                           DepositScreens.currentPage = 4;
                           DepositScreens.showPage();
                           ScreenManager.show(DepositScreens.screens[4]);
                           MainCanvas.setScreen(GameState2.stateInfo);
                        } else {
                           DepositScreens.currentPage = 3;
                           DepositScreens.showPage();
                           ScreenManager.show(DepositScreens.screens[3]);
                           MainCanvas.setScreen(GameState2.stateInfo);
                        }
                     } else if (DepositScreens.voucherTitle.length() <= 0 || DepositScreens.voucherCode.length() <= 0) {
                        DepositScreens.currentPage = 13;
                        DepositScreens.showPage();
                        ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
                        MainCanvas.setScreen(GameState2.stateInfo);
                     } else {
                        GameState.showMessage(DepositScreens.voucherTitle, DepositScreens.voucherCode, false);
                        BlackjackGame.currentScreen.handleEvent(new Event(2, new NewGameAction()));
                     }
                  } else if ("cardlist-error".equals(requestBuf)) {
                     GameState.showMessageWithContact(GameState.uiLabels[40], parser.next(), true, parser.next());
                     BlackjackGame.currentScreen.handleEvent(null);
                  } else if ("addcard-ok".equals(requestBuf)) {
                     // The form is marked changed before the message is shown, with
                     // LoadRulesAction as its next step. The token read after the message goes to
                     // emptyText.
                     GameState.isFormDirty = true;
                     GameState.showMessage(GameState.uiLabels[28], parser.next(), true);
                     BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
                     BlackjackGame.currentScreen.handleEvent(new Event(2, new LoadRulesAction()));
                     GameState.emptyText = parser.next();
                  } else if ("addcard-error".equals(requestBuf)) {
                     // For focusIndex 78, 79 or 80 the message gets a fixed provider label and a
                     // different title. Every other index shows the message under uiLabels[34].
                     String message = parser.next();
                     if (GameState.focusIndex == 78) {
                        GameState.showMessageWithContact(GameState.uiLabels[55], "NetTeller Message:\n" + message, true, parser.next());
                     } else if (GameState.focusIndex == 79) {
                        GameState.showMessageWithContact(GameState.uiLabels[55], "Click2Pay Message:\n" + message, true, parser.next());
                     } else if (GameState.focusIndex == 80) {
                        GameState.showMessageWithContact(GameState.uiLabels[55], "UKash message\n" + message, true, parser.next());
                     } else {
                        GameState.showMessageWithContact(GameState.uiLabels[34], message, true, parser.next());
                     }

                     BlackjackGame.currentScreen.handleEvent(null);
                  } else if (!"purchase-ok".equals(requestBuf) && !"withdraw-ok".equals(requestBuf)) {
                     if (!"purchase-error".equals(requestBuf) && !"withdraw-error".equals(requestBuf)) {
                        // Type 3 carries a title and an amount, shown after the message with the
                        // currency symbol for gameName. Every other type uses a fixed title.
                        if ("callback-ok".equals(requestBuf)) {
                           String message = parser.next();
                           retBuilder = Integer.parseInt(parser.next());
                           if (retBuilder == 3) {
                              String title = parser.next();
                              String amount = parser.next();
                              GameState.showMessage(title, message + " " + DepositScreens.getCurrencySymbol(GameState.gameName) + amount, false);
                           } else {
                              GameState.showMessage(GameState.uiLabels[11], message, false);
                           }

                           BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
                           BlackjackGame.currentScreen.handleEvent(null);
                        } else if ("callback-error".equals(requestBuf)) {
                           GameState.showMessageWithContact(GameState.uiLabels[37], parser.next(), true, parser.next());
                           BlackjackGame.currentScreen.handleEvent(null);
                        } else if ("methods-ok".equals(requestBuf)) {
                           // Layout: hidden-balance flag, a skipped int, count and ints for
                           // fieldTop (null when 0), debit flag, count and ints for fieldWidths,
                           // three method flags, two skipped tokens, timeout flag, gameName and
                           // one more flag. An optional tail follows, and failure to read it only
                           // clears isReady.
                           GameState.isFormDirty = false;
                           GameState.isBalanceHidden = Integer.parseInt(parser.next()) == 1;
                           Integer.parseInt(parser.next());
                           int methodCount;
                           if ((methodCount = Integer.parseInt(parser.next())) > 0) {
                              GameState.fieldTop = new int[methodCount];
                           } else {
                              GameState.fieldTop = null;
                           }

                           for(int i = 0; i < methodCount; ++i) {
                              GameState.fieldTop[i] = Integer.parseInt(parser.next());
                           }

                           GameState.isDebitCardEnabled = Integer.parseInt(parser.next()) == 1;
                           if ((methodCount = Integer.parseInt(parser.next())) > 0) {
                              GameState.fieldWidths = new int[methodCount];
                           } else {
                              GameState.fieldWidths = null;
                           }

                           for(int i = 0; i < methodCount; ++i) {
                              GameState.fieldWidths[i] = Integer.parseInt(parser.next());
                           }

                           GameState.isNetellerEnabled = Integer.parseInt(parser.next()) == 1;
                           GameState.isClick2PayEnabled = Integer.parseInt(parser.next()) == 1;
                           GameState.isUkashEnabled = Integer.parseInt(parser.next()) == 1;
                           parser.next();
                           parser.next();
                           GameState.isTimeoutShown = Integer.parseInt(parser.next()) == 1;
                           GameState.gameName = parser.next();
                           GameState.isEntroPayEnabled = Integer.parseInt(parser.next()) == 1;
                           GameState.isReady = true;

                           try {
                              GameState.sideText = parser.next();
                              GameState.anText = parser.next();
                              int textCount;
                              GameState.legalTexts = new String[textCount = Integer.parseInt(parser.next())];
                              GameState.serverMessages = new String[textCount];

                              for(int i = 0; i < textCount; ++i) {
                                 GameState.legalTexts[i] = parser.next();
                                 GameState.serverMessages[i] = parser.next();
                              }
                           } catch (Exception e) {
                              GameState.isReady = false;
                           }

                           DepositScreens.currentPage = 1;
                           DepositScreens.showPage();
                           ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
                           MainCanvas.setScreen(GameState2.stateInfo);
                           // A stack still holding the empty placeholder screen is cleared
                           // completely, so back does not return to it.
                           if (Form2.formStack.size() > 0 && Form2.formStack.contains(BlackjackGame.emptyScreen)) {
                              Form2.formStack.removeAllElements();
                           }
                           return;
                        } else if ("methods-error".equals(requestBuf)) {
                           // The method arrays are cleared, so a failed reload leaves no stale
                           // method list.
                           GameState.fieldWidths = null;
                           GameState.fieldTop = null;
                           GameState.showMessageWithContact(GameState.uiLabels[13], parser.next(), true, parser.next());
                           BlackjackGame.currentScreen.handleEvent(null);
                           return;
                        } else if ("directwithdraw-ok".equals(requestBuf)) {
                           // gameName comes first, then four amounts in cents: the first goes to
                           // lastMessage, the third to cashBalance and the fourth to bonusBalance.
                           // A final long updates the displayed credits, and deposit page 11
                           // opens.
                           GameState.gameName = parser.next();
                           retBuilder = Integer.parseInt(parser.next());
                           DepositScreens.lastMessage = BitmapFont.formatCents((long)retBuilder);
                           retBuilder = Integer.parseInt(parser.next());
                           BitmapFont.formatCents((long)retBuilder);
                           retBuilder = Integer.parseInt(parser.next());
                           DepositScreens.cashBalance = BitmapFont.formatCents((long)retBuilder);
                           retBuilder = Integer.parseInt(parser.next());
                           DepositScreens.bonusBalance = BitmapFont.formatCents((long)retBuilder);
                           GameState2.startingCredits = BitmapFont.formatCents(Long.parseLong(parser.next()));
                           DepositScreens.currentPage = 11;
                           DepositScreens.showPage();
                           ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
                           MainCanvas.setScreen(GameState2.stateInfo);
                        } else if ("directresponse-ok".equals(requestBuf)) {
                           // Two rounds. While input is not locked, the returned code is sent for
                           // verification together with serverMessages[rowOffset]. Once
                           // verification succeeded, the next response sends the charge with the
                           // timeText and cachedTitle it stored.
                           if (!GameState.isInputLocked) {
                              String code = parser.next();
                              HttpRequestQueue.offline = false;

                              try {
                                 phase = 3;
                                 HttpRequestQueue.instance
                                    .enqueue(
                                       GameState.loginName
                                          + GameState.cardExpiry
                                          + "?"
                                          + "spin6~"
                                          + GameState.serverUrl
                                          + "~"
                                          + GameState.currentText
                                          + "~HyByteVerify~"
                                          + GameState.lastInput
                                          + '~'
                                          + code
                                          + '~'
                                          + GameState.serverMessages[GameState.rowOffset]
                                          + '~',
                                       (ResponseCallback)MainCanvas.screens[GameState2.stateStart]
                                    );
                              } catch (Exception e) {
                              }
                           } else {
                              HttpRequestQueue.offline = false;

                              try {
                                 phase = 3;
                                 HttpRequestQueue.instance
                                    .enqueue(
                                       GameState.loginName
                                          + GameState.cardExpiry
                                          + "?"
                                          + "spin6~"
                                          + GameState.serverUrl
                                          + "~"
                                          + GameState.currentText
                                          + "~HyByteCharge~"
                                          + GameState.lastInput
                                          + '~'
                                          + GameState.timeText
                                          + '~'
                                          + 0
                                          + '~'
                                          + GameState.cachedTitle
                                          + '~',
                                       (ResponseCallback)MainCanvas.screens[GameState2.stateStart]
                                    );
                              } catch (Exception e) {
                              }
                           }
                        } else if ("directresponse-error".equals(requestBuf)) {
                           GameState.showMessage(GameState.uiLabels[19], parser.next(), true);
                           BlackjackGame.currentScreen.handleEvent(null);
                        } else if ("hybyteverify-ok".equals(requestBuf)) {
                           // Stores five texts and an optional list of options in three parallel
                           // arrays. It then locks input, so the next direct response sends the
                           // charge, and opens deposit page 20.
                           GameState.anText = parser.next();
                           GameState.footerText = parser.next();
                           GameState.dateText = parser.next();
                           GameState.timeText = parser.next();
                           GameState.cachedTitle = parser.next();
                           // With a count of 0 the option arrays keep their earlier contents.
                           if ((GameState.optionCount = Integer.parseInt(parser.next())) > 0) {
                              GameState.helpTexts = new String[GameState.optionCount];
                              GameState.tourTexts = new String[GameState.optionCount];
                              GameState.optionTexts = new String[GameState.optionCount];

                              for(int i = 0; i < GameState.optionCount; ++i) {
                                 GameState.helpTexts[i] = parser.next();
                                 GameState.tourTexts[i] = parser.next();
                                 GameState.optionTexts[i] = parser.next();
                              }
                           }

                           GameState.isInputLocked = true;
                           DepositScreens.currentPage = 20;
                           DepositScreens.showPage();
                           ScreenManager.show(DepositScreens.screens[DepositScreens.currentPage]);
                           MainCanvas.setScreen(GameState2.stateInfo);
                           GameState.lastTimestamp = System.currentTimeMillis();
                        } else if ("hybyteverify-error".equals(requestBuf)) {
                           GameState.showMessage(parser.next(), parser.next(), true);
                           BlackjackGame.currentScreen.handleEvent(null);
                        } else if ("hybytecharge-ok".equals(requestBuf)) {
                           // A successful charge counts as logged in and continues the game
                           // through ContinueGameAction.
                           GameState.showMessage(GameState.uiLabels[75], parser.next(), false);
                           loggedIn = true;
                           BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
                           BlackjackGame.currentScreen.handleEvent(new Event(2, new ContinueGameAction()));
                           GameState.lastTimestamp = System.currentTimeMillis();
                        } else if ("hybytecharge-error".equals(requestBuf)) {
                           GameState.showMessage(GameState.uiLabels[30], parser.next(), true);
                           BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
                           BlackjackGame.currentScreen.handleEvent(null);
                        } else {
                           // An unknown reply type ends in the generic error.
                           showError(GameState.errorNotice, "");
                        }
                     } else {
                        GameState.showMessageWithContact(GameState.uiLabels[30], parser.next(), true, parser.next());
                        BlackjackGame.currentScreen.handleEvent(null);
                     }
                  } else {
                     GameState.isFormDirty = false;
                     // Fixed-decimal formatting is used for the credits and the bonus. An empty
                     // bonus field keeps the earlier purchaseBonus.
                     GameState2.startingCredits = BitmapFont.formatCentsFixed(Long.parseLong(parser.next()));
                     GameState.purchaseTitle = parser.next();
                     GameState.purchaseMessage = parser.next();
                     String bonus;
                     if (!(bonus = parser.next()).equals("")) {
                        GameState.purchaseBonus = BitmapFont.formatCentsFixed(Long.parseLong(bonus));
                     }

                     DepositScreens.currentPage = 7;
                     DepositScreens.showPage();
                     ScreenManager.show(DepositScreens.screens[7]);
                     MainCanvas.setScreen(GameState2.stateInfo);
                     return;
                  }
               }
            }
         } else {
            // Startup reached the server, so showError() switches to its normal messages. The game
            // screen must exist before any field is applied; paint() may already have built it,
            // and initGame() returns at once in that case.
            BlackjackGame.isHidden = false;
            if (setupState == 0 && initGame() == 0) {
               return;
            }

            // The third and fourth fields are the page paths used by the banking and texts
            // requests.
            GameState.pendingMessage = parser.next();
            GameState.supportText = parser.next();
            GameState.cardExpiry = parser.next();
            GameState.cardHolder = parser.next();
            int previousCoins = GameState.coinCount;
            GameState.coinCount = 2;
            // Both paths consume two tokens. A first flag of "0" marks the device unregistered and
            // is followed by the registration page. Otherwise the next token being "0" turns
            // credit mode off.
            if ("0".equals(parser.next())) {
               GameState.coinCount = 0;
               GameState.cardNumber = parser.next();
            } else if ("0".equals(parser.next())) {
               GameState.isCreditMode = false;
            }

            // Blocks the response thread until MainCanvas.screens[stateInfo] holds the game
            // screen, which later steps use through BlackjackGame.
            while(null == MainCanvas.screens[GameState2.stateInfo]) {
               Thread.sleep(200L);
            }

            GameState.reservedTextA = parser.next();
            GameState.reservedTextB = parser.next();
            String serverVersion = parser.next();
            // Dots become '0' so versions compare as integers: "1.2.3" gives 10203 and "1.2.4"
            // gives 10204, which counts as newer.
            String s_temp = serverVersion.replace('.', '0');
            Integer.parseInt(parser.next());
            String noticeEnabled = parser.next();
            String noticeForced = parser.next();
            // Demo mode never forces the notice to show immediately.
            if (GameState.isDemoMode) {
               noticeForced = "0";
            }

            GameState.emptyNotice = parser.next();
            boolean messageShown = false;
            int updateMode = Integer.parseInt(parser.next());
            BlackjackGame.gameScreen.focus = 0;
            // A disabled notice hides the help button, and an empty notice text hides it too.
            // Otherwise the button shows the notice. When forced, the notice is shown at once or
            // deferred through isCardRequired, depending on registration state and the focused
            // menu item.
            if (noticeEnabled.equals("0")) {
               if (BlackjackGame.helpButton != null) {
                  BlackjackGame.helpButton.visible = false;
               }
            } else if (!GameState.emptyNotice.equals("")) {
               BlackjackGame.helpButton.command = new ShowMessageAction(GameState.uiLabels[65], GameState.emptyNotice);
               if (noticeForced.equals("1")) {
                  // A device that was neither registering nor marked registered at startup, with
                  // focus on neither deal nor home, only flags the notice for later.
                  if (!GameState.isRegistering
                     && previousCoins != 1
                     && BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] != BlackjackGame.dealButton
                     && BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] != BlackjackGame.homeButton) {
                     GameState.isCardRequired = true;
                  } else {
                     if (BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] == BlackjackGame.homeButton) {
                        GameState.homeRedirect = false;
                     }

                     GameState.showMessage(GameState.uiLabels[65], GameState.emptyNotice, false);
                     messageShown = true;
                     BlackjackGame.currentScreen.setBackAction(null);
                     if (BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] != BlackjackGame.dealButton
                        && BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] != BlackjackGame.homeButton) {
                        BlackjackGame.currentScreen.handleEvent(new Event(2, BlackjackGame.gameController));
                     } else {
                        BlackjackGame.currentScreen.handleEvent(new Event(2, new PopScreenAction()));
                     }
                  }
               }

               BlackjackGame.helpButton.visible = true;
            } else {
               BlackjackGame.helpButton.visible = false;
            }

            // Without a MIDlet-Version property the server version is used, so no update is
            // offered.
            String localVersion = MainCanvas.getAppPropertyOr("MIDlet-Version", serverVersion);
            String s_temp2 = localVersion.replace('.', '0');
            // The server offers a newer build than the installed one
            if (Integer.parseInt(s_temp) > Integer.parseInt(s_temp2)) {
               // Mode 1 shows the update text as a required step and pops an already shown notice;
               // mode 2 shows both versions and allows going back. isMenuLocked ends false when a
               // newer version exists and true otherwise.
               if (updateMode == 1) {
                  GameState.showMessage(
                     GameState.uiLabels[42],
                     GameState.versionTexts[2] + "",
                     true
                  );
                  if (messageShown) {
                     Form2.formStack.pop();
                     GameState.isCardRequired = true;
                  }

                  messageShown = true;
                  BlackjackGame.currentScreen.setBackAction(new Event(0, Form2.softRightEvent.command));
                  BlackjackGame.currentScreen.handleEvent(new Event(2, new ResetRecordsAction()));
               } else if (updateMode == 2) {
                  String updateText = GameState.versionTexts[0]
                     + localVersion
                     + GameState.versionTexts[1]
                     + serverVersion
                     + "";
                  GameState.showMessage(GameState.uiLabels[42], updateText, true);
                  BlackjackGame.currentScreen.setBackAction(new Event(8, new SaveSettingsAction()));
                  BlackjackGame.currentScreen.handleEvent(new Event(2, new ResetRecordsAction()));
                  messageShown = true;
               }

               BlackjackGame.isMenuLocked = false;
            } else {
               BlackjackGame.isMenuLocked = true;
            }

            // Stored as the ASCII digit '1' (49) or '0' (48) in the isPFF record. A flag of 0 also
            // hides the back button.
            int pffFlag = Integer.parseInt(parser.next());
            byte[] pffRecord = new byte[1];
            if (pffFlag == 1) {
               pffRecord[0] = 49;
            } else {
               pffRecord[0] = 48;
            }

            SP_MIDlet.writeRecord("isPFF", pffRecord);
            if (pffFlag == 0) {
               BlackjackGame.backButton.visible = false;
            }

            // Six fields that this client does not use are skipped to keep the token position.
            parser.next();
            parser.next();
            parser.next();
            parser.next();
            parser.next();
            parser.next();
            String s_listId;
            // A comma list, lowercased, replaces HttpRequestQueue.timeoutCodes. An empty field
            // keeps the previous codes.
            if (!(s_listId = parser.next()).equals("")) {
               Vector assignedIds = BitmapFont.splitText(s_listId.toLowerCase(), ",");
               HttpRequestQueue.timeoutCodes = new String[assignedIds.size()];
               assignedIds.copyInto(HttpRequestQueue.timeoutCodes);
            }

            // Layout: count, then per item name, title, sub count and that many (name, value,
            // extra) triples. Example: "2~A~x~1~n~v~e~B~y~0" gives itemNames {A, B} and subCounts
            // {1, 0}. A parse failure leaves the arrays partly filled and parsing continues.
            try {
               int itemCount = Integer.parseInt(parser.next());
               itemNames = new String[itemCount];
               itemTitles = new String[itemCount];
               subNames = new String[itemCount][];
               subValues = new String[itemCount][];
               subExtras = new String[itemCount][];
               subCounts = new int[itemCount];

               for(int i = 0; i < itemCount; ++i) {
                  itemNames[i] = parser.next();
                  itemTitles[i] = parser.next();
                  subCounts[i] = Integer.parseInt(parser.next());
                  subNames[i] = new String[subCounts[i]];
                  subValues[i] = new String[subCounts[i]];
                  subExtras[i] = new String[subCounts[i]];

                  for(int j = 0; j < subCounts[i]; ++j) {
                     subNames[i][j] = parser.next();
                     subValues[i][j] = parser.next();
                     subExtras[i][j] = parser.next();
                  }
               }
            } catch (Exception e) {
            }

            // The session token that the request methods append. It is also copied into the name
            // field here.
            GameState.emptyMessage = parser.next();
            if (GameState.nameField != null && !GameState.nameField.text.equals("")) {
               GameState.nameField.text = new StringBuffer(GameState.emptyMessage);
            }

            // Coming from the phone entry menu, the login and register buttons are bound again.
            // The one matching the focused login menu item, or the registration state, runs at
            // once.
            if (BlackjackGame.currentScreen == BlackjackGame.phoneMenu) {
               BlackjackGame.loginButton.command = new ScreenManager(BlackjackGame.gameScreen);
               if (GameState.coinCount == 0) {
                  BlackjackGame.registerButton.command = GameState.getRegistrationHandler();
               } else {
                  BlackjackGame.registerButton.command = BlackjackGame.loginButton.command;
               }

               if (BlackjackGame.loginMenu.items[BlackjackGame.loginMenu.focus] == BlackjackGame.loginButton) {
                  BlackjackGame.updateButtons();
                  BlackjackGame.loginButton.command.execute();
               } else if (GameState.coinCount == 0) {
                  BlackjackGame.registerButton.command.execute();
               } else {
                  GameState.isAlreadyRegistered = true;
                  BlackjackGame.updateButtons();
                  BlackjackGame.loginButton.command.execute();
               }

               // With a temporary number, the next token is the real phone number. It is saved for
               // the next start and demo mode ends.
               if (MainCanvas.getAppPropertyOr("IsTempMSISDN", "0").equals("1")) {
                  SP_MIDlet.writeRecord("PhoneNumber", (GameState.lastError = parser.next()).getBytes());
                  GameState.isDemoMode = false;
               }

               MainCanvas.setScreen(GameState2.stateInfo);
               Form2.formStack.pop();
               if (BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus] == BlackjackGame.homeButton) {
                  GameState.homeRedirect = false;
               }
               return;
            }

            // A device unregistered at startup with no message shown continues straight into the
            // selected menu item: deal and home both run the deal button's command, and other
            // items go through continueFlow().
            if (!GameState.isRegistering && previousCoins == 0 && !messageShown) {
               int selected = BlackjackGame.mainMenu.focus;
               BlackjackGame.updateButtons();
               if (BlackjackGame.mainMenu.items[selected] == BlackjackGame.dealButton) {
                  MainCanvas.setScreen(GameState2.stateInfo);
                  BlackjackGame.dealButton.command.execute();
                  return;
               }

               if (BlackjackGame.mainMenu.items[selected] == BlackjackGame.homeButton) {
                  MainCanvas.setScreen(GameState2.stateInfo);
                  GameState.homeRedirect = false;
                  BlackjackGame.dealButton.command.execute();
                  return;
               }

               continueFlow();
               return;
            }

            // Default exit: show the game screen, drop the splash images and restyle the bar for
            // later wait phases.
            BlackjackGame.updateButtons();
            if (GameState.isRegistering || BlackjackGame.isBusy) {
               BlackjackGame.mainMenu.refresh();
            }

            MainCanvas.setScreen(GameState2.stateInfo);
            backgroundImage = null;
            logoImage = null;
            applyLoadingStyle();
            return;
         }

         BlackjackGame.updateButtons();
      } catch (Exception e) {
         showError(GameState.errorNotice, "");
      }
   }

   // Opens whatever the selected main menu entry leads to
   private static void continueFlow() {
      // The info item fetches its texts and stays on the wait screen until text-ok switches
      // screens; every other item switches to the game screen at once.
      int selected = BlackjackGame.mainMenu.focus;
      if (BlackjackGame.mainMenu.items[selected] == BlackjackGame.infoButton) {
         requestTexts();
      } else if (BlackjackGame.mainMenu.items[selected] == BlackjackGame.homeButton) {
         ScreenManager.show(BlackjackGame.bankingScreen);
      } else if (BlackjackGame.mainMenu.items[selected] == BlackjackGame.optionsRow) {
         BlackjackGame.optionsRow.command.execute();
      }

      if (BlackjackGame.mainMenu.items[selected] != BlackjackGame.infoButton) {
         MainCanvas.setScreen(GameState2.stateInfo);
      }
   }

   /**
    * Synchronized because both paint() and onResponse() call it, so the game screen is built only
    * once. Returns 2 when built and 0 after a failure.
    */
   private static synchronized int initGame() {
      if (setupState != 0) {
         return setupState;
      } else {
         try {
            setupState = 1;
            GameState.initialize();
            MainCanvas.screens[GameState2.stateInfo] = new BlackjackGame();
            setupState = 2;
         } catch (Exception e) {
            setupState = 0;
         }

         if (setupState == 0) {
            // On failure the request queue is stopped and a modal alert is shown. Its timeout -2
            // is Alert.FOREVER, and its command type 7 is Command.EXIT.
            MainCanvas.setIdleTimeout(-1);

            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
            }

            HttpRequestQueue.instance.stop();
            Alert alert;
            (alert = new Alert(GameState.uiLabels[19], "Exit the game and try again or\ncontact our 24/7 support at:\n" + GameState.supportText, null, AlertType.ERROR)).setTimeout(-2);
            alert.addCommand(new Command(GameState.keyLabels[8], 7, 1));
            alert.setCommandListener(new MenuCommandListener());
            MainCanvas.display.setCurrent(alert);
         }

         return setupState;
      }
   }

   /**
    * Same geometry as the splash bar, but with the greenDot tile image for the wait screens.
    */
   private static void applyLoadingStyle() {
      renderer.color = 16776960;
      renderer.tileWidth = GameState.textPadding;
      renderer.tileSpacing = renderer.tileWidth;
      renderer.setImage(GameState2.greenDot);
      renderer.height = renderer.tileWidth;
      renderer.width = BitmapFont.fontIndex * 3 / 4;
      renderer.anchor = 3;
   }

   /**
    * Waits for the game screen because the message is shown through BlackjackGame.currentScreen. A
    * null message becomes a connection hint while startup is still hidden, and errorNotice
    * afterwards.
    */
   private static void showError(String message, String contact) {
      while(null == MainCanvas.screens[GameState2.stateInfo]) {
         try {
            Thread.sleep(200L);
         } catch (Exception e) {
         }
      }

      // With the queue disabled, otaWapSite not "NA" and startup still hidden, a fixed connection
      // message is shown instead of the given one.
      if (HttpRequestQueue.enabled || GameState.otaWapSite.equals("NA") || !BlackjackGame.isHidden) {
         if (null == message) {
            if (BlackjackGame.isHidden) {
               message = "An error has occurred while trying to establish a connection. This may be related to internet connection settings on your device.";
            } else {
               message = GameState.errorNotice;
            }
         }

         while(null == MainCanvas.screens[GameState2.stateInfo]) {
            Thread.yield();
         }

         BlackjackGame.updateButtons();
         // During a WAP download no back action is attached to the error message.
         if (!wapDownload) {
            GameState.showMessageWithContact(GameState.uiLabels[19], message, true, contact);
            BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
         } else {
            GameState.showMessageWithContact(GameState.uiLabels[19], message, true, contact);
         }
      } else {
         String connectionError = "An error has occured while trying to establish a connection.\n\nThis may be related to internet connection settings on your device.";
         BlackjackGame.updateButtons();
         GameState.showMessageWithContact(GameState.uiLabels[19], connectionError, true, contact);
         BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
      }

      BlackjackGame.currentScreen.handleEvent(null);
   }

   /**
    * Queue and fetch failures go through the same message path with an empty contact text.
    */
   public final void onError(String error) {
      showError(error, "");
   }

   /**
    * Restarts the progress animation from its first tile each time the screen becomes active.
    */
   public final void activate() {
      MainCanvas.setIdleTimeout(150);
      renderer.tileCount = 0;
   }

   public final String offlineResponse() {
      return "";
   }

   /**
    * Linear search for gameName in the labels from regsettings-ok, returning the code at the same
    * index. Example: labels {"A", "B"} with codes {5, 7} and gameName "B" give "7"; no match gives
    * "0".
    */
   private static String getMethodId() {
      for(int i = 0; i < GameState.menuLabels.length; ++i) {
         if (GameState.gameName.equals(GameState.menuLabels[i])) {
            return String.valueOf(GameState.menuCoords[i]);
         }
      }

      return "0";
   }

   /**
    * Returns column 1 of the row named Blackjack, and the first row's value when there is none, so
    * gameCatalog needs at least one row.
    */
   private static String getBlackjackPrice() {
      for(int i = 0; i < GameState.gameCatalog.length; ++i) {
         if (GameState.gameCatalog[i][0].equals("Blackjack")) {
            return GameState.gameCatalog[i][1];
         }
      }

      return GameState.gameCatalog[0][1];
   }
}
