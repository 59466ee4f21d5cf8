/*
 * Builds every menu form of the front end once in the constructor: main, options, table and
 * support, plus phone and login when GameState.columnCount is 2. Each row is wired to a command
 * object. The instance then paints and drives whichever form the static currentScreen holds.
 * Pointer events are turned into key codes (3 and 4 soft keys, 8 select, 1/2/5/6 directions,
 * others characters) and handled in two phases: a press only marks rows or soft keys active, and
 * the release clears those marks and runs the command. updateButtons, restartGame and the
 * bet-message methods reconfigure rows or show messages on the same shared static forms, so the
 * constructor has to run before any of them.
 */
package game.blackjack;

import app.command.Command2;
import app.text.BitmapFont;
import app.text.Event;
import app.text.Form2;
import app.text.GameScreen;
import app.text.ListRow;
import app.text.MainCanvas;
import app.text.TextEntryForm;
import app.text.TextField2;
import app.text.TextSprite;
import game.GameSettings;
import game.action.ButtonStyle;
import game.action.GameListAction;
import game.action.OpenSiteAction;
import game.action.BackAction;
import game.action.PhoneSubmitAction;
import game.action.ContinueGameAction;
import game.action.ScreenManager;
import game.action.ShowMessageAction;
import game.action.PasswordFormAction;
import game.action.ToggleFieldAction;
import game.org.DepositScreens;
import game.org.GameState;
import game.org.GameState2;
import game.org.SP_MIDlet;
import game.org.StripedPanel;

/**
 * All state lives in static fields, so every instance shares one set of forms, and each
 * constructor call rebuilds and overwrites them.
 */
public final class BlackjackGame extends GameScreen {
    /**
     * The form that paint and every input handler act on; the constructor points it at mainMenu.
     */
    public static Form2 currentScreen;

    public static Form2 emptyScreen = new Form2();
    public static Form2 mainMenu;
    public static Form2 optionsMenu;
    public static Form2 tableMenu;
    public static Form2 gameScreen;
    public static Form2 supportMenu;
    public static Form2 inviteScreen;
    public static Form2 invitePreview;
    /**
     * Stays null unless GameState.columnCount is 2 when the constructor runs, because only that
     * branch builds it.
     */
    public static Form2 loginMenu;
    public static Form2 contactMenu;
    /**
     * Built only in the same columnCount == 2 branch as loginMenu, otherwise null.
     */
    public static Form2 phoneMenu;
    /** The Banking row's form: deposit page 0, set once updateButtons has built it. */
    public static Form2 bankingScreen;
    /**
     * Row in the table menu that switches to supportMenu through a ScreenManager.
     */
    private static ListRow supportRow;
    public static ListRow homeButton;
    public static ListRow loginButton;
    public static ListRow registerButton;
    public static ListRow tableButton;
    public static ListRow soundToggle;
    public static ListRow vibrateToggle;
    private static ListRow contactRow;
    public static ListRow infoButton;
    public static ListRow dealButton;
    public static ListRow optionsRow;
    public static ListRow settingsButton;
    private static ListRow statsRow;
    public static ListRow chipButton;
    public static ListRow helpButton;
    public static ListRow backButton;
    private static ListRow backRow;
    public static TextField2 countryCodeField;
    public static TextField2 phoneNumberField;
    /**
     * ClearHistoryAction shared as the back action of optionsMenu and of the message screen shown
     * by restartGame.
     */
    public static Command2 gameController;
    /**
     * Runs on key code 7, and on 35 when MainCanvas.fullKeyboard is off.
     */
    private static Command2 softKeyHandler;
    /**
     * Single GameListAction instance that buildMainMenu attaches to chipButton, so rebuilding the
     * main menu reuses it.
     */
    private static GameListAction chipHandler;
    /**
     * When set, and the user is not logged in but GameState.serverUrl is non-null, updateButtons
     * hides the deal, home, chip, info, contact and help rows.
     */
    public static boolean isHidden;
    public static boolean isReady;
    public static boolean isBusy;
    /**
     * Set by activate when the main menu is shown; while it is true, paint stops resetting
     * visibleCount, so the item-by-item reveal can advance.
     */
    public static boolean isMenuLocked;
    /**
     * Index into wobbleOffsets for the item being revealed; wraps to 0 after the last entry.
     */
    private static int animFrame;
    /**
     * How many main-menu items have finished their reveal and are painted at rest.
     */
    private static int visibleCount;
    /**
     * Vertical offsets for the four frames of one item's reveal: lifted by a full
     * BitmapFont.defaultSpacing, then 4 pixels up, 1 down, then resting.
     */
    private static int[] wobbleOffsets;

    static {
        isHidden = false;
        isReady = false;
        isBusy = false;
        animFrame = 0;
        visibleCount = 0;
        isMenuLocked = false;
        wobbleOffsets = new int[]{-BitmapFont.defaultSpacing, -4, 1, 0};
    }

    /**
     * The forms are filled in dependency order: optionsMenu and tableMenu come before the rows
     * that open them, and buildMainMenu runs last because its rows point at those forms.
     */
    public BlackjackGame() {
        BlackjackGame.mainMenu = new Form2(9);
        BlackjackGame.optionsMenu = new Form2(6);
        BlackjackGame.gameScreen = new Form2(15);

        BlackjackGame.supportMenu = new Form2(5);
        BlackjackGame.inviteScreen = new Form2(5);
        BlackjackGame.invitePreview = new Form2(5);

        BlackjackGame.tableMenu = new Form2(8);

        new Form2(8);

        // currentScreen is set while mainMenu is still empty; buildMainMenu fills it at the end of
        // the constructor.
        BlackjackGame.currentScreen = BlackjackGame.mainMenu;
        BlackjackGame.gameController = new ClearHistoryAction();
        BlackjackGame.softKeyHandler = new ToggleFieldAction();
        BlackjackGame.chipHandler = new GameListAction();

        // The title sprite is placed at half of BitmapFont.fontIndex, the value paint uses as the
        // clip width, so it sits at the horizontal centre; anchor 3 is set on it right after.
        BlackjackGame.optionsMenu.add(new TextSprite(GameState.uiLabels[0], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, BlackjackGame.optionsMenu.size);

        BlackjackGame.optionsMenu.items[0].anchor = 3;

        // Built now without a command, but only appended to optionsMenu after the sound, vibrate
        // and bet rows, so it lands near the end of the list.
        BlackjackGame.helpButton = new ListRow(76, 0, null);

        BlackjackGame.tableMenu.add(new TextSprite(GameState.uiLabels[14], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, 0);

        BlackjackGame.tableMenu.items[0].anchor = 3;

        // The sound row exists only when the application property "Sound" is "1"; a missing
        // property falls back to "0" and leaves it out.
        final boolean b = MainCanvas.getAppPropertyOr("Sound", "0").equals("1");

        if (b) {
            final byte[] array = SP_MIDlet.readRecord("isSound");
            // A missing "isSound" record counts as on; otherwise the first byte must be 49, the
            // ASCII code for '1'.
            final boolean soundOn = array == null || array[0] == 49;
            BlackjackGame.soundToggle = new ListRow(9, 0, soundOn ? "0N" : "0FF");
            BlackjackGame.optionsMenu.add(BlackjackGame.soundToggle, 0, BlackjackGame.optionsMenu.size);
            BlackjackGame.soundToggle.visible = true;
            BlackjackGame.soundToggle.command = new ToggleMusicAction();
            // The row just added is the last item, so its width is copied onto the form's entry at
            // size - 1.
            BlackjackGame.optionsMenu.items[BlackjackGame.optionsMenu.size - 1].width = BlackjackGame.soundToggle.width;
            if (soundOn) {
                // Music resources are only loaded when sound starts enabled.
                GameState2.musicPlayer.load(GameState2.resourceNames);
            }
        }

        // The vibrate row follows the same rules as the sound row, with the "ISVibrate" property
        // and the "isVibrate" record.
        final boolean b2 = MainCanvas.getAppPropertyOr("ISVibrate", "0").equals("1");
        if (b2) {
            final byte[] array2 = SP_MIDlet.readRecord("isVibrate");
            final boolean vibrateOn = array2 == null || array2[0] == 49;
            BlackjackGame.vibrateToggle = new ListRow(82, 0, vibrateOn ? "0N" : "0FF");
            BlackjackGame.optionsMenu.add(BlackjackGame.vibrateToggle, 0, BlackjackGame.optionsMenu.size);
            BlackjackGame.vibrateToggle.visible = true;
            BlackjackGame.vibrateToggle.command = new ToggleSoundAction();
            BlackjackGame.optionsMenu.items[BlackjackGame.optionsMenu.size - 1].width = BlackjackGame.vibrateToggle.width;
        }

        // A single striped separator closes the toggle group when at least one toggle row was
        // added.
        if (b || b2) {
            final StripedPanel stripedPanel = new StripedPanel(2);
            stripedPanel.width = GameSettings.cardSpacingY;
            BlackjackGame.optionsMenu.add(stripedPanel, 0, BlackjackGame.optionsMenu.size);
        }

        // Size snapshot taken before createMenus and updateBetList run; the check below adds a
        // second separator only if those calls appended rows to optionsMenu. Example: 3 items
        // before and 5 after gives a separator between the bet rows and help.
        final int count = BlackjackGame.optionsMenu.size;
        BlackjackGame.supportRow = new ListRow(33, 0, null);
        BlackjackGame.supportRow.command = new ScreenManager(BlackjackGame.supportMenu);
        BlackjackGame.tableMenu.add(BlackjackGame.supportRow, 0, BlackjackGame.tableMenu.size);

        // These run only after optionsMenu and tableMenu exist, since the size check that follows
        // expects they may add to optionsMenu.
        GameState2.createMenus();
        GameState2.updateBetList(true);

        // Measured and refreshed before the help and settings rows are added; arrange runs again
        // once they are in.
        BlackjackGame.optionsMenu.measure();
        BlackjackGame.optionsMenu.refresh();

        if (count != BlackjackGame.optionsMenu.size) {
            final StripedPanel stripedPanel2 = new StripedPanel(2);
            stripedPanel2.width = GameSettings.cardSpacingY;
            BlackjackGame.optionsMenu.add(stripedPanel2, 0, BlackjackGame.optionsMenu.size);
        }

        if (BlackjackGame.helpButton != null) {
            BlackjackGame.helpButton.layout();
            BlackjackGame.optionsMenu.add(BlackjackGame.helpButton, 0, BlackjackGame.optionsMenu.size);
        }
        BlackjackGame.settingsButton = new ListRow(71, 0, null);
        BlackjackGame.settingsButton.command = new PasswordFormAction();
        BlackjackGame.settingsButton.layout();
        BlackjackGame.optionsMenu.add(BlackjackGame.settingsButton, 0, BlackjackGame.optionsMenu.size);
        // Backing out of the options menu sends event type 1 to gameController.
        BlackjackGame.optionsMenu.setBackAction(new Event(1, BlackjackGame.gameController));
        BlackjackGame.optionsMenu.arrange();
        // Margins 22 and 5 and spacing 71 and 5 are the values most menus in this constructor use;
        // the phone, login and table menus differ in their margins.
        BlackjackGame.optionsMenu.setMargins(22, 5);
        BlackjackGame.optionsMenu.setSpacing(71, 5);
        BlackjackGame.optionsMenu.focusFirst();


        BlackjackGame.statsRow = new ListRow(54, 0, null);
        BlackjackGame.statsRow.command = new ShowMessageAction(2);
        BlackjackGame.tableMenu.add(BlackjackGame.statsRow, 0, BlackjackGame.tableMenu.size);
        BlackjackGame.backRow = new ListRow(111, 0, null);
        final ReturnToMenuAction backRow = new ReturnToMenuAction();
        BlackjackGame.backRow.command = backRow;
        BlackjackGame.tableMenu.add(BlackjackGame.backRow, 0, BlackjackGame.tableMenu.size);
        // The version row is not kept in a field, so its command is attached through the last slot
        // of tableMenu.
        BlackjackGame.tableMenu.add(new ListRow(73, 0, null), 0, BlackjackGame.tableMenu.size);
        BlackjackGame.tableMenu.items[BlackjackGame.tableMenu.size - 1].command = new ShowVersionAction();

        BlackjackGame.supportMenu.add(new TextSprite(GameState.uiLabels[16], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, BlackjackGame.supportMenu.size);
        BlackjackGame.supportMenu.items[0].anchor = 3;
        // Font 11 is the body-text font used for every explanatory paragraph here; headers use
        // GameState2.CARD_LIMIT_TEXT.
        BlackjackGame.supportMenu.add(new TextSprite("Our 24/7 Customer Support will be happy to assist you in one of the following ways:", GameSettings.cardSpacingY, 11), 0, BlackjackGame.supportMenu.size);


        // Unlike the other rows, this label comes from GameState.keyLabels rather than a numeric
        // text index.
        BlackjackGame.contactRow = new ListRow(GameState.keyLabels[12], 0, null);
        BlackjackGame.supportMenu.add(BlackjackGame.contactRow, 0, BlackjackGame.supportMenu.size);
        BlackjackGame.supportMenu.add(new ListRow(25, 0, null), 0, BlackjackGame.supportMenu.size);
        BlackjackGame.supportMenu.add(new ListRow(26, 0, null), 0, BlackjackGame.supportMenu.size);
        // Items 2 to 4 are the three contact rows added just above. OpenSiteAction gets 0, 1 and 2
        // in that order, so adding an item before them shifts the wiring.
        for (int i = 0; i < 3; ++i) {
            BlackjackGame.supportMenu.items[i + 2].visible = true;
            BlackjackGame.supportMenu.items[i + 2].command = new OpenSiteAction(i);
        }
        BlackjackGame.supportMenu.arrange();
        BlackjackGame.supportMenu.measure();
        BlackjackGame.supportMenu.setMargins(22, 5);
        BlackjackGame.supportMenu.setSpacing(71, 5);
        BlackjackGame.supportMenu.focusFirst();

        boolean b3;
        // The assignment inside the condition stores the result in b3, so the login block below is
        // built under the same columnCount == 2 test.
        if (b3 = GameState.columnCount == 2) {
            BlackjackGame.phoneMenu = new Form2(7);
            BlackjackGame.phoneMenu.add(new TextSprite(GameState.uiLabels[5], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, BlackjackGame.phoneMenu.size);
            BlackjackGame.phoneMenu.items[0].anchor = 3;
            // The title's PhoneSubmitAction is also attached to both text fields below, so
            // submitting from either field runs the same action instance.
            BlackjackGame.phoneMenu.items[0].command = new PhoneSubmitAction();
            BlackjackGame.phoneMenu.add(new TextSprite("Please enter your phone number:", GameSettings.cardSpacingY, 11), 0, BlackjackGame.phoneMenu.size);
            BlackjackGame.phoneMenu.add(new TextSprite(GameState.buttonTexts[112], GameSettings.cardSpacingY, 11), 0, BlackjackGame.phoneMenu.size);
            BlackjackGame.countryCodeField = new TextField2();
            BlackjackGame.countryCodeField.maxChars = 4;
            BlackjackGame.countryCodeField.columns = 4;
            BlackjackGame.countryCodeField.height = GameState.rowHeightPx;
            BlackjackGame.countryCodeField.cursorPos = 0;
            BlackjackGame.countryCodeField.command = BlackjackGame.phoneMenu.items[0].command;
            // The country code field is prefilled from the DefaultCountryCode property; the value
            // "NA" leaves it empty.
            String text = MainCanvas.getAppPropertyOr("DefaultCountryCode", "972");
            if (text.equals("NA")) {
                text = "";
            }
            BlackjackGame.countryCodeField.text = new StringBuffer(text);
            BlackjackGame.phoneMenu.add(BlackjackGame.countryCodeField, 0, BlackjackGame.phoneMenu.size);
            BlackjackGame.phoneMenu.add(new TextSprite(GameState.buttonTexts[113], GameSettings.cardSpacingY, 11), 0, BlackjackGame.phoneMenu.size);
            BlackjackGame.phoneNumberField = new TextField2();
            BlackjackGame.phoneNumberField.maxChars = 15;
            BlackjackGame.phoneNumberField.columns = 15;
            // The phone field is as wide as 15 columns need, but never wider than
            // GameSettings.cardSpacingY.
            BlackjackGame.phoneNumberField.width = GameState.fieldWidth(BlackjackGame.phoneNumberField.columns);
            BlackjackGame.phoneNumberField.width = Math.min(BlackjackGame.phoneNumberField.width, GameSettings.cardSpacingY);
            BlackjackGame.phoneNumberField.height = GameState.rowHeightPx;
            BlackjackGame.phoneNumberField.cursorPos = 0;
            BlackjackGame.phoneNumberField.command = BlackjackGame.phoneMenu.items[0].command;
            BlackjackGame.phoneMenu.add(BlackjackGame.phoneNumberField, 0, BlackjackGame.phoneMenu.size);
            BlackjackGame.phoneMenu.add(new TextSprite("(Example: 0787123456)", GameSettings.cardSpacingY, 11), 0, BlackjackGame.phoneMenu.size);
            BlackjackGame.phoneMenu.measure();
            BlackjackGame.phoneMenu.setMargins(22, 15);
            BlackjackGame.phoneMenu.setSpacing(71, 5);
            BlackjackGame.phoneMenu.arrange();
            // Items are title 0, prompt 1, label 2, country code 3, label 4 and phone number 5, so
            // select(5) opens the form on the phone number field.
            BlackjackGame.phoneMenu.select(5);
        }
        if (b3) {
            BlackjackGame.loginMenu = new Form2(7);
            BlackjackGame.loginMenu.add(new TextSprite(GameState.uiLabels[47], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, BlackjackGame.loginMenu.size);
            BlackjackGame.loginMenu.items[0].anchor = 3;
            BlackjackGame.loginMenu.add(new TextSprite("Login with an existing account, or register a new account:", GameSettings.cardSpacingY, 11), 0, BlackjackGame.loginMenu.size);
            // A login button's width is its text width plus twice its gap; for example, text 40
            // pixels wide with a gap of 3 gives 46.
            BlackjackGame.loginButton = new ListRow(GameState.buttonTexts[74], -1, null);
            final ListRow loginButton = BlackjackGame.loginButton;
            final ListRow loginButton2 = BlackjackGame.loginButton;
            final int stringWidth = BitmapFont.stringWidth(GameState.buttonTexts[74], 0);
            final ListRow loginButton3 = BlackjackGame.loginButton;
            final int n2 = stringWidth + (loginButton3.gap << 1);
            loginButton2.width = n2;
            loginButton.width = n2;
            BlackjackGame.loginButton.visible = true;
            BlackjackGame.loginButton.anchor = 3;
            BlackjackGame.loginMenu.add(BlackjackGame.loginButton, BitmapFont.fontIndex >> 1, BlackjackGame.loginMenu.size);
            BlackjackGame.registerButton = new ListRow(GameState.buttonTexts[75], -1, null);
            final ListRow registerButton = BlackjackGame.registerButton;
            final ListRow registerButton2 = BlackjackGame.registerButton;
            final int stringWidth2 = BitmapFont.stringWidth(GameState.buttonTexts[75], 0);
            final ListRow registerButton3 = BlackjackGame.registerButton;
            final int n3 = stringWidth2 + (registerButton3.gap << 1);
            registerButton2.width = n3;
            registerButton.width = n3;
            BlackjackGame.registerButton.visible = true;
            BlackjackGame.registerButton.anchor = 3;
            BlackjackGame.loginMenu.add(BlackjackGame.registerButton, BitmapFont.fontIndex >> 1, BlackjackGame.loginMenu.size);
            BlackjackGame.loginMenu.add(new TextSprite("This account will be used whenever you next log in.", GameSettings.cardSpacingY, 11), 0, BlackjackGame.loginMenu.size);
            // Outside demo mode, login opens gameScreen and register takes the handler
            // GameState.getRegistrationHandler returns.
            if (GameState.isDemoMode) {
                final ListRow loginButton5 = BlackjackGame.loginButton;
                final ListRow registerButton5 = BlackjackGame.registerButton;
                // In demo mode, login and register share a single PhoneSubmitAction instance.
                final PhoneSubmitAction action = new PhoneSubmitAction();
                registerButton5.command = action;
                loginButton5.command = action;
            } else {
                BlackjackGame.loginButton.command = new ScreenManager(BlackjackGame.gameScreen);
                BlackjackGame.registerButton.command = GameState.getRegistrationHandler();
            }
            BlackjackGame.loginMenu.measure();
            BlackjackGame.loginMenu.setMargins(22, 15);
            BlackjackGame.loginMenu.setSpacing(71, 5);
            BlackjackGame.loginMenu.arrange();
            BlackjackGame.loginMenu.focusFirst();
        }
        // The loop starts at 1 so the title at index 0 keeps its own visibility while every row
        // below becomes visible.
        for (int n5 = 1; n5 < BlackjackGame.tableMenu.size; ++n5) {
            BlackjackGame.tableMenu.items[n5].visible = true;
        }
        BlackjackGame.tableMenu.measure();
        BlackjackGame.tableMenu.arrange();
        BlackjackGame.tableMenu.setSpacing(71, 5);
        BlackjackGame.tableMenu.setMargins(22, 10);
        BlackjackGame.tableMenu.focusFirst();
        // Each menu starts scrolled to its first item.
        BlackjackGame.tableMenu.setTopIndex(0);
        BlackjackGame.supportMenu.setTopIndex(0);
        BlackjackGame.optionsMenu.setTopIndex(0);
        // Must follow the options and table menu setup, since the main-menu rows hold
        // ScreenManagers for those forms.
        buildMainMenu();
        // The table screen is registered in MainCanvas.screens under GameState2.stateGame, where
        // the game state switches to it.
        MainCanvas.screens[GameState2.stateGame] = new BlackjackTable();
    }

    /**
     * Paints, in order: background, optional overlay image, separators, soft keys, then the
     * current form's items, with a staged reveal on the main menu.
     */
    public final void paint() {
        // On a short screen with swapped soft keys only the keypad warning is painted; every input
        // handler checks the same condition and ignores input.
        if (MainCanvas.swapSoftKeys && MainCanvas.instance.getHeight() < 200) {
            showKeypadWarning();
            return;
        }
        // Graphics.translate is relative, so subtracting the current translation returns the
        // origin to 0,0 before the full-screen clip is set.
        BitmapFont.graphics.translate(-BitmapFont.graphics.getTranslateX(), -BitmapFont.graphics.getTranslateY());
        BitmapFont.graphics.setClip(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
        if (GameState2.greenBackground != null) {
            // Anchor 20 is TOP|LEFT; the image's bottom edge ends colorPalette.length pixels above
            // the bottom of the clip.
            BitmapFont.graphics.drawImage(GameState2.greenBackground, 0, BitmapFont.defaultSpacing - GameSettings.colorPalette.length - GameState2.greenBackground.getHeight(), 20);
        } else {
            BitmapFont.graphics.setColor(GameState.backgroundColor);
            BitmapFont.graphics.fillRect(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
        }
        // The background image covers every form except the main menu.
        if (BlackjackGame.currentScreen != BlackjackGame.mainMenu && GameState2.backgroundImage != null) {
            BitmapFont.graphics.drawImage(GameState2.backgroundImage, 0, 0, 20);
        }
        MainCanvas.drawSeparators();
        if (BlackjackGame.currentScreen.rightSoftKey != null) {
            // Soft keys sit at y 304: the right one at menuRowOffsets[3] and the left one at
            // menuRowOffsets[0], the same points the pointer hit tests use.
            BitmapFont.graphics.translate(GameState.menuRowOffsets[3] - BitmapFont.graphics.getTranslateX(), 304 - BitmapFont.graphics.getTranslateY());
            BlackjackGame.currentScreen.rightSoftKey.paint();
        }
        if (BlackjackGame.currentScreen.leftSoftKey != null) {
            BitmapFont.graphics.translate(GameState.menuRowOffsets[0] - BitmapFont.graphics.getTranslateX(), 304 - BitmapFont.graphics.getTranslateY());
            BlackjackGame.currentScreen.leftSoftKey.paint();
        }
        // While isMenuLocked is set, visibleCount keeps counting up from the value activate gave
        // it instead of jumping to the item count. This is what lets the reveal run.
        if (!BlackjackGame.isMenuLocked) {
            BlackjackGame.visibleCount = BlackjackGame.currentScreen.size;
        }
        // The main menu reveals its items one by one, each with a short bounce.
        if (BlackjackGame.currentScreen == BlackjackGame.mainMenu && !GameState.isLowMemory && GameState.networkStatus.equals("NA")) {
            // Items that have finished revealing are painted at rest, from the last to the first.
            for (int n = BlackjackGame.visibleCount - 1; n > -1; --n) {
                BitmapFont.graphics.translate(BlackjackGame.currentScreen.positions[n][0] - BitmapFont.graphics.getTranslateX(), BlackjackGame.currentScreen.positions[n][1] - BitmapFont.graphics.getTranslateY());
                BlackjackGame.currentScreen.items[n].paint();
            }
            if (BlackjackGame.visibleCount < BlackjackGame.currentScreen.size) {
                // Example: with visibleCount 2 and animFrame 0, item 2 is drawn defaultSpacing
                // above its slot; over the next paints it is drawn 4 up, 1 down, then at rest. The
                // fourth paint wraps animFrame and makes visibleCount 3, so each item takes four
                // paints.
                BitmapFont.graphics.translate(BlackjackGame.currentScreen.positions[BlackjackGame.visibleCount][0] - BitmapFont.graphics.getTranslateX(), BlackjackGame.currentScreen.positions[BlackjackGame.visibleCount][1] - BitmapFont.graphics.getTranslateY() + BlackjackGame.wobbleOffsets[BlackjackGame.animFrame]);
                BlackjackGame.currentScreen.items[BlackjackGame.visibleCount].paint();
                if (++BlackjackGame.animFrame >= BlackjackGame.wobbleOffsets.length) {
                    BlackjackGame.animFrame = 0;
                    ++BlackjackGame.visibleCount;
                }
                // Sets BitmapFont.ready, as activate does when a reveal starts. Returning here
                // skips nothing else, because the painting above already covered every item up to
                // the one being revealed.
                BitmapFont.ready = true;
                return;
            }
        } else {
            BlackjackGame.currentScreen.paintItems();
        }
    }

    /**
     * Paints the same background as paint, then a fixed message on how to hide the keypad.
     */
    public static void showKeypadWarning() {
        BitmapFont.graphics.translate(-BitmapFont.graphics.getTranslateX(), -BitmapFont.graphics.getTranslateY());
        BitmapFont.graphics.setClip(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
        if (GameState2.greenBackground != null) {
            BitmapFont.graphics.drawImage(GameState2.greenBackground, 0, BitmapFont.defaultSpacing - GameSettings.colorPalette.length - GameState2.greenBackground.getHeight(), 20);
        } else {
            BitmapFont.graphics.setColor(GameState.backgroundColor);
            BitmapFont.graphics.fillRect(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
        }
        // The wrapped lines are cached in GameState.pendingSelection, so the text is wrapped only
        // on the first call.
        if (GameState.pendingSelection == null) {
            GameState.pendingSelection = BitmapFont.wrapText(11, "In order to play Blackjack, you must hide your keypad.\nTo hide, go to menu option 'View' and select 'Hide keypad'.", GameSettings.cardSpacingY);
        }
        BitmapFont.drawLinesSpaced(11, GameState.pendingSelection, 22, GameSettings.cardSpacingX, 2, 20);
    }

    /**
     * A press only selects and highlights; the matching release in handlePointerReleased runs the
     * command.
     */
    public final void handlePointerPressed(int n, int n2) {
        if (MainCanvas.swapSoftKeys && MainCanvas.instance.getHeight() < 200) {
            return;
        }
        // Mode 1 asks findItem for a press hit test; -1 means no item was hit, so the soft-key
        // areas are tested.
        final int findItem = BlackjackGame.currentScreen.findItem(n, n2, 1);
        if (findItem > -1) {
            final Form2 currentScreen = BlackjackGame.currentScreen;
            final BlackjackGame blackjackGame = this;
            // Tapping a text field moves focus there without activating it: the old field is
            // unfocused and the cursor goes to position 0.
            if (currentScreen.items[findItem] instanceof TextField2) {
                if (currentScreen.focus != findItem && currentScreen.items[currentScreen.focus] instanceof TextField2) {
                    ((TextField2) currentScreen.items[currentScreen.focus]).unfocus();
                }
                ((TextField2) currentScreen.items[findItem]).moveCursor(0);
                currentScreen.select(findItem);
                currentScreen.focus = findItem;
            } else if (currentScreen.items[findItem].visible) {
                // Tapping any other visible row is handled like pressing select (key 8).
                currentScreen.select(findItem);
                blackjackGame.handleKeyPressed(8);
            }
        } else {
            // The button box is a quarter of the width and the full height of font image 6.
            final int n4 = BitmapFont.fontImages[6].getWidth() / 4;
            final int height = BitmapFont.fontImages[6].getHeight();
            // Adding half a button to the tap point centres the hit box on the offset: with a
            // width of 40 and an offset of 10, taps from x -10 to 30 match, and vertically from
            // 304 minus half the height to 304 plus half.
            final int n5 = n + (n4 >> 1);
            final int n6 = n2 + (height >> 1);
            if (n5 >= GameState.menuRowOffsets[0] && n6 >= 304 && n5 <= GameState.menuRowOffsets[0] + n4 && n6 <= 304 + height && isEnabled(BlackjackGame.currentScreen.leftSoftKey)) {
                this.handleKeyPressed(3);
            } else if (n5 >= GameState.menuRowOffsets[3] && n6 >= 304 && n5 <= GameState.menuRowOffsets[3] + n4 && n6 <= 304 + height && isEnabled(BlackjackGame.currentScreen.rightSoftKey)) {
                this.handleKeyPressed(4);
            }
        }
    }

    /**
     * Releases mirror the presses: a hit on a row finishes select, and a hit on a soft-key area
     * finishes that key.
     */
    public final void handlePointerReleased(final int n, final int n2) {
        if (MainCanvas.swapSoftKeys && MainCanvas.instance.getHeight() < 200) {
            return;
        }
        final int findItem = BlackjackGame.currentScreen.findItem(n, n2, 2);
        if (findItem > -1) {
            final Form2 currentScreen = BlackjackGame.currentScreen;
            final BlackjackGame blackjackGame = this;
            // An active focused item is cast to TextField2 and opened in TextEntryForm for
            // full-screen entry, so only text fields may be active when focused.
            if (currentScreen.items[currentScreen.focus].active) {
                TextEntryForm.show((TextField2) currentScreen.items[currentScreen.focus]);
                return;
            }
            if (currentScreen.items[findItem].visible) {
                blackjackGame.handleKeyReleased(8);
            }
        } else {
            final int n4 = BitmapFont.fontImages[6].getWidth() / 4;
            final int height = BitmapFont.fontImages[6].getHeight();
            final int n5 = n + (n4 >> 1);
            final int n6 = n2 + (height >> 1);
            if (n5 >= GameState.menuRowOffsets[0] && n6 >= 304 && n5 <= GameState.menuRowOffsets[0] + n4 && n6 <= 304 + height && isEnabled(BlackjackGame.currentScreen.leftSoftKey)) {
                this.handleKeyReleased(3);
            } else if (n5 >= GameState.menuRowOffsets[3] && n6 >= 304 && n5 <= GameState.menuRowOffsets[3] + n4 && n6 <= 304 + height && isEnabled(BlackjackGame.currentScreen.rightSoftKey)) {
                this.handleKeyReleased(4);
            }
        }
    }

    /**
     * Mode 3 lets the form track the drag; the returned index is not used.
     */
    public final void handlePointerDragged(final int n, final int n2) {
        BlackjackGame.currentScreen.findItem(n, n2, 3);
    }

    /**
     * A soft key only counts as pressable when it exists and is visible.
     */
    private static boolean isEnabled(final Event event) {
        return event != null && event.visible;
    }

    /**
     * Marks items and soft keys active for painting; handleKeyReleased runs the commands.
     */
    public final void handleKeyPressed(int n) {
        if (MainCanvas.swapSoftKeys && MainCanvas.instance.getHeight() < 200) {
            return;
        }
        if (n == 4) {
            // With MainCanvas.bbDevice set and no pointer, soft-key codes are ignored here and in
            // the release handler; select and panels take their place.
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer) {
                return;
            }
            if (BlackjackGame.currentScreen.rightSoftKey != null && BlackjackGame.currentScreen.rightSoftKey.visible) {
                BlackjackGame.currentScreen.rightSoftKey.active = true;
                // When the last item's textIndex is 6 or 10, the right soft key also selects and
                // highlights that last row.
                if (6 == BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.size - 1].textIndex || 10 == BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.size - 1].textIndex) {
                    BlackjackGame.currentScreen.select(BlackjackGame.currentScreen.size - 1);
                    BlackjackGame.currentScreen.setActive(true);
                }
            }
            return;
        }
        if (n == 3) {
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer) {
                return;
            }
            if (isEnabled(BlackjackGame.currentScreen.leftSoftKey)) {
                BlackjackGame.currentScreen.leftSoftKey.active = true;
            }
            return;
        }
        if (n == 8) {
            BlackjackGame.currentScreen.setActive(true);
            if (isEnabled(BlackjackGame.currentScreen.leftSoftKey)) {
                // The left soft key's highlight follows the form's pending flag instead of being
                // set outright.
                BlackjackGame.currentScreen.leftSoftKey.active = BlackjackGame.currentScreen.pending;
            }
            return;
        }
        if (n == 1) {
            // Left first moves to panel 1 on those devices; only once in panel 1 does it move
            // focus along leftIndex.
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer && BlackjackGame.currentScreen.panel != 1) {
                BlackjackGame.currentScreen.switchPanel(1);
                return;
            }
            BlackjackGame.currentScreen.moveFocus(BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].leftIndex);
            if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus] instanceof TextField2) {
                ((TextField2) BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus]).focus();
            }
            return;
        }
        if (n == 6) {
            // On those devices, right does nothing outside panel 1.
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer && BlackjackGame.currentScreen.panel != 1) {
                return;
            }
            BlackjackGame.currentScreen.moveFocus(BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].rightIndex);
            if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus] instanceof TextField2) {
                ((TextField2) BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus]).focus();
            }
            return;
        }
        if (n == 2) {
            // Up and down scroll the form on those devices instead of moving focus along upIndex
            // and downIndex.
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer) {
                BlackjackGame.currentScreen.scrollUp();
                return;
            }
            BlackjackGame.currentScreen.moveFocus(BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].upIndex);
            return;
        }
        else if (n == 5) {
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer) {
                BlackjackGame.currentScreen.scrollDown();
                return;
            }
            BlackjackGame.currentScreen.moveFocus(BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].downIndex);
            return;
        }
        // Any other code continues only if TextField2 knows it, or it is 35 or 7.
        if (TextField2.indexOfKeyCode(n) == -1 && n != 35 && n != 7) {
            return;
        }
        // Subtracting 48 turns an ASCII digit into its value ('5' is 53, giving 5). Codes 35 and 7
        // both become 35, so they find the same shortcut item.
        int n2 = n - 48;
        if (n == 35 || n == 7) {
            n2 = 35;
        }
        final int key;
        if ((key = BlackjackGame.currentScreen.findKey(n2)) > -1 && BlackjackGame.currentScreen.items[key].visible) {
            BlackjackGame.currentScreen.select(key);
            // heights[3] above limits[3] means the content is taller than its area, so the form
            // scrolls when the selected item cannot take focus in view.
            if (BlackjackGame.currentScreen.heights[3] > BlackjackGame.currentScreen.limits[3] && !BlackjackGame.currentScreen.canFocus(BlackjackGame.currentScreen.focus)) {
                BlackjackGame.currentScreen.scrollToFocus();
            }
            BlackjackGame.currentScreen.setActive(true);
            // The left soft key lights up only when it has no command of its own, because release
            // then runs the focused item's command.
            if (isEnabled(BlackjackGame.currentScreen.leftSoftKey) && BlackjackGame.currentScreen.leftSoftKey.command == null) {
                BlackjackGame.currentScreen.leftSoftKey.active = true;
            }
        }
    }

    /**
     * Highlights are cleared before any command runs, so a command that changes currentScreen
     * leaves no key marked active on the old form.
     */
    public final void handleKeyReleased(int n) {
        if (isEnabled(BlackjackGame.currentScreen.leftSoftKey)) {
            BlackjackGame.currentScreen.leftSoftKey.active = false;
        }
        if (isEnabled(BlackjackGame.currentScreen.rightSoftKey)) {
            BlackjackGame.currentScreen.rightSoftKey.active = false;
        }
        BlackjackGame.currentScreen.setActive(false);
        // On pointer devices a pressedKey of -255 is replaced by this key code.
        if (MainCanvas.pressedKey == -255 && MainCanvas.hasPointer) {
            MainCanvas.pressedKey = n;
        }
        if (n == 4) {
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer) {
                return;
            }
            if (isEnabled(BlackjackGame.currentScreen.rightSoftKey)) {
                BlackjackGame.currentScreen.rightSoftKey.command.execute();
            }
            return;
        }
        if (n == 3) {
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer) {
                return;
            }
            // The left soft key runs its own command when it has one; otherwise it runs the
            // focused item's command.
            if (isEnabled(BlackjackGame.currentScreen.leftSoftKey) && BlackjackGame.currentScreen.leftSoftKey.command != null) {
                BlackjackGame.currentScreen.leftSoftKey.command.execute();
            } else if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command != null) {
                BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command.execute();
            }
            return;
        }
        if (n == 8) {
            // On those devices select depends on the panel: panels 1 and 0 run the focused item's
            // command, else the left soft key's, and panel 2 runs the right soft key's. Panel 0
            // also needs a left soft key to exist.
            if (MainCanvas.bbDevice && !MainCanvas.hasPointer) {
                if (BlackjackGame.currentScreen.panel == 1) {
                    if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command != null) {
                        BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command.execute();
                    } else if (BlackjackGame.currentScreen.leftSoftKey != null && BlackjackGame.currentScreen.leftSoftKey.command != null) {
                        BlackjackGame.currentScreen.leftSoftKey.command.execute();
                    }
                } else if (BlackjackGame.currentScreen.panel == 2 && BlackjackGame.currentScreen.rightSoftKey != null && BlackjackGame.currentScreen.rightSoftKey.command != null) {
                    BlackjackGame.currentScreen.rightSoftKey.command.execute();
                } else if (BlackjackGame.currentScreen.panel == 0 && BlackjackGame.currentScreen.leftSoftKey != null) {
                    if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command != null) {
                        BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command.execute();
                    } else if (BlackjackGame.currentScreen.leftSoftKey != null && BlackjackGame.currentScreen.leftSoftKey.command != null) {
                        BlackjackGame.currentScreen.leftSoftKey.command.execute();
                    }
                }
            } else if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command != null) {
                BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command.execute();
            } else if (BlackjackGame.currentScreen.leftSoftKey != null && BlackjackGame.currentScreen.leftSoftKey.command != null) {
                BlackjackGame.currentScreen.leftSoftKey.command.execute();
            }
            return;
        }
        // Digits and the listed character codes are first tried as shortcuts through findKey(n -
        // 48); for example, 'a' (97) looks up 49. A hit runs only if it is already focused and has
        // a command. A miss types the character into the focused field.
        switch (n) {
            case 32:
            case 33:
            case 44:
            case 46:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 63:
            case 64:
            case 66:
            case 67:
            case 68:
            case 69:
            case 71:
            case 74:
            case 77:
            case 84:
            case 85:
            case 97:
            case 108:
            case 111:
            case 113:
            case 122: {
                final int key;
                if ((key = BlackjackGame.currentScreen.findKey(n - 48)) > -1) {
                    if (key == BlackjackGame.currentScreen.focus && BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command != null) {
                        BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command.execute();
                        return;
                    }
                } else {
                    handleCharInput(n);
                }
                return;
            }
            default:
                // '#' (35) is typed on a full keyboard; otherwise it runs softKeyHandler, as code
                // 7 always does.
                if (n == 35) {
                    if (MainCanvas.fullKeyboard) {
                        handleCharInput(n);
                    } else {
                        BlackjackGame.softKeyHandler.execute();
                    }
                    return;
                }
                if (n == 7) {
                    BlackjackGame.softKeyHandler.execute();
                    return;
                }
                // '*' (42) is typed on a full keyboard. Otherwise, in a focused text field, it
                // enters '.' where decimals are allowed and toggles letter case elsewhere.
                if (n == 42) {
                    if (MainCanvas.fullKeyboard) {
                        handleCharInput(n);
                        return;
                    }
                    if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus] instanceof TextField2) {
                        if (((TextField2) BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus]).allowDecimal) {
                            handleCharInput(46);
                        } else {
                            ((TextField2) BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus]).toggleCase();
                        }
                    }
                    return;
                } else {
                    // Any other code is only typed when a full keyboard supplies key text.
                    if (MainCanvas.fullKeyboard && MainCanvas.keyText != null) {
                        handleCharInput(n);
                        return;
                    }
                    return;
                }
        }
    }

    /**
     * An active focused item is cast to TextField2, so only text fields may be active here.
     */
    private static void handleCharInput(final int n) {
        if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].active) {
            boolean b = false;
            if (MainCanvas.fullKeyboard && MainCanvas.keyText != null) {
                // A full keyboard inserts the character directly; otherwise it goes through
                // multi-tap. A true result from either moves focus along downIndex.
                b = ((TextField2) BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus]).insertChar((char) n);
            } else {
                b = ((TextField2) BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus]).handleMultiTap((char) n);
            }
            if (b) {
                BlackjackGame.currentScreen.moveFocus(BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].downIndex);
            }
        } else if (BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus] instanceof TextField2 && BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command != null) {
            BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus].command.execute();
        }
    }

    /**
     * Restarts the reveal from the first item on every activation and marks BitmapFont ready, as
     * paint does while a reveal is in progress.
     */
    public final void activate() {
        BlackjackGame.visibleCount = 0;
        BlackjackGame.animFrame = 0;
        MainCanvas.setIdleTimeout(1);
        BitmapFont.ready = true;
        if (BlackjackGame.currentScreen == BlackjackGame.mainMenu) {
            // The lock is only set for the main menu; other forms keep taking visibleCount from
            // their size in paint.
            BlackjackGame.isMenuLocked = true;
        }
    }

    public static void updateButtons() {
        // Logged in: the deal row becomes kind 17 and plays in tournament mode, otherwise it
        // opens help. Card input is disabled and the back row is hidden. With no server URL and no
        // login, only the focus checks below run.
        if (GameState.isLoggedIn) {
            BlackjackGame.dealButton.textIndex = 17;
            if (GameState.isTournamentMode) {
                BlackjackGame.dealButton.command = new ContinueGameAction();
            } else {
                BlackjackGame.dealButton.command = new OpenHelpAction();
            }
            BlackjackGame.dealButton.visible = true;
            GameState.isCardEnabled = false;
            BlackjackGame.backButton.visible = false;
            if (BlackjackGame.settingsButton != null) {
                BlackjackGame.settingsButton.visible = true;
            }
            // A stored card expiry longer than one character shows the home row and builds deposit
            // page 0, kept as bankingScreen.
            if (GameState.cardExpiry.length() > 1 && BlackjackGame.homeButton != null) {
                BlackjackGame.homeButton.visible = true;
                DepositScreens.currentPage = 0;
                DepositScreens.showPage();
                BlackjackGame.bankingScreen = DepositScreens.screens[0];
            }
        } else if (null != GameState.serverUrl) {
            if (BlackjackGame.settingsButton != null) {
                BlackjackGame.settingsButton.visible = false;
            }
            if (BlackjackGame.isHidden) {
                BlackjackGame.dealButton.visible = false;
                if (BlackjackGame.homeButton != null) {
                    BlackjackGame.homeButton.visible = false;
                }
                BlackjackGame.chipButton.visible = false;
                if (BlackjackGame.infoButton != null) {
                    BlackjackGame.infoButton.visible = false;
                }
                if (BlackjackGame.contactRow != null) {
                    BlackjackGame.contactRow.visible = false;
                }
                if (BlackjackGame.helpButton != null) {
                    BlackjackGame.helpButton.visible = false;
                }
            } else {
                BlackjackGame.dealButton.visible = true;
                BlackjackGame.chipButton.visible = true;
                BlackjackGame.dealButton.textIndex = 0;
                BlackjackGame.infoButton.visible = true;

                // coinCount and columnCount choose both the deal command and GameState.lastCount.
                // Example: coinCount 2, columnCount 2, sound on, credit mode off gives lastCount
                // 0, a gameScreen deal, and the password prompt with settings label 48. With
                // coinCount other than 2 and columnCount 0, lastCount keeps its earlier value.
                if (GameState.coinCount != 2) {
                    if (GameState.columnCount == 0) {
                        BlackjackGame.dealButton.command = GameState.getRegistrationHandler();
                    } else if (GameState.columnCount == 1) {
                        GameState.lastCount = 1;
                        BlackjackGame.dealButton.command = new ScreenManager(BlackjackGame.gameScreen);
                    } else if (GameState.columnCount == 2) {
                        GameState.lastCount = 1;
                        BlackjackGame.dealButton.command = new ScreenManager(BlackjackGame.loginMenu);
                    }
                } else if (GameState.columnCount == 0) {
                    GameState.lastCount = 0;
                    BlackjackGame.dealButton.command = new ScreenManager(BlackjackGame.gameScreen);
                } else if (GameState.columnCount == 1) {
                    GameState.lastCount = 2;
                    BlackjackGame.dealButton.command = new ScreenManager(BlackjackGame.gameScreen);
                } else if (GameState.columnCount == 2) {
                    if (!GameState.isSoundOn) {
                        GameState.lastCount = 1;
                    } else if (GameState.isCreditMode) {
                        GameState.lastCount = 2;
                    } else {
                        GameState.lastCount = 0;
                    }
                    BlackjackGame.dealButton.command = new ScreenManager(BlackjackGame.gameScreen);
                }
                // lastCount picks which prompt is opened now; a value outside 0 to 2 opens none.
                switch (GameState.lastCount) {
                    case 0: {
                        GameState.showPasswordPrompt();
                        BlackjackGame.settingsButton.textIndex = 48;
                        break;
                    }
                    case 1: {
                        GameState.showLogin();
                        break;
                    }
                    case 2: {
                        GameState.showPasswordLogin();
                        break;
                    }
                }
            }
        }
        // Hiding rows can leave focus on an invisible item, so each menu moves focus back to its
        // first item; supportMenu is skipped while it is empty.
        if (!BlackjackGame.mainMenu.items[BlackjackGame.mainMenu.focus].visible) {
            BlackjackGame.mainMenu.focusFirst();
        }
        if (!BlackjackGame.optionsMenu.items[BlackjackGame.optionsMenu.focus].visible) {
            BlackjackGame.optionsMenu.focusFirst();
        }
        if (BlackjackGame.supportMenu.size != 0 && !BlackjackGame.supportMenu.items[BlackjackGame.supportMenu.focus].visible) {
            BlackjackGame.supportMenu.focusFirst();
        }
        if (!BlackjackGame.tableMenu.items[BlackjackGame.tableMenu.focus].visible) {
            BlackjackGame.tableMenu.focusFirst();
        }
    }

    /**
     * Shows or hides the bet rows, then repairs options focus.
     */
    public static void updateLogin(final boolean b) {
        GameState2.setBetVisible(b);
        if (!BlackjackGame.optionsMenu.items[BlackjackGame.optionsMenu.focus].visible) {
            BlackjackGame.optionsMenu.focusFirst();
        }
        // The main menu's options row takes the visibility of whichever options item holds focus
        // after the repair.
        BlackjackGame.optionsRow.visible = BlackjackGame.optionsMenu.items[BlackjackGame.optionsMenu.focus].visible;
    }

    /**
     * Clears mainMenu and rebuilds its rows in display order: deal, back, options, home, chip,
     * info, table.
     */
    private static void buildMainMenu() {
        if (BlackjackGame.mainMenu != null) {
            BlackjackGame.mainMenu.removeFrom(0);
        }

        BlackjackGame.dealButton = new ListRow(0, 0, null);
        BlackjackGame.tableButton = new ListRow(GameState.helpSupportLabel, 0, null);

        BlackjackGame.homeButton = new ListRow(2, 0, null);
        BlackjackGame.homeButton.command = new BackAction();

        BlackjackGame.infoButton = new ListRow(53, 0, null);
        BlackjackGame.infoButton.command = new ButtonStyle(0);

        BlackjackGame.dealButton.visible = false;
        BlackjackGame.mainMenu.add(BlackjackGame.dealButton, 0, BlackjackGame.mainMenu.size);

        BlackjackGame.backButton = new ListRow(1, 0, null);
        BlackjackGame.backButton.command = new OpenHelpAction();

        BlackjackGame.mainMenu.add(BlackjackGame.backButton, 0, BlackjackGame.mainMenu.size);

        BlackjackGame.optionsRow = new ListRow(3, 0, null);
        BlackjackGame.mainMenu.add(BlackjackGame.optionsRow, 0, BlackjackGame.mainMenu.size);
        BlackjackGame.optionsRow.command = new ScreenManager(BlackjackGame.optionsMenu);

        if (BlackjackGame.homeButton != null) {
            BlackjackGame.mainMenu.add(BlackjackGame.homeButton, 0, BlackjackGame.mainMenu.size);
        }

        BlackjackGame.chipButton = new ListRow(51, 0, null);
        BlackjackGame.chipButton.command = BlackjackGame.chipHandler;
        BlackjackGame.mainMenu.add(BlackjackGame.chipButton, 0, BlackjackGame.mainMenu.size);

        if (BlackjackGame.infoButton != null) {
            BlackjackGame.mainMenu.add(BlackjackGame.infoButton, 0, BlackjackGame.mainMenu.size);
        }

        BlackjackGame.tableButton.command = new ScreenManager(BlackjackGame.tableMenu);
        BlackjackGame.mainMenu.add(BlackjackGame.tableButton, 0, BlackjackGame.mainMenu.size);

        // Every row starts visible; backButton is then set from the stored "isPFF" flag and
        // updateButtons adjusts the rest.
        for (int i = 0; i < BlackjackGame.mainMenu.size; ++i) {
            BlackjackGame.mainMenu.items[i].visible = true;
        }

        final byte[] record;
        // A missing "isPFF" record counts as on, like the sound and vibrate records.
        boolean isPFF = (record = SP_MIDlet.readRecord("isPFF")) == null || record[0] == 49;

        BlackjackGame.backButton.visible = isPFF;
        // The main menu's scroll limit is the full BitmapFont.defaultSpacing; handleKeyPressed
        // compares it with heights[3] before scrolling.
        BlackjackGame.mainMenu.limits[3] = BitmapFont.defaultSpacing;
        BlackjackGame.mainMenu.arrange();
        BlackjackGame.mainMenu.measure();
        BlackjackGame.mainMenu.setMargins(22, 5);
        // Unlike the other menus, the main menu takes its spacing from GameSettings.cardSpacingX
        // and GameState2.phase.
        BlackjackGame.mainMenu.setSpacing(GameSettings.cardSpacingX, GameState2.phase);
        // GameState.isMusicOn is consumed once: it is cleared, and the back action of the current
        // form, mainMenu during construction, becomes ExitGameAction with event type 8.
        if (GameState.isMusicOn) {
            GameState.isMusicOn = false;
            final ExitGameAction extra = new ExitGameAction();
            BlackjackGame.currentScreen.setBackAction(new Event(8, extra));
        }
        BlackjackGame.mainMenu.focusFirst();
        BlackjackGame.mainMenu.setTopIndex(0);
    }

    /**
     * Logs the user out, rebuilds the buttons and shows an error message; a null message uses
     * GameState.errorNotice.
     */
    public static void restartGame(String s, final String s2) {
        // Any exception from releasing the music player is ignored so the logout still goes ahead.
        try {
            GameState2.musicPlayer.release();
        } catch (Exception ex) {
        }
        // Cleared before updateButtons so the buttons are rebuilt for the logged-out state.
        GameState.isLoggedIn = false;
        GameState.lastTimestamp = 0L;
        updateButtons();
        if (null == s) {
            s = GameState.errorNotice;
        }
        GameState.showMessageWithContact(GameState.uiLabels[59], s, true, s2);
        // Acts on whatever form currentScreen holds after the message call: first no event, then a
        // back action that runs gameController.
        BlackjackGame.currentScreen.handleEvent(null);
        BlackjackGame.currentScreen.setBackAction(new Event(0, BlackjackGame.gameController));
    }

    /**
     * Three outcomes: with card input on and the deal row visible, a tournament prompt plus a
     * return-to-lobby action; with the deal row hidden, a notice with no action; with card input
     * off, a deposit prompt with the deposit command.
     */
    public static void showBetLimit() {
        if (GameState.isCardEnabled) {
            if (BlackjackGame.dealButton.visible) {
                GameState.showMessage(GameState.creditExceeded, GameState.minBetTourPrompt, false);
                BlackjackGame.currentScreen.handleEvent(new Event(2, GameState.returnToLobby));
            } else {
                GameState.showMessage(GameState.creditExceeded, GameState.minBetTourNotice, false);
                BlackjackGame.currentScreen.handleEvent(null);
            }
        } else {
            GameState.showMessage(GameState.creditExceeded, GameState.minBetDepositPrompt, false);
            BlackjackGame.currentScreen.handleEvent(new Event(2, GameState.depositCommand));
        }
    }

    /**
     * Same three-way choice as showBetLimit, with a fixed "BET EXCEEDED" title and the tournament
     * and deposit prompts.
     */
    public static void showBetExceeded() {
        if (GameState.isCardEnabled) {
            if (BlackjackGame.dealButton.visible) {
                GameState.showMessage("BET EXCEEDED", GameState.tourWinPrompt, false);
                BlackjackGame.currentScreen.handleEvent(new Event(2, GameState.returnToLobby));
            } else {
                GameState.showMessage("BET EXCEEDED", GameState.tourBackPrompt, false);
                BlackjackGame.currentScreen.handleEvent(null);
            }
        } else {
            GameState.showMessage("BET EXCEEDED", GameState.depositPrompt, false);
            BlackjackGame.currentScreen.handleEvent(new Event(2, GameState.depositCommand));
        }
    }

    /**
     * Built lazily, only on the first call; later calls return the existing form unchanged.
     */
    static void buildContactMenu() {
        if (BlackjackGame.contactMenu != null) {
            return;
        }
        BlackjackGame.contactMenu = new Form2(4);
        BlackjackGame.contactMenu.add(new TextSprite(GameState.uiLabels[69], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, BlackjackGame.contactMenu.size);
        BlackjackGame.contactMenu.items[0].anchor = 3;
        final TextSprite textSprite = new TextSprite(GameState.ecogImage);
        textSprite.anchor = 6;
        BlackjackGame.contactMenu.add(textSprite, 0, BlackjackGame.contactMenu.size);
        final TextSprite textSprite2 = new TextSprite(GameState.uiLabels[70], GameSettings.cardSpacingY, 10);
        textSprite2.anchor = 6;
        // Inserting at size - 1 puts the caption before the image just added. The order becomes
        // title, caption 70, ecog image, text 0, caption 71, lock image, text 1, caption 72, text
        // 2, caption 33, text 3.
        BlackjackGame.contactMenu.add(textSprite2, 0, BlackjackGame.contactMenu.size - 1);
        final TextSprite textSprite3 = new TextSprite(GameState.ecograText[0], GameSettings.cardSpacingY, 11);
        BlackjackGame.contactMenu.add(textSprite3, 0, BlackjackGame.contactMenu.size);
        final TextSprite textSprite4 = new TextSprite(GameState.lockImage);
        textSprite4.anchor = 6;
        BlackjackGame.contactMenu.add(textSprite4, 0, BlackjackGame.contactMenu.size);
        final TextSprite textSprite5 = new TextSprite(GameState.uiLabels[71], GameSettings.cardSpacingY, 10);
        textSprite5.anchor = 6;
        BlackjackGame.contactMenu.add(textSprite5, 0, BlackjackGame.contactMenu.size - 1);
        final TextSprite textSprite6 = new TextSprite(GameState.ecograText[1], GameSettings.cardSpacingY, 11);
        BlackjackGame.contactMenu.add(textSprite6, 0, BlackjackGame.contactMenu.size);
        final TextSprite textSprite7 = new TextSprite(GameState.uiLabels[72], GameSettings.cardSpacingY, 10);
        textSprite7.anchor = 6;
        BlackjackGame.contactMenu.add(textSprite7, 0, BlackjackGame.contactMenu.size);
        final TextSprite textSprite8 = new TextSprite(GameState.ecograText[2], GameSettings.cardSpacingY, 11);
        BlackjackGame.contactMenu.add(textSprite8, 0, BlackjackGame.contactMenu.size);
        final TextSprite textSprite9 = new TextSprite(GameState.buttonTexts[33], GameSettings.cardSpacingY, 10);
        textSprite9.anchor = 6;
        BlackjackGame.contactMenu.add(textSprite9, 0, BlackjackGame.contactMenu.size);
        final TextSprite textSprite10 = new TextSprite(GameState.ecograText[3], GameSettings.cardSpacingY, 11);
        BlackjackGame.contactMenu.add(textSprite10, 0, BlackjackGame.contactMenu.size);
        // The contact form gets no event before layout, then is arranged, focused, scrolled to
        // focus and measured.
        BlackjackGame.contactMenu.handleEvent(null);
        BlackjackGame.contactMenu.arrange();
        BlackjackGame.contactMenu.focusFirst();
        BlackjackGame.contactMenu.scrollToFocus();
        BlackjackGame.contactMenu.measure();
        BlackjackGame.contactMenu.setMargins(22, 5);
        BlackjackGame.contactMenu.setSpacing(71, 5);
    }
}
