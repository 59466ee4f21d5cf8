/*
 * On its first run it builds a shared form for choosing a new password, with two masked fields and
 * hint lines, and then shows it. A run while that form is current validates the entries instead.
 * Entries that match, reach the minimum length and do not start with a space move to the start
 * screen and send the change request. Any other result shows a message and leaves the form in
 * place with its focus reset.
 */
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
   * Static and kept after the first build, so every instance works on one form.
   */
  public static Form2 form = null;
  public static TextField2 passwordField = null;
  private static TextField2 confirmField = null;

  public final void execute() {
    if (form == null) {
      form = new Form2();
      String title = GameState.uiLabels[18],
          infoText = "Create a new password (4-20 characters):",
          field1 = "* Password", field2 = "* Confirm Password";
      // Labels are chosen when the form is built, so a later change of settingsButton.textIndex does not
      // change them.
      if (BlackjackGame.settingsButton.textIndex == 71) {
        // When settingsButton.textIndex is 71, the labels come from buttonTexts, and the code
        // below also applies a different input mode and minimum length.
        title = GameState.buttonTexts[71].toUpperCase();
        infoText = "Create a new password:";
        field1 = GameState.buttonTexts[35];
        field2 = GameState.buttonTexts[72];
      }
      form.add(new TextSprite(title, BitmapFont.fontIndex,
          GameState2.CARD_LIMIT_TEXT),
          (BitmapFont.fontIndex >> 1), form.size);
      form.items[0].anchor = 3;
      form.add(new TextSprite(infoText, GameSettings.cardSpacingY,
          11), 0, form.size);
      form.add(new TextSprite(field1, GameSettings.cardSpacingY,
          10), 0, form.size);

      passwordField = new TextField2();
      passwordField.maxChars = 20;
      passwordField.columns = 13;
      passwordField.inputMode = 1;
      passwordField.isPassword = true;
      // The width is columns times the per-char limit, capped at cardSpacingY. For example, a
      // limit of 10 gives 130, which is cut to 120 when cardSpacingY is 120.
      passwordField.width = (GameState.charWidthLimit * passwordField.columns);
      passwordField.width = Math.min(passwordField.width,
                                     GameSettings.cardSpacingY);
      passwordField.height = GameState.rowHeightPx;
      // The field's command is another instance of this class; because the form is static, any
      // instance run while the form is current takes the submit branch.
      passwordField.command = new PasswordFormAction();
      passwordField.active = true;
      form.add(passwordField, 0, form.size);

      form.add(new TextSprite(field2, GameSettings.cardSpacingY,
          10), 0, form.size);
      confirmField = new TextField2();
      // Mirrors the first field's limits, size and command so both fields behave alike.
      confirmField.maxChars = passwordField.maxChars;
      confirmField.columns = passwordField.columns;
      confirmField.inputMode = passwordField.inputMode;
      confirmField.isPassword = true;
      confirmField.width = passwordField.width;
      confirmField.height = passwordField.height;
      confirmField.command = passwordField.command;
      confirmField.active = true;
      // Set after the copy, so both fields get mode 3 together.
      if (BlackjackGame.settingsButton.textIndex == 71)
        passwordField.inputMode = confirmField.inputMode = 3;
      form.add(confirmField, 0, form.size);
      // Hint lines depend on the input: two on keypad-only devices, one on pointer devices, and
      // none on a full keyboard without a pointer.
      if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
        form.add(new TextSprite(GameState.buttonTexts[36],
            GameSettings.cardSpacingY, 10), 0,
            form.size);
        form.add(new TextSprite(GameState.buttonTexts[37],
            GameSettings.cardSpacingY, 10), 0,
            form.size);
      } else if (MainCanvas.hasPointer)
          form.add(new TextSprite(GameState.buttonTexts[106],
              GameSettings.cardSpacingY, 10), 0,
              form.size);

      form.setMargins(22, 5);
      form.setSpacing(71, 5);
      form.arrange();
    }
    if (BlackjackGame.currentScreen == form) { // submit
      // Minimum length is 4, or minCharCount when settingsButton.textIndex is 71.
      int passLen = 4;
      if (BlackjackGame.settingsButton.textIndex == 71)
        passLen = GameState.minCharCount;
      // Both fields must reach the minimum length before their contents are compared. For example,
      // with a minimum of 4, entering "abc" twice gets the length message rather than a match.
      if ((passwordField.text.length() >= passLen) &&
          (confirmField.text.length() >= passLen)) {
        if (passwordField.text.toString().equals(confirmField.text.toString())) { //succeed
          // Only the first char is checked; since the fields already match, checking one field
          // covers both.
          if (passwordField.text.charAt(0) == ' ') {
            GameState.showMessage(GameState.uiLabels[7],
                "SPACE is not allowed in this field.\n Make sure all entries were entered correctly, and try again.",
                true);
            BlackjackGame.currentScreen.handleEvent(null);
            return;
          }
          MainCanvas.setScreen(GameState2.stateStart);
          LoadingScreen.requestChangePin(passwordField.text.toString());
          return;
        } else if (BlackjackGame.settingsButton.textIndex == 71) {
          GameState.showMessage(
              GameState.buttonTexts[71].toUpperCase(),
              "Password does not match. Please press back and try again.", true);
        } else
          GameState.showMessage(GameState.uiLabels[41],
              "Password does not match. Please press back and try again.", true);
      } else if (BlackjackGame.settingsButton.textIndex == 71) {
        GameState.showMessage(
            GameState.buttonTexts[71].toUpperCase(),
            GameState.minCharMessage, true);
      } else
        GameState.showMessage(GameState.uiLabels[41],
            "Invalid password. Please press back and try again.", true);
      // Every failure path ends here, resetting focus and layout before the current screen handles
      // the message.
      form.clearFocus();
      form.arrange();
      BlackjackGame.currentScreen.handleEvent(null);
      return;
    }
    //entry
    form.clearFocus();
    form.arrange();
    ScreenManager.show(form);
  }
}//end class
