/*
 * Holds the static setup for a blackjack table: layout numbers, images, bitmap-font slots, info
 * and help texts, and the bet and info menus. init allocates the BitmapFont tables and loads one
 * font. loadImages then fills further font slots and the card images, so it must run after init.
 * createMenus builds the bet list form, the info form and their rows inside menus owned by
 * BlackjackGame. updateBetList then either rebuilds the bet rows from BetOptions.amounts or moves
 * focus to the selected amount, and copies the focused row's side text onto betSprite.
 */
package game.org;

import app.session.NetworkSession;
import app.text.BitmapFont;
import app.text.Form2;
import app.text.ListRow;
import app.text.MainCanvas;
import app.text.TextSprite;
import game.GameSettings;
import game.action.ShowMessageAction;
import game.action.CheckboxSyncAction;
import game.action.ScreenManager;
import game.blackjack.BetOptions;
import game.blackjack.BlackjackGame;

import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is one copy of this state for the whole program, read and
 * written directly by other classes.
 */
public final class GameState2 {

    public static int phase = 1;
    /**
     * Set to 4 by init.
     */
    public static int mode;

    public static int lastSelection = 0;
    public static int selectedIndex = 4;
    public static boolean tableReady;
    public static boolean handOver;
    public static boolean dealerPeeked;
    public static boolean doubleAllowed;
    public static boolean splitAllowed;
    public static boolean insuranceTaken;
    public static boolean betLocked;
    public static boolean soundOn;
    public static boolean showHints = true;

    /**
     * Bet-amount list built in createMenus. Row 0 is a title. After updateBetList(true), rows 1
     * onward hold one entry per BetOptions.amounts value, in the same order.
     */
    public static Form2 table;

    /**
     * Info list reached from the third tableMenu row. It holds a title row followed by five rows,
     * each running a ShowInfoCommand with index 0 to 4.
     */
    private static Form2 sideTable;

    /**
     * Row in optionsMenu that shows the current bet. updateBetList copies its sideText from the
     * focused table row, and its command is a ScreenManager over table.
     */
    public static ListRow betSprite;

    public static Image backgroundImage;
    public static Image greenBackground;
    public static Image wallpaper;
    public static Image ironBackground;
    public static Image insuranceImage;
    /**
     * Its width and height replace cardWidth and cardHeight in loadImages.
     */
    public static Image cardFaceBackground;
    public static Image cardBackImage;
    public static Image[] flipFrames = new Image[2];
    public static Image arrowImage;
    public static Image greenDot;
    public static Image legendDot;
    public static Image chipImage;

    /**
     * stateStart is the screen id RegistrationStep passes to MainCanvas.setScreen before each
     * server request.
     */
    public static int stateStart = 1;
    public static int stateInfo = 2;
    public static int stateGame = 3;
    /**
     * These are defaults only; loadImages overwrites both with the size of cardFaceBackground. For
     * example, a 40 by 52 face image makes them 40 and 52.
     */
    public static int cardWidth = 34;
    public static int cardHeight = 45;
    public static int cardLimit = 6;
    public static int roundCount = 0;
    public static int subtitleFont = 8;
    public static int valueFont = 9;
    /**
     * Passed as the third argument to the title TextSprite of both table and sideTable in
     * createMenus.
     */
    public static int CARD_LIMIT_TEXT = 17;

    /**
     * Null until loadImages sets it to the two entries -2 and -1.
     */
    private static int[] cardSlots;

    public static int noSelection = -1;

    public static final int HANDS_LIMIT = 3;

    public static int[] bounds = new int[]{0, 0, 172, 31};

    public static Image deckCoverImage;

    /**
     * Three title and body pairs. The third title is read from GameState.uiLabels[25] when this
     * class is initialized, so that array must already hold at least 26 entries by then, or class
     * initialization fails.
     */
    public static String[][] infoPages = new String[][]{
            {
                    "PLAYING THE GAME",
                    "Press Deal to start playing Blackjack, or set your bet by pressing Bet+ or Bet -. \n\nUse the command buttons Hit, Stand, Split or Double to choose your next move."
            },
            {
                    "ABOUT THE GAME",
                    "Classic Blackjack is played with one standard deck of 52 playing cards that is shuffled before each game.\n" +
                            "The aim is to beat the Dealer's hand by either getting a better hand, without exceeding 21, or by the Dealer's hand going Bust. In Classic Blackjack, you can only bet one hand at a time.\n\n" +

                            "If you win with a Blackjack you are paid out at odds of 3:2 on your original bet. If you have a winning hand but not a Blackjack, you are paid out at odds of 1:1 on your original bet.\n" +
                            "If you lose against a Dealer's Blackjack and have taken Insurance, you are paid out at odds of 2:1 on your Insurance bet.\n\n" +

                            "Important:\nMalfunctions void all plays and pays."
            },
            {
                    GameState.uiLabels[25],
                    "Since its launch in 2001, Lucky Crown has won multiple awards, making it one of the Internet's most popular online casinos. " +
                    "Lucky Crown Casino has been authorised by the Lotteries and Gaming Authority of Malta to offer remote gaming and specializes in providing a fair and entertaining online gaming experience.\n\n" +

                    "Lucky Crown is a proud member of The Harbor Group, a group of online casinos and poker rooms.\n\n" +

                    "MobiPlay is the provider of the leading wireless casino system which powers Lucky Crown Mobile Casino.\n\n" +

                    "MobiPlay has partnered with Northwind, the leading supplier of online gaming solutions since 1994, to provide a complete mobile gaming platform, " +
                    "utilizing Northwind's world-leading interactive Casino Management System.\n\n" +

                    "MobiPlay is widely regarded as the pioneer in top-quality, fully-functional mobile gaming."
            }
    };

    /**
     * Five title and body pairs, in the order general, betting and payout, splitting, double down,
     * insurance.
     */
    public static final String[][] helpPages = new String[][]{
            {
                    "GENERAL",
                    "Classic Blackjack is played with one standard deck of 52 playing cards that are shuffled after the completion of every game.\n" +
                            "Blackjack always beats any other hand with a value of 21.\n" +
                            "All face cards - Jacks, Kings and Queens, have a value of 10.\n" +
                            "Aces can have a value of either 1 or 11.\n" +
                            "You may draw up to nine additional cards to make a hand of eleven cards, provided the value of your hand does not exceed 21. If your hand does not exceeded 21 after receiving eleven cards, your hand automatically Stands, and the Dealer plays his hand.\n" +
                            "The Dealer Stands on all 17.\n" +
                            "The Dealer's hand is dealt in strict accordance to the rules of the Casino. For more information on the Casino's rules, see the Casino's web site, or contact the Casino Support Staff."
            },
            {
                    "BETTING & PAYOUT",
                    "If the Dealer's hand exceeds 21, it is Bust, and you automatically win. If you are dealt an Ace and a card with a value of 10, you have Blackjack. Your hand automatically stands. Your hand cannot be beaten, only matched. If you beat the Dealer with Blackjack you are paid out at odds of 3:2.\n" +
                            "When your hand and the Dealer's hand tie, it is called a Push. You are paid your original bet amount.\n" +
                            "If both the Dealer and your hand have Blackjack, this is also considered a Push. You are paid out your original bet amount.\n" +
                            "If the Dealer gets Blackjack after you have Hit, Split or Double Down, your entire bet - both the original and Double Down or Split amounts, are lost."
            },
            {
                    "SPLITTING",
                    "You can Split two cards that have the same Denomination, such as two Queens or two Fours. Your hand is divided into two separate hands and a bet equal to your original bet is placed on the second hand.\n" +
                            "Cards of the same Value cannot be Split in Classic Blackjack. For example, a King and a Ten have the same numerical value, but cannot be split because the cards are not the same denomination.\n" +
                            "If you split a pair of Aces and then draw a card with a denomination of 10, this is not Blackjack, although it has a value of 21.\n" +
                            "You can Split Aces in Classic Blackjack.\n" +
                            "You can Split a maximum of once per hand. This equals two hands."
            },
            {
                    "DOUBLE DOWN",
                    "You can Double Down when your hand has a value of 9, 10 or 11. You are dealt one card and your hand automatically Stands.\n" +
                            "The Double Down bet is equal to your original bet.\n" +
                            "You cannot Double Down after a Split.\n" +
                            "You can only Double Down once per hand."
            },
            {
                    "INSURANCE",
                    "You can take Insurance if the Dealer's first card is an Ace.\n" +
                            "The Insurance bet is equal to half your original bet amount.\n" +
                            "Insurance bet wins or loses are independent from your original bet.\n" +
                            "Insurance is only taken on your original hand. You cannot take Insurance after a Hit, Split, or a Double Down bet. This means you can only take Insurance when the Dealer has one card face-up and you have two cards dealt.\n" +
                            "If the Dealer does not have a Blackjack, the Insurance bet is removed from the table, and the cost of the Insurance bet is deducted from your credit balance. The hand continues.\n" +
                            "If the Dealer has Blackjack, the Insurance bet is paid out at odds of 2:1."
            }
    };

    public static int chipScale = 5;

    public static String insuranceLabel = "Ins?";

    public static String helpText = "\nUse 1 to Deal\n2 for Bet+\n3 for Bet-\n";

    /**
     * Kept as a digit string rather than a number.
     */
    public static String startingCredits = "10000000";

    public static NetworkSession musicPlayer = new NetworkSession();

    public static final String[] resourceNames = new String[]{"/w", "/psh", "/b", "/a"};

    /**
     * Must run before loadImages. loadImages writes into BitmapFont.fontImages, fontChars and
     * accentGroups by index, so those arrays have to exist first.
     */
    public static void init() {
        mode = 4;
        // Each call replaces all three tables with fresh 26-slot arrays, which drops every font
        // loaded earlier. Valid slots are 0 to 25, and the highest slot this class fills is 24.
        BitmapFont.fontImages = new Image[26];
        BitmapFont.fontChars = new String[26];
        BitmapFont.accentGroups = new String[26][];

        GameSettings.applySettings();

        // Slot 11 filled here is the slot loadImages later names as the last argument of
        // copyFont(10, ..., 11).
        BitmapFont.loadFont(11, MainCanvas.loadImage("/sr.r"), "/s.d");
        ListRow.backColor = 39424;
        GameState.backgroundColor = 20480;
    }

    /**
     * Loads all card, background and icon images plus the remaining font slots in one pass. It
     * returns true on every path of the shown code. It depends on init having allocated the
     * BitmapFont tables.
     */
    public static final boolean loadImages() {
        wallpaper = SP_MIDlet.loadImage("/g_bg.r");
        ironBackground = SP_MIDlet.loadImage("/w.r");

        SP_MIDlet.loadImage("/c.r");

        ListRow.checkIcon = SP_MIDlet.loadImage("/v.r");

        insuranceImage = SP_MIDlet.loadImage("/ins.r");
        cardFaceBackground = SP_MIDlet.loadImage("/cf_bg.r");
        cardBackImage = SP_MIDlet.loadImage("/c_back.r");
        flipFrames[0] = SP_MIDlet.loadImage("/c_flip1.r");
        flipFrames[1] = SP_MIDlet.loadImage("/c_flip2.r");
        arrowImage = SP_MIDlet.loadImage("/ar.r");
        legendDot = SP_MIDlet.loadImage("/l_g_dot.r");

        cardSlots = new int[2];
        cardSlots[0] = -2;
        cardSlots[1] = -1;

        // Card size follows the face image, so different card art changes layout without editing
        // the constants. This must come after cardFaceBackground is loaded just above.
        cardWidth = cardFaceBackground.getWidth();
        cardHeight = cardFaceBackground.getHeight();

        deckCoverImage = SP_MIDlet.loadImage("/deckcover.r");
        // The last argument of each copyFont call names a slot that is already loaded at that
        // point: slot 11 by init and slot 3 by the line just before.
        BitmapFont.copyFont(10, SP_MIDlet.loadImage("/ss.r"), 11);
        BitmapFont.loadFont(13, SP_MIDlet.loadImage("/bn.r"), "/bn.d");
        BitmapFont.loadFont(3, SP_MIDlet.loadImage("/ne.r"), "/n.d");
        BitmapFont.copyFont(4, SP_MIDlet.loadImage("/nd.r"), 3);

        // These slots get an image directly, with no data file, and each gets a character string
        // just below. The strings differ in length, for example 13 characters for slots 21 and 22
        // and 2 for slot 23.
        BitmapFont.fontImages[6] = SP_MIDlet.loadImage("/b.r");
        BitmapFont.fontImages[14] = SP_MIDlet.loadImage("/cc.r");
        BitmapFont.fontImages[15] = SP_MIDlet.loadImage("/wp.r");
        BitmapFont.fontImages[18] = SP_MIDlet.loadImage("/c_skind.r");
        BitmapFont.fontImages[19] = SP_MIDlet.loadImage("/c_bkind.r");
        BitmapFont.fontImages[20] = SP_MIDlet.loadImage("/c_icons.r");
        BitmapFont.fontImages[21] = SP_MIDlet.loadImage("/c_rnumbers.r");
        BitmapFont.fontImages[22] = SP_MIDlet.loadImage("/c_bnumbers.r");
        BitmapFont.fontImages[23] = SP_MIDlet.loadImage("/spi.r");
        BitmapFont.fontImages[24] = SP_MIDlet.loadImage("/abc.r");

        BitmapFont.fontChars[6] = "1234";
        BitmapFont.fontChars[14] = "123456789";
        BitmapFont.fontChars[15] = "123";
        BitmapFont.fontChars[18] = "1234";
        BitmapFont.fontChars[19] = "1234";
        BitmapFont.fontChars[20] = "123";
        BitmapFont.fontChars[21] = "234567890JQKA";
        BitmapFont.fontChars[22] = "234567890JQKA";
        BitmapFont.fontChars[23] = "12";
        BitmapFont.fontChars[24] = "123";

        // Slot 24 is not cleared here, so it keeps whatever value it already has, which is null
        // straight after init's allocation.
        BitmapFont.accentGroups[6] = null;
        BitmapFont.accentGroups[14] = null;
        BitmapFont.accentGroups[15] = null;
        BitmapFont.accentGroups[18] = null;
        BitmapFont.accentGroups[19] = null;
        BitmapFont.accentGroups[20] = null;
        BitmapFont.accentGroups[21] = null;
        BitmapFont.accentGroups[22] = null;
        BitmapFont.accentGroups[23] = null;

        return true;
    }

    /**
     * With rebuild true, replaces every bet row with one row per BetOptions.amounts entry and lays
     * the form out again. With rebuild false, only moves focus to the row matching
     * BetOptions.selected. Both paths end by copying the focused row's sideText onto betSprite. So
     * createMenus must already have created table and betSprite, and the focused item must be a
     * ListRow for the cast.
     */
    public static void updateBetList(boolean rebuild) {
        if (!rebuild) {
            // focus the row of the currently selected bet
            for (int i = 0; i < BetOptions.amounts.length; i++) {
                if (BetOptions.selected == BetOptions.amounts[i]) {
                    // Row 0 is the title, so amount i sits in row i + 1. For example, amounts
                    // {100, 500, 1000} with selected 500 match at i = 1 and select row 2. If
                    // nothing matches, nothing is selected and focus stays where it was.
                    table.select(i + 1);
                    table.scrollToFocus();
                    break;
                }
            }
        } else {
            // keep the label row, add one row per bet amount
            table.removeFrom(1);
            table.positions[0][1] = 0;
            for (int i = 0; i < BetOptions.amounts.length; i++) {
                // Appending at index table.size keeps rows in the same order as
                // BetOptions.amounts, which the i + 1 mapping in the other branch relies on.
                table.add(new ListRow(BitmapFont.formatCents(BetOptions.amounts[i])), 0, table.size);
                table.items[table.size - 1].visible = true;
                // Every bet row shares the title row's CheckboxSyncAction, so picking any amount
                // runs the same handler.
                table.items[table.size - 1].command = table.items[0].command;
            }
            // Layout runs only once all rows are added. The margins and spacing used here are the
            // same values createMenus gives sideTable.
            table.arrange();
            table.refresh();
            table.scrollToFocus();
            table.measure();
            table.setMargins(22, 25);
            table.setSpacing(71, 5);
        }
        // This runs on both paths, so betSprite shows the text of whichever row has focus, even
        // when the scan above found no match.
        betSprite.sideText = ((ListRow) table.items[table.focus]).sideText;
    }

    public static final void setBetVisible(boolean visible) {
        betSprite.visible = visible;
    }

    /**
     * Creates table, sideTable and betSprite and appends rows to BlackjackGame.optionsMenu and
     * tableMenu. Each call adds new rows to those menus, so a second call leaves duplicate rows.
     */
    public static final void createMenus() {
        table = new Form2(1);

        sideTable = new Form2(6);

        // The bet text is taken from BetOptions.selected at this moment; later changes are copied
        // in by updateBetList.
        betSprite = new ListRow(47, 0, BitmapFont.formatCents((long) BetOptions.selected));

        // As with the third tableMenu row and sideTable below, this row's command is a
        // ScreenManager over the form it belongs with, here table.
        betSprite.command = new ScreenManager(table);

        BlackjackGame.optionsMenu.add(betSprite, 0, BlackjackGame.optionsMenu.size);

        // Title row at index 0. updateBetList keeps it when rebuilding, and it is the reason
        // amount rows are offset by one.
        table.add(new TextSprite(GameState.uiLabels[20], GameSettings.cardSpacingY, CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, table.size);
        table.items[0].anchor = 3;
        // This must be set before any bet row exists, because updateBetList(true) copies this
        // command onto every new row.
        table.items[0].command = new CheckboxSyncAction(table, betSprite);

        // The first two table menu rows run ShowMessageAction 0 and 1. The third opens sideTable.
        BlackjackGame.tableMenu.add(new ListRow(32, 0, null), 0, BlackjackGame.tableMenu.size);
        BlackjackGame.tableMenu.items[BlackjackGame.tableMenu.size - 1].command = new ShowMessageAction(0);

        BlackjackGame.tableMenu.add(new ListRow(29, 0, null), 0, BlackjackGame.tableMenu.size);
        BlackjackGame.tableMenu.items[BlackjackGame.tableMenu.size - 1].command = new ShowMessageAction(1);

        BlackjackGame.tableMenu.add(new ListRow(61, 0, null), 0, BlackjackGame.tableMenu.size);
        BlackjackGame.tableMenu.items[BlackjackGame.tableMenu.size - 1].command = new ScreenManager(sideTable);

        // sideTable's title row comes from uiLabels[26] and is anchored the same way as table's
        // title.
        sideTable.add(new TextSprite(GameState.uiLabels[26], GameSettings.cardSpacingY, CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, sideTable.size);
        sideTable.items[0].anchor = 3;

        sideTable.add(new ListRow(57, 0, null), 0, sideTable.size);
        sideTable.items[sideTable.size - 1].command = new ShowInfoCommand(0);

        sideTable.add(new ListRow(94, 0, null), 0, sideTable.size);
        sideTable.items[sideTable.size - 1].command = new ShowInfoCommand(1);

        sideTable.add(new ListRow(58, 0, null), 0, sideTable.size);
        sideTable.items[sideTable.size - 1].command = new ShowInfoCommand(2);

        sideTable.add(new ListRow(59, 0, null), 0, sideTable.size);
        sideTable.items[sideTable.size - 1].command = new ShowInfoCommand(3);

        sideTable.add(new ListRow(60, 0, null), 0, sideTable.size);
        sideTable.items[sideTable.size - 1].command = new ShowInfoCommand(4);

        // The loop starts at 1 so only the five info rows are marked visible; the title row keeps
        // its own setting.
        for (int i = 1; i < sideTable.size; i++) {
            sideTable.items[i].visible = true;
        }

        sideTable.arrange();
        sideTable.measure();
        sideTable.setMargins(22, 25);
        sideTable.setSpacing(71, 5);
        sideTable.refresh();
    }

}
