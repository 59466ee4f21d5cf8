package game.action;

import app.command.Command2;
import app.text.BitmapFont;
import app.text.Form2;
import app.text.MainCanvas;
import app.text.TextField2;
import app.text.TextSprite;
import game.GameSettings;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;
import game.org.GameState;
import game.org.GameState2;

/**
 * to create new pin
 */
public final class PasswordFormAction implements Command2 {
  /**
   * Shared static form built once on first use; both fields trigger new instances that reuse it.
   */
  public static Form2 form = null;
  public static TextField2 passwordField = null;
  private static TextField2 confirmField = null;

  public final void perform() {
    if (form == null) {
      form = new Form2();
      String title = GameState.uiLabels[18],
          infoText = "Create a new password (4-20 characters):",
          field1 = "* Password", field2 = "* Confirm Password";
      // Labels are chosen when the form is built, so a later change of settingsButton.id does not
      // change them.
      if (BlackjackGame.settingsButton.id == 71) {
        title = GameState.buttonTexts[71].toUpperCase();
        infoText = "Create a new password:";
        field1 = GameState.buttonTexts[35];
        field2 = GameState.buttonTexts[72];
      }
      form.append(new TextSprite(title, BitmapFont.fontIndex,
          GameState2.CARD_LIMIT_TEXT),
          (BitmapFont.fontIndex >> 1), form.itemCount);
      // Item 0 is the title appended just above.
      form.items[0].anchor = 3;
      form.append(new TextSprite(infoText, GameSettings.cardSpacingY,
          11), 0, form.itemCount);
      form.append(new TextSprite(field1, GameSettings.cardSpacingY,
          10), 0, form.itemCount);

      passwordField = new TextField2();
      // Up to 20 characters, matching the "4-20" hint; minimum length is checked on submit.
      passwordField.maxChars = 20;
      passwordField.charsPerLine = 13;
      passwordField.inputMode = 1;
      passwordField.passwordMode = true;
      // Width is charWidthLimit times 13, capped at cardSpacingY; a limit of 8 gives 104 before
      // the cap.
      passwordField.width = (GameState.charWidthLimit * passwordField.charsPerLine);
      passwordField.width = Math.min(passwordField.width,
                                     GameSettings.cardSpacingY);
      passwordField.height = GameState.rowHeightPx;
      passwordField.action = new PasswordFormAction();
      passwordField.editable = true;
      form.append(passwordField, 0, form.itemCount);

      form.append(new TextSprite(field2, GameSettings.cardSpacingY,
          10), 0, form.itemCount);
      confirmField = new TextField2();
      // The confirm field copies every setting from the password field so the two behave alike.
      confirmField.maxChars = passwordField.maxChars;
      confirmField.charsPerLine = passwordField.charsPerLine;
      confirmField.inputMode = passwordField.inputMode;
      confirmField.passwordMode = true;
      confirmField.width = passwordField.width;
      confirmField.height = passwordField.height;
      confirmField.action = passwordField.action;
      confirmField.editable = true;
      // Set after the copy so both fields change together.
      if (BlackjackGame.settingsButton.id == 71)
        passwordField.inputMode = confirmField.inputMode = 3;
      form.append(confirmField, 0, form.itemCount);
      // Without pointer or full keyboard, two help lines are added; with a pointer, one.
      if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
        form.append(new TextSprite(GameState.buttonTexts[36],
            GameSettings.cardSpacingY, 10), 0,
            form.itemCount);
        form.append(new TextSprite(GameState.buttonTexts[37],
            GameSettings.cardSpacingY, 10), 0,
            form.itemCount);
      } else if (MainCanvas.hasPointer)
          form.append(new TextSprite(GameState.buttonTexts[106],
              GameSettings.cardSpacingY, 10), 0,
              form.itemCount);

      form.setKeyLabel(22, 5);
      form.setKeyAction(71, 5);
      form.relayout();
    }
    // On the form itself this is a submit; from any other screen it opens the form.
    if (BlackjackGame.currentScreen == form) { // submit
      // Minimum length is 4, or minCharCount when settingsButton.id is 71.
      int passLen = 4;
      if (BlackjackGame.settingsButton.id == 71)
        passLen = GameState.minCharCount;
      // Both fields must meet the minimum before they are compared.
      if ((passwordField.text.length() >= passLen) &&
          (confirmField.text.length() >= passLen)) {
        if (passwordField.text.toString().equals(confirmField.text.toString())) { //succeed
          // Only a leading space is rejected; the length check ensures a first character exists
          // whenever the minimum is above 0.
          if (passwordField.text.charAt(0) == ' ') {
            GameState.showMessage(GameState.uiLabels[7],
                "SPACE is not allowed in this field.\n Make sure all entries were entered correctly, and try again.",
                true);
            BlackjackGame.currentScreen.setEvent(null);
            return;
          }
          MainCanvas.setScreen(GameState2.stateStart);
          LoadingScreen.requestChangePin(passwordField.text.toString());
          return;
        } else if (BlackjackGame.settingsButton.id == 71) {
          GameState.showMessage(
              GameState.buttonTexts[71].toUpperCase(),
              "Password does not match. Please press back and try again.", true);
        } else
          GameState.showMessage(GameState.uiLabels[41],
              "Password does not match. Please press back and try again.", true);
      } else if (BlackjackGame.settingsButton.id == 71) {
        GameState.showMessage(
            GameState.buttonTexts[71].toUpperCase(),
            GameState.minCharMessage, true);
      } else
        GameState.showMessage(GameState.uiLabels[41],
            "Invalid password. Please press back and try again.", true);
      // Every failure resets focus and layout and clears the message event.
      form.clearFocus();
      form.relayout();
      BlackjackGame.currentScreen.setEvent(null);
      return;
    }
    //entry
    form.clearFocus();
    form.relayout();
    ScreenManager.showScreen(form);
  }
}//end class
