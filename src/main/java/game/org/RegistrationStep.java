/*
 * Advances a multi-screen sign-up flow by one step each time it is executed. It first works out
 * the current step from which screen is showing, using formCache indexes or -1 for the main, login
 * and phone menus. It then checks the focused row or the typed fields for that step. On success it
 * bumps GameState.registrationStep and calls showRegistrationStep. On failure it shows a message
 * and passes a null event to the current screen. Step 0 asks for registration settings, and a
 * valid step 5 submits the registration.
 */
package game.org;

import app.command.Command2;
import app.text.Form2;
import app.text.ListRow;
import app.text.MainCanvas;
import game.blackjack.BlackjackGame;
import game.blackjack.LoadingScreen;

final class RegistrationStep implements Command2 {
    public static RegistrationStep instance = null;
    public final void execute() {
        int i;
        // formCache is created lazily with eight slots, and a form's slot index is the step it
        // stands for. A screen found in slot 6 or 7 reaches the default branch and does nothing.
        if (GameState.formCache == null) {
            GameState.formCache = new Form2[8];
        }
        // Being on the main, login or phone menu marks the flow as not yet started (-1). A screen
        // found in formCache below overrides this.
        if (BlackjackGame.currentScreen == BlackjackGame.mainMenu ||
                BlackjackGame.currentScreen == BlackjackGame.loginMenu ||
                BlackjackGame.currentScreen == BlackjackGame.phoneMenu) {
            GameState.registrationStep = -1;
        }
        // The step comes from which cached form is on screen. If the current screen is none of
        // these and not one of the menus above, registrationStep keeps its previous value.
        for (i = 0; i < GameState.formCache.length; i++) {
            if (BlackjackGame.currentScreen == GameState.formCache[i]) {
                GameState.registrationStep = i;
                GameState.currentForm = GameState.formCache[i];
                break;
            }
        }
        String dayStr = null;
        String monthStr = null;
        String yearStr = null;
        switch (GameState.registrationStep) {
            default:
                return;

            // Registration begins only when coinCount is 0; otherwise the command returns without
            // doing anything.
            case -1:
                if (GameState.coinCount == 0) {
                    GameState.registrationStep++;
                    GameState.showRegistrationStep();
                }
                return;

            // Step 0 switches to the stateStart screen and requests registration settings, and
            // does not advance registrationStep itself.
            case 0:
                MainCanvas.setScreen(GameState2.stateStart);
                LoadingScreen.requestRegSettings();
                return;

            case 1:
                // The focused row's sideText must equal "Yes" exactly, case included; any other
                // value is treated as a refusal.
                if (((ListRow) GameState.currentForm.items[GameState.currentForm.focus]).sideText.equals("Yes")) {
                    GameState.registrationStep++;
                    GameState.showRegistrationStep();
                    return;
                } else {
                    GameState.showMessage(GameState.uiLabels[38], "To play at our Casino, you must be of legal age.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }

            case 2:
                // Row 2 accepts the terms and row 3 declines. Any other row shows
                // registrationTexts page 7 instead.
                if (GameState.currentForm.focus == 2) {
                    GameState.registrationStep++;
                    GameState.showRegistrationStep();
                    return;
                }
                if (GameState.currentForm.focus == 3) {
                    GameState.showMessage(GameState.registrationTexts[2][0], "To play at our Casino, you must agree to the Terms & Conditions.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                } else {
                    GameState.showMessage(GameState.registrationTexts[7][0], GameState.registrationTexts[7][1], false);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }

            case 3:
                // The focused row's sideText is stored as gameName without any check.
                GameState.gameName = ((ListRow) GameState.currentForm.items[GameState.currentForm.focus]).sideText;

                GameState.registrationStep++;
                GameState.showRegistrationStep();
                return;

            case 4:
                // Checks run in a fixed order and stop at the first failure: both names present,
                // no leading space, all date fields filled, a valid date, legal age, then the
                // email.
                if (GameState.firstNameField.text.length() == 0 || GameState.lastNameField.text.length() == 0) {
                    GameState.showMessage(GameState.uiLabels[7], "Name field cannot be empty.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }
                GameState.firstName = GameState.firstNameField.text.toString();
                GameState.lastName = GameState.lastNameField.text.toString();
                // Only the first character is tested, so "A B" passes while " A" is rejected. The
                // length check above guarantees charAt(0) exists.
                if (GameState.firstName.charAt(0) == ' ' || GameState.lastName.charAt(0) == ' ') {
                    GameState.showMessage(GameState.uiLabels[7], "SPACE is not allowed in this field.\n Make sure all entries were entered correctly, and try again.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }
                dayStr = GameState.dayField.text.toString();
                monthStr = GameState.monthField.text.toString();
                yearStr = GameState.yearField.text.toString();
                if (dayStr.equals("") || monthStr.equals("") || yearStr.equals("")) {
                    GameState.showMessage(GameState.uiLabels[7], "Some fields are incomplete.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }
                if (!GameState.isDateValid(dayStr, monthStr, yearStr)) {
                    GameState.showMessage(GameState.uiLabels[7], "Incorrect date value or format. Please correct entries, and try again or contact support.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }
                // Age is judged against GameState.currentDay, currentMonth and currentYear, so
                // those must be set before this step runs.
                if (!GameState.isOver18(dayStr, monthStr, yearStr, GameState.currentDay, GameState.currentMonth, GameState.currentYear)) {
                    GameState.showMessage(GameState.uiLabels[7], "You must be of legal age in your jurisdiction.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }
                // The name part and the domain are typed in separate fields and joined with "@"
                // before isEmailValid checks the whole string.
                GameState.emailAddress = (new StringBuffer()).append(GameState.emailField.text.toString()).append("@").append(GameState.domainField.text.toString()).toString();
                if (!GameState.isEmailValid(GameState.emailAddress)) {
                    GameState.showMessage(GameState.uiLabels[7], "Invalid email address. Please check your entries and try again.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                } else {
                    GameState.registrationStep++;
                    GameState.showRegistrationStep();
				}
				return;

            case 5:
           		// Both fields need at least four characters. "abc" fails here even when both
           		// fields match, while "abcd" in both moves on to the match check.
           		if (GameState.newPasswordField.text.length() < 4 || GameState.confirmPasswordField.text.length() < 4) {
                    // Unlike the other steps' rejections, a password rejection clears focus and
                    // redraws the form before the message appears.
                    BlackjackGame.currentScreen.clearFocus();
                    BlackjackGame.currentScreen.refresh();
                    GameState.showMessage(GameState.uiLabels[7], "Invalid password. Please press back and try again.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }
                if (!GameState.newPasswordField.text.toString().equals(GameState.confirmPasswordField.text.toString())) {
                    BlackjackGame.currentScreen.clearFocus();
                    BlackjackGame.currentScreen.refresh();
                    GameState.showMessage(GameState.uiLabels[7], "Password does not match. Please press back and try again.", true);
                    BlackjackGame.currentScreen.handleEvent(null);
                    return;
                }
        }
        // only a valid password entry (step 5) gets here
        GameState.lastInput = GameState.confirmPasswordField.text.toString();
        // Ends with the same screen switch as step 0, but requests registration instead of
        // settings.
        MainCanvas.setScreen(GameState2.stateStart);
        LoadingScreen.requestRegistration();
    }
}
