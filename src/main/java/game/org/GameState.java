/*
 * Holds the client's shared static state (session values, settings flags, payment and registration
 * data, fixed UI text tables) and builds the shared login, message, invite and registration
 * screens from it. initialize loads fonts and images, and computes rowHeightPx and fieldSpacing,
 * which every field-building method below reads. It also reads font slot numbers that initStyle
 * assigns (ListRow.textColor, Event.titleFont, TextField2.fontId). Screens are Form2 objects
 * filled with TextSprite labels, TextField2 inputs and ListRow choices, then shown through
 * ScreenManager or BlackjackGame's shared forms. setBalance and drawBalance share an Animator so a
 * balance change rolls from the old value to the new one. The registration flow caches one form
 * per step in formCache, indexed by registrationStep.
 */
package game.org;

import app.command.Command2;
import net.valsarex.HttpRequestQueue;
import app.text.AnchoredSprite;
import app.text.Animator;
import app.text.BitmapFont;
import app.text.Event;
import app.text.Form2;
import app.text.ListRow;
import app.text.MainCanvas;
import app.text.TextField2;
import app.text.TextSprite;
import game.GameSettings;
import game.action.ButtonStyle;
import game.action.ScreenManager;
import game.action.TourPage;
import game.blackjack.BlackjackGame;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Every member is static, so the class acts as one global store; its public fields can be read and
 * written by any code in the application.
 */
public final class GameState {

    public static String loginName;
    public static String sessionToken;
    public static String emptyMessage;
    public static String currencyName;
    public static String countryCode;
    /**
     * initialize loads the separate title, subtitle, value, hint and card-limit font images only
     * while this still equals "NA" and memory is not low. Any other value makes those slots share
     * the title font or slot 0.
     */
    public static String networkStatus = "NA";
    public static boolean isRegistering = false;
    public static boolean isAuthenticated = false;
    public static String currencySymbol = "";
    public static boolean isJar = true;
    public static String reqLengthLimit = "0";
    public static String pendingAction = null;
    public static String[] menuItems = null;
    public static String currentText = null;
    public static int coinCount = 0;
    public static boolean isMusicOn = true;
    public static boolean isVibrateOn = true;
    public static boolean isFullscreen = true;
    public static boolean isTournamentMode = false;
    public static boolean isDemoMode = false;
    public static int pageIndex = 0;
    public static boolean isSoundOn = true;
    public static String cardNumber;
    public static String cardExpiry;
    public static String cardHolder;

    /**
     * Written by drawTourNotice: the left and top edges of the notice's outer box, already moved
     * out by textPadding, and the combined height of its two labels.
     */
    private static int clipX = 0;
    private static int clipY = 0;
    private static int clipHeight = 0;

    /**
     * During registration step 3 each entry becomes one currency row, and its text is also passed
     * to DepositScreens.getCurrencySymbol. The array must be non-null by the time that step is
     * first built, because its length is read.
     */
    public static String[] menuLabels;
    public static int[] menuCoords;
    public static String gameName = "";
    /**
     * Rows of { key, value } searched in order by findCachedValue; the first matching row wins.
     * Registration step 4 prefills first and last name from keys "4" and "5". Every row's first
     * element must be non-null, since equals is called on it.
     */
    public static String[][] keyValueTable = null;
    public static String lastInput = "";
    public static long lastTimestamp = 0L;
    public static boolean isSplashShown = false;

    public static int tableRow = 0;
    public static int tableColumn = 0;
    public static int tableCount = 0;

    public static String[] formLabels = null;
    public static String[] formValues = null;
    public static int[] fieldLeft = null;
    public static int[] fieldTop = null;
    public static int[] fieldWidths = null;

    public static int connectionTimeout = 50000;
    public static boolean isFirstLaunch = true;
    public static boolean isLoggedIn = false;
    public static boolean isBalanceHidden = false;
    public static boolean isPaused = false;
    public static boolean hasNewVersion = false;
    public static boolean isVersionExpired = false;
    public static boolean isWaiting = false;
    public static String lastError = "";
    public static boolean isMenuOpen = false;

    /**
     * Both objects are created by initialize, so they are null until it has run.
     */
    public static MenuCommand depositCommand;
    public static ReturnToLobbyAction returnToLobby;

    public static int menuIndex;
    public static boolean isCallMeSent = false;
    public static int[] betLevels = null;
    public static int[] coinValues = null;
    public static String versionName;
    public static String maxAmount = "";
    public static String cardLimitText = "";
    public static String depositAmount = null;
    public static String cardText = "";
    public static boolean isCardLimit;
    public static String cardLimit = "";
    public static String[] cardTypes = null;
    public static String[] cardNames = null;
    public static String minDeposit = "";
    public static String maxDeposit = "";
    public static String minWithdrawal = "";
    public static String maxWithdrawal = "";
    public static String[] depositMethods;
    public static String[] withdrawalMethods;
    public static String[] paymentOptions;
    public static int depositIndex;
    public static int withdrawalIndex;
    public static boolean isDepositPending;
    public static String transactionId;
    public static String promoText = "";
    public static String bonusText = "";
    public static String jackpotText = "";
    public static int jackpotValue;
    public static int bonusValue;
    public static int promoIndex;

    /**
     * Application properties read by startApp: serverUrl is the "LI" id sent as the first field of
     * every request, statusText the "Server-URL" base.
     */
    public static String serverUrl;
    public static String statusText;

    // settings-ok: the download page path and the PDID/GID values of the download URL.
    public static String pendingMessage;
    public static String reservedTextA;
    public static String reservedTextB;

    /**
     * Cleared by registration-ok and by settings-ok; nothing sets it back.
     */
    public static boolean isCreditMode = true;
    public static boolean isCardRequired;
    public static boolean homeRedirect;

    // Callback request split into parts: the prq.aspx URL prefix and the number of parts.
    public static String supportPhone;
    public static int selectedIndex;

    /**
     * Server date from regsettings-ok (day, month, year), the "today" of the age check.
     */
    public static int currentDay;
    public static int currentMonth;
    public static int currentYear;

    // Registration entries: first name, last name and e-mail address.
    public static String firstName;
    public static String lastName;
    public static String emailAddress;

    /**
     * The label id of the payment row chosen on banking page 1.
     */
    public static int focusIndex;
    public static String screenTitle;
    public static String emptyText;
    public static boolean isFormDirty;
    public static int[] tableWidths;
    public static int[] tableHeights;

    // methods-ok: the provider row, the option labels and URLs, and which rows may take focus.
    public static String sideText;
    public static String anText;
    public static String[] legalTexts;
    public static String[] serverMessages;
    public static boolean isReady;
    public static boolean isDebitCardEnabled;
    public static boolean isNetellerEnabled;
    public static boolean isClick2PayEnabled;
    public static boolean isUkashEnabled;
    public static boolean isEntroPayEnabled;
    public static boolean isTimeoutShown;

    // hybyteverify-ok: page texts, the pay URL, the charge title and the help options.
    public static String footerText;
    public static String dateText;
    public static String timeText;
    public static String cachedTitle;
    public static int optionCount;
    public static String[] helpTexts;
    public static String[] tourTexts;
    public static String[] optionTexts;
    public static boolean isInputLocked;
    public static int rowOffset;

    // purchase-ok: bonus label, message and bonus amount shown on the "account updated" page.
    public static String purchaseTitle;
    public static String purchaseMessage;
    public static String purchaseBonus;

    public static TextField2 mobileField;
    public static TextField2 countryField;

    public static boolean isCardEnabled;
    public static String[] pendingSelection;

    /**
     * Label index of the main menu's table button: buttonTexts[4], "Help & Support".
     */
    public static int helpSupportLabel = 4;

    /**
     * The canvas screen BackCommand restores when it pops BlackjackGame.emptyScreen.
     */
    public static int returnScreen;

    /**
     * showLogin creates each field only when it is null and then reuses it, so typed text survives
     * a rebuild. showPasswordLogin and showPasswordPrompt always replace passwordField with a new,
     * empty field.
     */
    public static TextField2 nameField;
    public static TextField2 passwordField;

    /**
     * Page indicator ("1/5", "2/4" and so on) of the registration step form built most recently;
     * each step that has one replaces it.
     */
    private static TextSprite currentLabel = null;
    /**
     * When not -1, page indicators are placed just above the bottom of the drawing area and passed
     * this value through setColor; at -1 they sit at the fixed y 304.
     */
    private static int cursorOffset = -1;

    public static TextField2 firstNameField;
    public static TextField2 lastNameField;
    public static TextField2 dayField;
    public static TextField2 monthField;
    public static TextField2 yearField;
    public static TextField2 newPasswordField;
    public static TextField2 confirmPasswordField;
    public static TextField2 addressField;
    public static TextField2 expiryMonthField;
    public static TextField2 expiryYearField;
    public static TextField2 cvcField;
    public static TextField2 amountField;
    public static TextField2 emailField;
    public static TextField2 domainField;

    /**
     * Sizing of the registration fields: names show 14 columns, the e-mail local part takes up to
     * 25 characters in 10 columns, and the domain up to 40 characters in 18 columns. These values
     * only size the fields; nothing here validates against them.
     */
    private static int nameColumns = 14;
    private static int emailMaxChars = 25;
    private static int domainMaxChars = 40;
    private static int emailColumns = 10;
    private static int domainColumns = 18;

    /**
     * Filled by initStyle with four x positions, each the middle of one quarter of
     * BitmapFont.fontIndex.
     */
    public static int[] menuRowOffsets = new int[4];
    public static int backgroundColor = 8019233;
    public static boolean isLowMemory = false;
    public static String newVersion;
    public static String expiredVersion;
    public static boolean isUpdateRequired = false;
    public static int skin;
    /**
     * Inner margin passed to multi-line TextSprites; drawTourNotice also uses it as the border
     * drawn on each side of the notice box.
     */
    public static int textPadding = 1;

    // Screen titles
    public static String[] uiLabels = { "OPTIONS", "COINS BET", "COIN VALUE", "SOUND", "BANKING", "LOGIN", "PAYTABLE",
            "INPUT ERROR", "LOGIN FAILURE", "BANKING", "WITHDRAWAL", "CALL ME", "THANK YOU", "ERROR", "HELP & SUPPORT",
            "INVITE A FRIEND", "24/7 SUPPORT", "REGISTRATION SUCCESSFUL", "CHANGE PASSWORD", "CONNECTION FAILURE",
            "BET", "END OF GAME TOUR", "P A Y T A B L E", "TOPUP", "DOWNLOAD GAMES", "ABOUT US", "GAME RULES",
            "SELECT LINES", "NEW CARD ADDED", "ACCOUNT UPDATED", "DEPOSIT FAILED", "WITHDRAWAL - CALL ME",
            "WITHDRAWAL - WEB SITE", "WITHDRAWAL - PHONE", "CARD FAILED", "GAME TIMEOUT", "COPYRIGHT",
            "CONNECTION ERROR", "AGE CONFIRMATION", "DEPOSIT - NEW CARD", "DEPOSIT", "CHANGE PASSWORD FAILED",
            "NEW VERSION", "\nEXIT THE GAME", "DIRECT", "CHEQUE", "BANK TRANSFER", "PLAY FOR REAL", "BANKING INFO",
            "WITHDRAWAL ERROR", "REGISTRATION ERROR", "PAYOUT", "GAME TOUR", "NETELLER DEPOSIT",
            "NETELLER DEPOSIT - NEW ACCOUNT", "TRANSACTION DECLINED", "CLICK2PAY DEPOSIT",
            "CLICK2PAY DEPOSIT - NEW ACCOUNT", "UKASH DEPOSIT", "ERROR", "ENTROPAY DEPOSIT", "JACKPOT",
            "SCORE & RANKING", "DRINK TRAIL", "DART CONTEST", "LATEST PROMOS", "EXPERT MODE", "Play For Cash", "HELP",
            "CREDIBILITY", "Safe & Fair", "Secured & Trusted", "18+ Age Verification", "MORE FUN", "REGISTRATION",
            "DEPOSIT SUCCESSFUL", "BALANCE DETAILS" };

    public static int lineSpacing = 4;

    /**
     * final only fixes the array reference: initialize rewrites entries 37 and 77 on narrow
     * screens. Code here picks entries by index (16, 34-37, 77, 84, 106), so the order must stay
     * as it is.
     */
    public static final String[] buttonTexts = { "Play for Real", "Game Tour", "Banking", "Options", "Help & Support",
            "Paytable", "Exit", "Coins Bet", "Coin Value", "Sound", "Back", "One Coin", "Two Coins", "Credit Card",
            "Debit Card", "U-Kash", "PASSWORD:", "Resume Game", "Play for Real", "Deposit", "Withdrawal", "New Card",
            "Visa", "Mastercard", "Call Me", "Web site", "Phone", "1 coin", "2 coins", "About the game",
            "Game objective", "Payout", "Playing the game", "24/7 Support", "User Account", "Password",
            "Use # for Backspace", "Use * to toggle Caps", "Banking info", "Withdrawal options:",
            "Withdrawal: Call Me", "Withdrawal: Web", "Withdrawal: Support", "Using the keypad", "Three Coins",
            "Four Coins", "Five Coins", "Bet", "Change Password", "How to register", "Banking Info", "More Games",
            "Download Games", "Invite a Friend", "About Us", "Next Page >", "< Previous Page", "General", "Splitting",
            "Double Down", "Insurance", "Game Rules", "Set Bets", "Setting the bet", "Select Lines", "Copyright",
            "Direct", "Cheque", "Bank Transfer", "Regular mail", "Courier", "Change Password", "Confirm password",
            "Game version", "Login", "Register", "Latest Promos", "Use * to toggle a-A-2", "NETELLER", "Click2Pay",
            "UKash", "Use * for Decimal Point", "Vibrate", "EntroPay VISA", "Error Code: ", "Play Now", "Help",
            "Topup", "Score & Ranking", "Regular Payout", "Drink Trail", "Dart Contest", "Options & Help",
            "Online scoreboard...", "Betting & Payout", "Regular", "Bonus", "Multiple Payline", "Playing The Game",
            "FAQ's", "Spin", "Expert Mode", "x 5", "x 10", "Treasure Bonus", "Free Spins Bonus",
            "Tap to enter the field", "Play For Cash", "More Fun!", "New Game", "Play", "Credibility",
            "Country code:", "Phone number:", "Six Coins", "Seven Coins", "Eight Coins", "Nine Coins", " Ten Coins",
            "Pay Now", "Cancel", "Balance Details" };

    /**
     * initStyle assigns this array to Event.labels, where entries are looked up by position, so
     * the order is significant.
     */
    public static final String[] keyLabels = new String[]{ "Menu", "Back", "OK", "Prev", "Next", "Deal", "Bet+",
            "Bet-", "Exit", "Draw", "Double", "Collect", "Call Me", "Line+", "Line-", "Spin", "Hit", "Stand", "Split",
            "Yes", "No", "Play", "Undo", "Clear", "New", "Show", "Table", "Repeat", "", "Bet", "Rebet", "Fold",
            "Free spin", "Stop", "Nudge", "Dave", "Bill", "Roxy", "Kati", "Jane", "Ella", "Lines", "Coins", "Gamble",
            "Race", "Replay", "x5", "x10", "Free Spins" };

    /**
     * Each row pairs a display name with an id. The last row reuses the second row's id, so a
     * search by id matches two rows.
     */
    public static final String[][] gameCatalog = {
            { "Blackjack", "Java-101" },
            { "European Roulette", "Java-102" },
            { "3 Card Poker", "Java-103" },
            { "Tomb Raider", "Java-104" },
            { "Major Millions", "Java-105" },
            { "Jacks Or Better", "Java-106" },
            { "Treasure Nile", "Java-107" },
            { "Scratch 'n Score", "Java-108" },
            { "Fruit Fiesta", "Java-109" },
            { "Keno", "Java-110" },
            { "Double Magic", "Java-111" },
            { "Pub Fruity", "Java-112" },
            { "Scratch Card", "Java-113" },
            { "Baccarat", "Java-114" },
            { "Thunderstruck", "Java-115" },
            { "Royal Derby", "Java-116" },
            { "Mermaids Millions", "Java-117" },
            { "Mega Moolah", "Java-118" },
            { "Avalon", "Java-119" },
            { "Roulette Plus", "Java-102" } };

    public static int columnCount = 2;

    public static boolean isAlreadyRegistered = false;

    /**
     * Maximum length of the password field built by showPasswordLogin and showLogin;
     * showPasswordPrompt and registration step 5 set 20 directly instead.
     */
    private static int maxCharCount = 20;

    public static int minCharCount = 1;

    public static String lastMessage = null;

    public static int lastCount = 0;

    public static final String[] ecograText = {
            "Reefsoft is the first mobile gambling software provider " +
            " to receive accreditation from eCOGRA .The eCOGRA seal " +
            "signifies that the development, implementation, maintenance " +
            "and security of Reefsoft's mobile games portfolio and back-office " +
            "systems are representative of industry best practice standards." +
            "\n",

            "Our software uses the highest industry standards to " +
            "encrypt and secure all data communication." +
            "\n",

            "Real casino play is available only to persons older " +
            "than 18 years of age, or the legal age of majority in their " +
            "jurisdiction, whichever is greater." +
            "\n",

            "Our 24/7 support is available to answer any questions " +
            "or handle any issues. Use the handy Call Me feature from within " +
            "the game and we will call you shortly, or call us direct or send " +
            "an email." };

    public static String supportText = "+44-800-555-0100 \nOr go to\nhttp://i.luckyreef.example/en/support";

    public static String phoneNumbers = "0-800-555-0100 (UK)\n 1800-55-0100 (Australia)\n" +
            "1877-555-0100 (Canada)\n+44-800-555-0100 (Rest of the world - Toll Free: No)";

    /**
     * supportText is concatenated in once, when the class is initialised. Reassigning supportText
     * later leaves this text as it was, while showMessageWithContact reads supportText fresh on
     * each call.
     */
    public static String depositHelp = new StringBuffer().append("For quick deposits press \"Deposit\" under the banking section and " +
            "choose your deposit method.\n\nYou can also make deposits and withdrawals online at " +
            "www.luckyreef.example in the \"my account\" section where you will find an even greater " +
            "number of purchase options.\n\nFor support please call ").append(supportText).toString();

    public static int minItems = 1;

    public static final String[] casinoNames = { "Lucky Reef Games",
                                                 "Mobile Casino" };

    public static final String[] requestProcessing = { "Your request",
                                                       "is being processed,",
                                                       "please wait" };

    public static final String[] requestSending = { "Your request",
                                                    "is being sent" };

    public static int messagePadding = 4;

    public static final String[] versionTexts = { "A new version is now available. Press OK to download.\n\nExpired version: ",
                                                  "\nNew version: ",
                                                  "A new version is now available. Press OK to download or Menu to continue " +
                                                  "with the current version until it expires." };

    /**
     * Built once from minCharCount at class initialisation, so a later change to minCharCount does
     * not update this message.
     */
    public static String minCharMessage = new StringBuffer().append("Please enter a minimum of ").append(minCharCount).append(" characters").toString();

    public static String emptyNotice = "";
    public static String errorNotice = "An error has occurred. Please exit the game and re-login.";

    public static String otaWapSite = "NA";

    /**
     * Pixels per column for the password fields: 15 × 13 columns = 195, then clamped to
     * GameSettings.cardSpacingY. Other fields are sized with fieldWidth instead.
     */
    public static int charWidthLimit = 15;

    public static String depositInfo = "";
    public static String withdrawalInfo = "";
    public static String bankingInfo = "";

    /**
     * Shown between the two balance copies in the offline marquee of drawBalance; its pixel width
     * also sets the length of the scroll cycle.
     */
    private static String gameTourTitle = "GAME T0UR";
    public static String creditExceeded = "CREDIT EXCEEDED";

    public static String depositPrompt = "Your bet exceeds " +
            "your balance.\nPress OK to make a deposit.";
    public static String tourWinPrompt = "Your bet exceeds " +
            "your balance. We hope you enjoyed our game tour!" +
            "\nPress OK to start playing for real.";
    public static String tourBackPrompt = "Your bet exceeds " +
            "your balance. We hope you enjoyed our game tour!" +
            "\nPress Back to place the minimum bet.";
    public static String minBetDepositPrompt = "You do not have enough " +
            "credits to place the minimum bet.\nPress OK to make a deposit.";
    public static String minBetTourPrompt = "You do not have enough " +
            "credits to place the minimum bet. We hope you enjoyed our game tour!\nPress OK to start playing for real.";
    public static String minBetTourNotice = "You do not have enough " +
            "credits to place the minimum bet. We hope you enjoyed our game tour!";
    public static String tourDisclaimer = "Game tour results may vary " +
            "from real play\n\nPress any key to continue";

    /**
     * initialize sets this to 0 on devices with a pointer.
     */
    public static int keypadHints = 1;

    public static final String[][] supportOptions = {
            { "SUPPORT - CALL ME", "Press Call Me and a Customer Support agent will call you shortly." },
            { "SUPPORT - WEB SITE", "For additional information and support, visit our web site at:" },
            { "SUPPORT - PHONE", "For additional information and support, call our free numbers:" } };

    public static String[] supportLines = null;

    public static String inviteText = "Send your friend for free an invitation to the casino.\nFriend\u2019s number:";
    public static String previewText = "A new Preview screen will allow the user to approve the message before sending it to his friend";

    /**
     * Second argument of setMargins on the first invite page, and the column count of the phone
     * number field there.
     */
    private static int inviteFocus = 7;
    private static int phoneColumns = 9;

    public static Image loadingImage;
    public static Image dotImage = null;
    public static Image ecogImage;
    public static Image lockImage;

    /**
     * balanceTarget is the last value given to setBalance and balanceCurrent the start of the
     * latest roll, both clamped to Integer.MAX_VALUE. The animator is null whenever no roll is in
     * progress.
     */
    private static Animator balanceAnimator;
    private static long balanceTarget;
    private static long balanceCurrent;

    /**
     * scrollWidth stays 0 until the first offline draw computes the marquee cycle length;
     * scrollRow is the frame counter of that cycle; scrollFont is the font slot of all balance
     * text.
     */
    private static int scrollWidth = 0;
    private static int scrollRow = 0;
    private static int scrollFont = 10;

    /**
     * Built on the first drawTourNotice call and reused afterwards, so later changes to
     * GameState2.helpText or tourDisclaimer are not shown.
     */
    private static TextSprite gameTourLabel = null;
    private static TextSprite disclaimerLabel = null;

    /**
     * Set to registrationTexts by initialize; showRegistrationStep reads the title from column 0
     * and the body from column 1 of the current step's row.
     */
    private static String[][] registrationSteps;

    /**
     * Eight rows, one per registration step; the row index is the step number and matches the
     * eight slots of formCache.
     */
    public static final String[][] registrationTexts = {
            { "REGISTRATION",
              "To play for real you must register an account with the casino. To do that:\nConfirm you are of legal age, comply with our " +
              "Terms and Conditions and provide basic contact details.\n\nPress OK to continue." },

            { "AGE CONFIRMATION",
              "Confirm that you are of legal age in your jurisdiction.\n\nAre you of legal age?" },

            { "TERMS & CONDITIONS",
              "To continue, you must agree to our Terms & Conditions.\n\nDo you agree?" },

            { "CURRENCY SELECTION",
              "Select your currency:" },

            { "PERSONAL DETAILS",
              "Enter your personal details:" },

            { "CREATE PASSWORD",
              "Create a password (4-20 characters) for game login:" },

            { "REGISTRATION SUCCESSFUL",
              "Your registration has been completed successfully. To play for real, please verify you're of legal age by " +
              "depositing $/\u20ac/\u00a3 5 using a valid credit card. To experience the games for free, download them and " +
              "take the Game Tour." },

            { "TERMS & CONDITIONS",
              "Play is restricted to users 18 years of age and older. Lucky Reef Holdings " +
              "cannot open accounts, or process bets or financial transactions, for " +
              "individuals residing in the United States of America, American Samoa, " +
              "Guam, Northern Mariana Islands, Puerto Rico, United States Minor " +
              "Outlying Islands, US Virgin Islands, China, South Africa, Taiwan, Hong " +
              "Kong, Macau, Turkey, Israel, France, Guadeloupe, Martinique, French " +
              "Guiana, Reunion, Mayotte, French Polynesia, Wallis and Futuna. " +
              "Lucky Reef Holdings reserves the right to amend the list of countries from which it " +
              "will not open accounts, or process bets or financial transactions from time to " +
              "time at its sole discretion.\n\nThe Lucky Reef demo play casino is strictly " +
              "play-for-fun and credits are not redeemable for actual money or prizes. " +
              "The software is powered by Reelworks and licensed by Reefsoft " +
              "and the games therein remain the property of Reefsoft and / or its " +
              "licensors. For full terms and conditions, go to http://www.luckyreef.example/terms/ " +
              "on your PC." } };

    /**
     * -1 means no step is selected yet. It must be in 0..7 before showRegistrationStep runs,
     * because it indexes both formCache and registrationSteps.
     */
    public static int registrationStep = -1;

    /**
     * currentForm is the step form shown last; formCache holds one lazily built form per step so
     * that a revisited step keeps its entries.
     */
    public static Form2 currentForm = null;
    public static Form2[] formCache = null;

    /**
     * Height of every text field built here: the height of the text-field font image plus 9,
     * computed by initialize.
     */
    public static int rowHeightPx;

    /**
     * Pixel width of the digit '4' in the text-field font, used by fieldWidth as the width of one
     * column; it stays 0 until initialize runs.
     */
    private static int fieldSpacing;

    static {
        new StringBuffer().append( maxCharCount ).append( " characters" );
        String[] keypadHelp = { "Use 1 to Deal,", "2 to increase bet,", "3 to decrease bet.", "Press to continue" };
        String[][] shortRegistrationTexts = { { "PERSONAL DETAILS", "Enter your personal details:" },
                                              { "PERSONAL DETAILS", "Enter your personal details:" },
                                              { "CREATE PASSWORD", "Create a password (4-8 characters) for game login:" } };
    }

    /**
     * Loads fonts and images and creates the shared screens.
     */
    public static void initialize() {

        if ((MainCanvas.instance.getHeight() == 204 || MainCanvas.instance.getHeight() == 299) &&
            "blackjack".equals( "pubfruity" )) {

            isLowMemory = true;
        }

        // Compact layout applies when defaultSpacing lies in 209..399 but is not 300: 320 sets it,
        // while 300 and 400 do not.
        if (BitmapFont.defaultSpacing > 208 && BitmapFont.defaultSpacing < 400 && BitmapFont.defaultSpacing != 300) {
            Form2.compactLayout = true;
        }

        // A "lowHeapSize" property of "1" forces low-memory mode; any other value, or no property
        // (default "0"), leaves isLowMemory as it is.
        String lowHeapSize = MainCanvas.getAppPropertyOr( "lowHeapSize", "0" );
        Object nothing = null;

        if (lowHeapSize.equals( "1" )) {
            isLowMemory = true;
        }

        // Assigned here, so showRegistrationStep can only build steps after initialize has run.
        registrationSteps = registrationTexts;

        // Load required images
        ecogImage = SP_MIDlet.loadImage( "/ecog.r" );
        lockImage = SP_MIDlet.loadImage( "/lock.r" );
        GameState2.loadImages();

        // Slot 0 is loaded with its own data file. The ListRow.textColor slot is built by copyFont
        // from its own image plus slot 0, the same pattern used for the title variants below.
        BitmapFont.loadFont( 0, SP_MIDlet.loadImage( "/br.r" ), "/b.d" );
        BitmapFont.copyFont( ListRow.textColor, SP_MIDlet.loadImage( "/bd.r" ), 0 );

        // Full branch: the title font gets separate subtitle, value, hint and card-limit variants,
        // each with its own image.
        if (networkStatus.equals( "NA" ) &&
            !isLowMemory ) {

            BitmapFont.loadFont( Event.titleFont, SP_MIDlet.loadImage( "/te.r" ), "/t.d" );
            BitmapFont.spaceWidth[Event.titleFont] = 2;

            BitmapFont.copyFont( Event.subtitleFont, SP_MIDlet.loadImage( "/ts.r" ), Event.titleFont );
            BitmapFont.copyFont( Event.valueFont, SP_MIDlet.loadImage( "/td.r" ), Event.titleFont );

            BitmapFont.copyFont( ListRow.hintColor, SP_MIDlet.loadImage( "/bs.r" ), 0 );
            BitmapFont.copyFont( GameState2.CARD_LIMIT_TEXT, SP_MIDlet.loadImage( "/bh.r" ), 0 );
        } else {

            // The alternate title font files are tried first; any exception while loading them
            // falls back to the standard title font files.
            try {
                BitmapFont.loadFont( Event.titleFont, SP_MIDlet.loadImage( "/te1.r" ), "/t1.d" );
            } catch (Exception e1) {
                BitmapFont.loadFont( Event.titleFont, SP_MIDlet.loadImage( "/te.r" ), "/t.d" );
            }

            BitmapFont.spaceWidth[Event.titleFont] = 2;

            // Reduced branch: subtitle and value text reuse the title slot, and hint and
            // card-limit text reuse slot 0, so four fewer images are loaded.
            Event.subtitleFont = Event.titleFont;
            Event.valueFont = Event.titleFont;

            ListRow.hintColor = 0;

            GameState2.CARD_LIMIT_TEXT = 0;
        }

        // On narrow screens the keypad hints lose their leading word: "Use * to toggle Caps"
        // becomes "* to toggle Caps". A second call finds '*' at index 0, so the text stays
        // unchanged.
        if (BitmapFont.fontIndex < 176) {
            TextField2.defaultPadding = 2;
            buttonTexts[37] = buttonTexts[37].substring( buttonTexts[37].indexOf( '*' ) );
            buttonTexts[77] = buttonTexts[77].substring( buttonTexts[77].indexOf( '*' ) );
        }

        // Both values depend on the fonts loaded above, so they are computed only after loading;
        // every screen builder below uses them.
        rowHeightPx = BitmapFont.fontImages[TextField2.fontId].getHeight() + 9;
        fieldSpacing = BitmapFont.charWidth( '4', TextField2.fontId );

        if (MainCanvas.hasPointer) keypadHints = 0;

        // Tiled list backgrounds are enabled only when the display reports more than 8 alpha
        // levels and memory is not low.
        if (MainCanvas.display.numAlphaLevels() > 8 && !isLowMemory) {

            ListRow.tiledBackground = true;
        }

        // Shared soft-key events for all forms: the right one is made visible and given a
        // BackCommand, while the left one gets no command here.
        Form2.softLeftEvent = new Event( 2, null );
        Form2.softRightEvent = new Event( 1 );

        Form2.softRightEvent.visible = true;
        Form2.softRightEvent.command = new BackCommand();

        depositCommand = new MenuCommand();
        returnToLobby = new ReturnToLobbyAction();

        String keyNames;
        Vector keyV;
        // The property is a "~"-separated list, compared in lower case. It replaces
        // MainCanvas.softKeyNames only when it is not "na" and its count equals the existing array
        // length; for example "a~b~c" is used only when there are exactly three names.
        if (!(keyNames = MainCanvas.getAppPropertyOr( "SpecialKeysNames", "na" )).toLowerCase().equals( "na" ) &&
            (keyV = BitmapFont.splitText( keyNames.toLowerCase(), "~" )).size() == MainCanvas.softKeyNames.length
        ) {

            keyV.copyInto( MainCanvas.softKeyNames );
        }
    }

    /**
     * Initialize game style
     */
    public static void initStyle() {

        // Every font starts with a row count of 1.
        for (int i = 0;
             i < BitmapFont.rowCount.length;
             i++) BitmapFont.rowCount[i] = 1;

        MainCanvas.separatorColors = GameSettings.colorPalette;

        // These slot numbers are what initialize later reads for ListRow.textColor,
        // Event.titleFont and TextField2.fontId. Calling initStyle after initialize would
        // overwrite the font aliasing that initialize's reduced branch sets up.
        ListRow.selectedColor = 3;
        ListRow.normalColor = 4;
        ListRow.textColor = 1;
        ListRow.hintColor = 5;
        ListRow.markerFont = 14;
        ListRow.labelTable = buttonTexts;

        TextField2.fontId = 13;
        TextField2.iconIndex = 24;
        TextField2.spaceError = "SPACE is not allowed in this field.";

        Event.defaultImage = 6;
        Event.subtitleFont = GameState2.subtitleFont;
        Event.titleFont = 7;
        Event.valueFont = GameState2.valueFont;
        Event.labels = keyLabels;

        GameState2.greenBackground = MainCanvas.loadImage( "/m_bg.r" );
        GameState2.backgroundImage = MainCanvas.loadImage( "/h0.r" );
        GameState2.greenDot = MainCanvas.loadImage( "/l_m_dot.r" );
        dotImage = MainCanvas.loadImage( "/sp_dot.r" );
        HttpRequestQueue.errorPrefix = "connection error:";
        loadingImage = MainCanvas.loadImage( "/load.r" );
        GameState2.init();

        // Content width used by every form: the form width minus the 22-pixel left position used
        // throughout, minus the ListRow padding. It is stored in both ListRow.defaultWidth and
        // GameSettings.cardSpacingY.
        ListRow.defaultWidth = GameSettings.cardSpacingY = Form2.formWidth - 22 - ListRow.padding;
        skin = GameState2.mode;

        // A quarter of the width. For example, with 240: offset = 60, which gives 30, 90, 150 and
        // 210.
        int offset = BitmapFont.fontIndex >> 2;

        menuRowOffsets[0] = offset >> 1;
        menuRowOffsets[1] = menuRowOffsets[0] + offset;
        menuRowOffsets[2] = menuRowOffsets[1] + offset;
        menuRowOffsets[3] = menuRowOffsets[2] + offset;
    }

    /**
     * Builds the login screen that asks for the password only.
     */
    public static void showPasswordLogin() {

        // The screen is rebuilt only when dealButton.textIndex is 0; otherwise the method does
        // nothing.
        if (0 == BlackjackGame.dealButton.textIndex) {

            // Setting size to 0 drops the previous items, so the form is filled again from index
            // 0.
            BlackjackGame.gameScreen.size = 0;

            // Item 0 is the title. Its TourPage command is also given to the password field below,
            // so confirming in the field runs the same command.
            BlackjackGame.gameScreen.add( new TextSprite( uiLabels[ 5 ], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT ), BitmapFont.fontIndex >> 1, BlackjackGame.gameScreen.size );
            BlackjackGame.gameScreen.items[ 0 ].command = new TourPage();
            BlackjackGame.gameScreen.items[ 0 ].anchor = 3;

            BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 35 ], GameSettings.cardSpacingY, 0 ), 0, BlackjackGame.gameScreen.size );
            BlackjackGame.gameScreen.add( new TextSprite( !MainCanvas.hasPointer ? "Type your password:" : "Tap on the field and enter your password", GameSettings.cardSpacingY, 11 ), 0, BlackjackGame.gameScreen.size );

            // A new field on every call, so anything typed earlier is discarded.
            passwordField = new TextField2();
            passwordField.maxChars = maxCharCount;
            passwordField.columns = 13;
            passwordField.inputMode = 3;
            passwordField.isPassword = true;
            // 15 × 13 = 195 pixels, reduced to the content width when that is smaller.
            passwordField.width = charWidthLimit * passwordField.columns;
            passwordField.width = Math.min( passwordField.width, GameSettings.cardSpacingY );
            passwordField.height = rowHeightPx;
            passwordField.command = BlackjackGame.gameScreen.items[ 0 ].command;
            passwordField.noSpaces = true;

            BlackjackGame.gameScreen.add( passwordField, 0, BlackjackGame.gameScreen.size );

            // Keypad devices without a full keyboard get both the # and * hints, pointer devices
            // get the tap hint, and full-keyboard devices without a pointer get neither.
            if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 36 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 77 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
            } else if (MainCanvas.hasPointer) {
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 106 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
            }

            BlackjackGame.gameScreen.setMargins( 22, 5 );
            BlackjackGame.gameScreen.setSpacing( 71, 5 );
        }
    }

    /**
     * Builds the login screen with user account and password fields.
     */
    public static void showLogin() {

        if (0 == BlackjackGame.dealButton.textIndex) {

            // removeFrom(0) clears the form before the rebuild, so calling this repeatedly does
            // not stack items.
            BlackjackGame.gameScreen.removeFrom( 0 );

            BlackjackGame.gameScreen.add( new TextSprite( uiLabels[ 5 ], BitmapFont.fontIndex, GameState2.CARD_LIMIT_TEXT ), BitmapFont.fontIndex >> 1, BlackjackGame.gameScreen.size );
            BlackjackGame.gameScreen.items[ 0 ].command = new TourPage();
            BlackjackGame.gameScreen.items[ 0 ].anchor = 3;

            // The "already registered" notice appears only while isAlreadyRegistered is set,
            // directly under the title.
            if (isAlreadyRegistered) BlackjackGame.gameScreen.add( new TextSprite( "It seems you are already registered. Log in with your account details.", GameSettings.cardSpacingY, 11 ), 0, BlackjackGame.gameScreen.size );
            BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 34 ], GameSettings.cardSpacingY, 0 ), 0, BlackjackGame.gameScreen.size );

            // The field is created only once and then reused, so the name typed earlier survives
            // later rebuilds. Its width comes from fieldWidth rather than charWidthLimit.
            if (nameField == null) {

                nameField = new TextField2();
                nameField.maxChars = 20;
                nameField.columns = 13;
                nameField.inputMode = 3;
                nameField.width = fieldWidth( nameField.columns );
                nameField.width = Math.min( nameField.width, GameSettings.cardSpacingY );
                nameField.height = rowHeightPx;
                nameField.command = BlackjackGame.gameScreen.items[ 0 ].command;
            }

            BlackjackGame.gameScreen.add( nameField, 0, BlackjackGame.gameScreen.size );

            BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 35 ], GameSettings.cardSpacingY, 0 ), 0, BlackjackGame.gameScreen.size );

            if (passwordField == null) {

                passwordField = new TextField2();
                passwordField.maxChars = maxCharCount;
                passwordField.columns = 13;
                passwordField.inputMode = 3;
                passwordField.isPassword = true;
                passwordField.width = fieldWidth( passwordField.columns );
                passwordField.width = Math.min( passwordField.width, GameSettings.cardSpacingY );
                passwordField.height = rowHeightPx;
                passwordField.command = BlackjackGame.gameScreen.items[ 0 ].command;
                passwordField.noSpaces = true;
            }

            BlackjackGame.gameScreen.add( passwordField, 0, BlackjackGame.gameScreen.size );

            if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 36 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 77 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
            } else if (MainCanvas.hasPointer) {
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 106 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
            }

            BlackjackGame.gameScreen.setMargins( 22, 7 );
            BlackjackGame.gameScreen.setSpacing( 71, 5 );
        }

        // nameField must already exist, which means the block above has run at least once. The
        // screen is refreshed only while no name has been typed.
        if (nameField.text.length() == 0) BlackjackGame.gameScreen.refresh();
    }

    /**
     * Builds the password prompt screen.
     */
    public static void showPasswordPrompt() {

        if (0 == BlackjackGame.dealButton.textIndex) {

            BlackjackGame.gameScreen.size = 0;

            BlackjackGame.gameScreen.add( new TextSprite( uiLabels[ 5 ], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT ), BitmapFont.fontIndex >> 1, BlackjackGame.gameScreen.size );
            BlackjackGame.gameScreen.items[ 0 ].command = new TourPage();
            BlackjackGame.gameScreen.items[ 0 ].anchor = 3;

            BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 16 ], GameSettings.cardSpacingY, 0 ), 0, BlackjackGame.gameScreen.size );
            BlackjackGame.gameScreen.add( new TextSprite( !MainCanvas.hasPointer ? "Use the phone keypad to enter your password" : "Tap on the field and enter your password", GameSettings.cardSpacingY, 11 ), 0, BlackjackGame.gameScreen.size );

            // Unlike showLogin, a new field is created each time, with input mode 1 and a fixed
            // limit of 20 characters.
            passwordField = new TextField2();
            passwordField.maxChars = 20;
            passwordField.columns = 13;
            passwordField.inputMode = 1;
            passwordField.isPassword = true;
            passwordField.noSpaces = true;
            passwordField.width = charWidthLimit * passwordField.columns;
            passwordField.width = Math.min( passwordField.width, GameSettings.cardSpacingY );
            passwordField.height = rowHeightPx;
            passwordField.command = BlackjackGame.gameScreen.items[ 0 ].command;

            BlackjackGame.gameScreen.add( passwordField, 0, BlackjackGame.gameScreen.size );

            if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 36 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
                // Uses hint 37 (caps toggle) where the login screens use hint 77.
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 37 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
            } else if (MainCanvas.hasPointer) {
                BlackjackGame.gameScreen.add( new TextSprite( buttonTexts[ 106 ], GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.gameScreen.size );
            }

            BlackjackGame.gameScreen.setMargins( 22, 5 );
            BlackjackGame.gameScreen.setSpacing( 71, 5 );
        }

        // Unlike showLogin, this screen refreshes on every call, even when the rebuild was
        // skipped.
        BlackjackGame.gameScreen.refresh();
    }

    /**
     * Display the static text information.
     */
    public static void showMessage( String title, String text, boolean showContact ) {
        // Passing an empty value means no error-code line is added.
        showMessageWithContact( title, text, showContact, "" );
    }

    public static void showMessageWithContact( String title, String text, boolean showContact, String value ) {

        // A new five-item form on each call: title first, then the body text.
        Form2 form;
        (form = new Form2( 5 )).add( new TextSprite( title, GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT ), BitmapFont.fontIndex >> 1, form.size );
        form.items[ 0 ].anchor = 3;

        form.add( new TextSprite( text, GameSettings.cardSpacingY, 11, textPadding ), 0, form.size );
        form.setMargins( 22, 5 );
        form.setSpacing( 71, 5 );

        TextSprite infoText = null;

        TextSprite supportNumberText = null;
        // The error-code line is built only for a non-empty value: "Error Code: " followed by the
        // value.
        if (value.length() != 0) supportNumberText = new TextSprite( buttonTexts[ 84 ] + value, GameSettings.cardSpacingY, 10, textPadding );

        if (showContact)
            infoText = new TextSprite( "Contact our 24/7 support\nat: " + supportText, GameSettings.cardSpacingY, 10, textPadding );

        int anchor = 0;

        // The extra lines sit at the bottom of the page unless the body reaches lower. For
        // example, with defaultHeights[3] = 200 and extras 30 + 15 pixels high: 71 + 200 - 2 - 45
        // = 224, compared with the body's bottom + 5; the larger value wins.
        if (infoText != null || supportNumberText != null)
            anchor = Math.max( 71 + Form2.defaultHeights[3] - 2 - (infoText == null ? 0 : infoText.height) - (supportNumberText == null ? 0 : supportNumberText.height), form.positions[form.size - 1][1] + form.items[form.size - 1].height + 5 );

        if (value.length() != 0) {

            // The error-code line comes first, and the contact block is placed below it by adding
            // its height.
            form.add( supportNumberText, BitmapFont.fontIndex >> 1, anchor );
            form.items[ form.size - 1 ].anchor = 17;
        }

        if (showContact) {

            form.add( infoText, BitmapFont.fontIndex >> 1, anchor + (supportNumberText == null ? 0 : supportNumberText.height) );
            form.items[ form.size - 1 ].anchor = 17;
        }

        // The message becomes the active form, the game menu is unlocked and the canvas switches
        // to the info state.
        ScreenManager.show( form );
        BlackjackGame.isMenuLocked = false;
        MainCanvas.setScreen( GameState2.stateInfo );
    }

    /**
     * Draws the balance; in game tour mode the balance scrolls together with the tour title.
     */
    public static void drawBalance( boolean isScroll, boolean isTour, boolean isPaused ) {

        String progress;

        // While a roll is running, the animated value is formatted each frame. The roll advances
        // only on calls with isScroll set, and the animator is dropped once it finishes so that
        // the stored text is shown from then on.
        if (balanceAnimator != null) {

            progress = BitmapFont.formatCentsFixed( balanceAnimator.coordinate( 0 ) );

            if (isScroll) {

                balanceAnimator.step();
            }

            if (balanceAnimator.isFinished())
                balanceAnimator = null;
        }
        else progress = GameState2.startingCredits;

        // Offline, the balance runs as a marquee inside the GameSettings.lookupLevels rectangle.
        if (HttpRequestQueue.offline) {

            // Computed once: (rectangle width + title width) × 1.2. For example, (100 + 50) × 12 /
            // 10 = 180. scrollRow starts at the same value, so the first frames show the second
            // balance copy at rest.
            if (scrollWidth == 0)
                scrollRow = scrollWidth = (GameSettings.lookupLevels[2] + BitmapFont.stringWidth( gameTourTitle, scrollFont )) * 12 / 10;
            // The offset grows from 0 to scrollWidth and then holds at scrollWidth until scrollRow
            // passes 3 × scrollWidth. That gives a pause twice as long as the scroll itself.
            int scroll = scrollRow;

            if (scrollRow > scrollWidth)
                scroll = scrollWidth;

            // The counter advances only in tour mode, by 1 per call, or by 2 when the isPaused
            // parameter is set. That parameter hides the static field of the same name.
            if (isTour) {

                scrollRow++;

                if (isPaused)
                    scrollRow++;
            }

            // Wrapping to 0 puts the first balance copy at x 55, exactly where the second copy
            // rested, so the loop has no visible jump.
            if (scrollRow > scrollWidth * 3)
                scrollRow = 0;

            // The clip is saved before narrowing and restored after drawing, so the caller's clip
            // is unchanged.
            int[] currentClip = MainCanvas.saveClip();

            BitmapFont.graphics.setClip( GameSettings.lookupLevels[0], GameSettings.lookupLevels[1], GameSettings.lookupLevels[2], GameSettings.lookupLevels[3] );

            // Clipped drawing is used unless the canvas paints directly; both paths draw three
            // strings at the same positions.
            if (!MainCanvas.directPaint) {

                BitmapFont.drawStringClipped( scrollFont, progress, 55 - scroll, 23, 3, GameSettings.lookupLevels[0] + GameSettings.lookupLevels[2] );

                BitmapFont.drawStringClipped( scrollFont, gameTourTitle, 55 + (scrollWidth >> 1) - scroll, 23, 3, GameSettings.lookupLevels[0] + GameSettings.lookupLevels[2] );
                BitmapFont.drawStringClipped( scrollFont, progress, 55 + scrollWidth - scroll, 23, 3, GameSettings.lookupLevels[0] + GameSettings.lookupLevels[2] );

            } else {

                BitmapFont.drawString( scrollFont, progress, 55 - scroll, 23, 3 );

                BitmapFont.drawString( scrollFont, gameTourTitle, 55 + (scrollWidth >> 1) - scroll, 23, 3 );
                BitmapFont.drawString( scrollFont, progress, 55 + scrollWidth - scroll, 23, 3 );
            }

            MainCanvas.restoreClip( currentClip );
            return;
        }

        // Online, the balance is drawn once, at x 55, with no scrolling.
        BitmapFont.drawString( scrollFont, progress, 55, 23, 3 );
    }

    /**
     * Sets the Balance value
     */
    public static final void setBalance( long value ) {

        // The displayed text uses the full value; only the animation range is clamped.
        GameState2.startingCredits = BitmapFont.formatCentsFixed( value );

        // The new roll starts from the previous target, not from the value currently on screen. On
        // the first call that start is 0.
        balanceCurrent = balanceTarget < Integer.MAX_VALUE ? balanceTarget : Integer.MAX_VALUE;
        long duration;

        // The duration is a quarter of the change, capped at 700. For example, going from 1000 to
        // 2000 gives 250, from 0 to 10000 gives 700, and a change under 4 gives 0.
        if ((duration = Math.abs( (balanceTarget = value < Integer.MAX_VALUE ? value : Integer.MAX_VALUE) - balanceCurrent ) >> 2) > 700L) duration = 700L;

        // A zero duration starts no new animation.
        if (duration > 0L) {

            (balanceAnimator = new Animator( new int[][]{ new int[] {
                (int) balanceCurrent, (int) balanceTarget }
            }, (int) duration )).play();
        }
    }

    /**
     * Builds the two "Invite a Friend" screens.
     */
    public static void buildInviteScreens() {

        // Page 1 of the invite: title, instructions, an example number and then the phone entry
        // fields. Items are appended, so each call adds a full set of items to the form.
        BlackjackGame.inviteScreen.add( new TextSprite( uiLabels[ 15 ], BitmapFont.fontIndex, GameState2.CARD_LIMIT_TEXT ), BitmapFont.fontIndex >> 1, BlackjackGame.inviteScreen.size );
        BlackjackGame.inviteScreen.items[ 0 ].anchor = 3;
        BlackjackGame.inviteScreen.add( new TextSprite( inviteText, GameSettings.cardSpacingY, 11, textPadding ), 0, BlackjackGame.inviteScreen.size );
        BlackjackGame.inviteScreen.add( new TextSprite( "Example: +44-7622222222", GameSettings.cardSpacingY, 11 ), 0, BlackjackGame.inviteScreen.size );

        // The label wraps to two lines; the country code field then takes its width, so the field
        // and the label line up.
        TextSprite countryLabel = new TextSprite( "Country\ncode", GameSettings.cardSpacingY, 11 );
        TextField2 countryCode;
        (countryCode = new TextField2()).maxChars = 4;
        countryCode.columns = 4;

        countryCode.width = fieldWidth( countryCode.columns );
        countryCode.width = countryLabel.width;

        countryCode.height = rowHeightPx;
        // Both fields share one ButtonStyle(1) command.
        countryCode.command = new ButtonStyle( 1 );

        TextField2 number;
        (number = new TextField2()).maxChars = 14;
        number.columns = phoneColumns;

        number.width = fieldWidth( number.columns );

        number.height = rowHeightPx;
        number.command = countryCode.command;

        // BlackBerry keypad devices get a stacked layout: code label, code field, "Mobile number"
        // label, and a number field widened to its full 14 characters. Other devices put the two
        // fields on one line and their labels on the line below.
        if (MainCanvas.bbDevice && !MainCanvas.hasPointer) {
            countryLabel.layout( 10, "Country code", GameSettings.cardSpacingY );

            BlackjackGame.inviteScreen.add( countryLabel, 0, BlackjackGame.inviteScreen.size );
            BlackjackGame.inviteScreen.add( countryCode, 0, BlackjackGame.inviteScreen.size );
            BlackjackGame.inviteScreen.add( new TextSprite( "Mobile number", GameSettings.cardSpacingY, 10 ), 1, BlackjackGame.inviteScreen.size );
            number.columns = number.maxChars;

            number.width = fieldWidth( number.columns );
            BlackjackGame.inviteScreen.add( number, 0, BlackjackGame.inviteScreen.size );
        } else {
            BlackjackGame.inviteScreen.add( countryCode, 0, BlackjackGame.inviteScreen.size );
            BlackjackGame.inviteScreen.add( number, 1, BlackjackGame.inviteScreen.size - 1 );
            BlackjackGame.inviteScreen.add( countryLabel, 0, BlackjackGame.inviteScreen.size );
            BlackjackGame.inviteScreen.add( new TextSprite( "Mobile number", GameSettings.cardSpacingY, 11 ), 1, BlackjackGame.inviteScreen.size - 1 );
        }

        // The # hint is shown only on keypad devices without a full keyboard.
        if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
            BlackjackGame.inviteScreen.add( new TextSprite( buttonTexts[ 36 ], GameSettings.cardSpacingY, 10 ), 1, MainCanvas.bbDevice ? BlackjackGame.inviteScreen.size : BlackjackGame.inviteScreen.size - 1 );
        }

        TextSprite scrollText;
        (scrollText = new TextSprite( "1/2", BitmapFont.fontIndex, ListRow.hintColor )).anchor = 3;

        AnchoredSprite line;
        if (cursorOffset != -1) {

            // Below 176 the indicator uses y 304; otherwise it goes 2 pixels above the bottom,
            // less half the hint font's height.
            int top = BitmapFont.defaultSpacing < 176 ? 304 : BitmapFont.defaultSpacing - 2 - (BitmapFont.fontHeight( ListRow.hintColor ) >> 1);

            (line = new AnchoredSprite( scrollText, BitmapFont.fontIndex >> 1, top )).setColor( cursorOffset );
        } else line = new AnchoredSprite( scrollText, BitmapFont.fontIndex >> 1, 304 );

        BlackjackGame.inviteScreen.add( line, BitmapFont.fontIndex >> 1, BlackjackGame.inviteScreen.size - 1 );
        BlackjackGame.inviteScreen.items[ BlackjackGame.inviteScreen.size - 1 ].anchor = 3;

        BlackjackGame.inviteScreen.refresh();
        BlackjackGame.inviteScreen.setMargins( 22, inviteFocus );
        BlackjackGame.inviteScreen.setSpacing( 71, 5 );

        // Page 2 is the preview shown before sending; its title carries a ButtonStyle(2) command.
        BlackjackGame.invitePreview.add( new TextSprite( uiLabels[ 15 ], BitmapFont.fontIndex, GameState2.CARD_LIMIT_TEXT ), BitmapFont.fontIndex >> 1, BlackjackGame.invitePreview.size );

        BlackjackGame.invitePreview.items[ 0 ].anchor = 3;

        BlackjackGame.invitePreview.add( new TextSprite( "Press OK to send the following message to your friend:", GameSettings.cardSpacingY, 11, textPadding ), 0, BlackjackGame.invitePreview.size );
        BlackjackGame.invitePreview.add( new TextSprite( previewText, GameSettings.cardSpacingY, 10 ), 0, BlackjackGame.invitePreview.size );

        TextSprite pagingSprite;
        (pagingSprite = new TextSprite( "2/2", BitmapFont.fontIndex, ListRow.hintColor )).anchor = 3;

        AnchoredSprite divider;
        if (cursorOffset != -1) {

            int top = BitmapFont.defaultSpacing < 176 ? 304 : BitmapFont.defaultSpacing - 2 - (BitmapFont.fontHeight( ListRow.hintColor ) >> 1);

            (divider = new AnchoredSprite( pagingSprite, BitmapFont.fontIndex >> 1, top )).setColor( cursorOffset );
        } else divider = new AnchoredSprite( pagingSprite, BitmapFont.fontIndex >> 1, 304 );

        BlackjackGame.invitePreview.add( divider, BitmapFont.fontIndex >> 1, BlackjackGame.invitePreview.size );
        BlackjackGame.invitePreview.items[ BlackjackGame.invitePreview.size - 1 ].anchor = 3;

        BlackjackGame.invitePreview.items[ 0 ].command = new ButtonStyle( 2 );
        BlackjackGame.invitePreview.setMargins( 22, 10 );
        BlackjackGame.invitePreview.setSpacing( 71, 5 );

        // After both pages are built, the info button's command is run.
        BlackjackGame.infoButton.command.execute();
    }

    /**
     * Draws the game tour notice box with its disclaimer text.
     */
    public static void drawTourNotice() {

        // 80% of the drawing width: (240 << 3) / 10 = 192.
        int width = (BitmapFont.fontIndex << 3) / 10;

        if (gameTourLabel == null) {

            gameTourLabel = new TextSprite( GameState2.helpText, width, 11, textPadding );
            disclaimerLabel = new TextSprite( tourDisclaimer, width, 10, textPadding );

            gameTourLabel.anchor = 17;
            disclaimerLabel.anchor = 17;
        }

        int height = gameTourLabel.height + disclaimerLabel.height;

        // Centres the box vertically. For example, with a drawing height of 320 and labels 120
        // high: (320 - 120) >> 1 = 100.
        int top = (BitmapFont.defaultSpacing - height) >> 1;

        // Graphics.translate is relative, so subtracting the current translation resets the origin
        // to 0,0 before clipping to the whole area.
        BitmapFont.graphics.translate( -BitmapFont.graphics.getTranslateX(), -BitmapFont.graphics.getTranslateY() );
        BitmapFont.graphics.setClip( 0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing );

        width = (BitmapFont.fontIndex << 3) / 10;

        if (gameTourLabel == null) {

            gameTourLabel = new TextSprite( GameState2.helpText, width, 11, textPadding );
            disclaimerLabel = new TextSprite( tourDisclaimer, width, 10, textPadding );

            gameTourLabel.anchor = 17;
            disclaimerLabel.anchor = 17;
        }

        // The outer box is filled first and the inner box over it, leaving a border of textPadding
        // on every side.
        BitmapFont.graphics.setColor( 16777164 );

        // The outer box geometry is stored in clipX, clipY and clipHeight. For example, with width
        // 192 on 240: clipX = 24 - 1 = 23.
        clipHeight = gameTourLabel.height + disclaimerLabel.height;
        clipX = (BitmapFont.fontIndex - width) >> 1;
        clipY = top;

        clipX -= textPadding;
        clipY -= textPadding;

        BitmapFont.graphics.fillRect( clipX, clipY, width + (textPadding << 1), clipHeight + (textPadding << 1) );

        BitmapFont.graphics.setColor( 20480 );
        // Because shift binds more loosely than subtraction, this x is (fontIndex - width) >> 1,
        // the inner box's left edge.
        BitmapFont.graphics.fillRect( BitmapFont.fontIndex - width >> 1, top, width, clipHeight );

        // Translations are computed as target minus current translation, so each label is painted
        // from the horizontal centre. The second label starts one label height lower.
        BitmapFont.graphics.translate( (BitmapFont.fontIndex >> 1) - BitmapFont.graphics.getTranslateX(), top - BitmapFont.graphics.getTranslateY() );
        gameTourLabel.paint();

        BitmapFont.graphics.translate( (BitmapFont.fontIndex >> 1) - BitmapFont.graphics.getTranslateX(), top - BitmapFont.graphics.getTranslateY() + gameTourLabel.height );
        disclaimerLabel.paint();
    }

    /**
     * Get the pixel space needed for a text field, based on the number
     * of characters to display.
     */
    public static final int fieldWidth( int counts ) {
        // Width of n columns plus gaps, a 4-pixel border and padding on both sides. For example,
        // with 13 columns, a column width of 7, padding 2 and letter spacing 1: 91 + 4 + 4 + 12 =
        // 111. The result is 0-based on fieldSpacing, so initialize must run first.
        return counts * fieldSpacing + 4 + (TextField2.defaultPadding << 1) + (counts - 1) * BitmapFont.letterSpacing[TextField2.fontId];
    }

    /**
     * Verify that the specified date is valid.
     */
    public static boolean isDateValid( String day, String month, String year ) {

        // All three strings must be decimal integers; otherwise Integer.parseInt throws
        // NumberFormatException out of this method.
        int dayVal = Integer.parseInt( day );
        int monthVal = Integer.parseInt( month );
        int yearVal = Integer.parseInt( year );

        int[] daysInMonth = { 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        boolean valid = true;

        // Years before 1920 are rejected; there is no upper bound here.
        if (yearVal < 1920) {
            return false;
        }
        else {
            boolean isLeap = false;

            // Gregorian leap rule: divisible by 4, and by 400 if divisible by 100. A year
            // divisible by 100 but not by 400 therefore rejects day 29 of month 2.
            isLeap = (yearVal % 4 != 0) ? false :
                (yearVal % 400 != 0) ?
                (yearVal % 100 != 0) : true;

            if (isLeap == true)
                daysInMonth[2] = 29;

            // The month is checked before it indexes the table, so 0 or 13 cannot go out of
            // bounds.
            if (! (1 <= monthVal && monthVal <= 12)) {
                valid = false;
            }
            else if (dayVal < 1 || dayVal > daysInMonth[monthVal]) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Verify that the specified date indicates an 18 year old.
     */
    public static boolean isOver18( String day, String month, String year, int currentDay, int currentMonth, int currentYear ) {

        int dayVal = Integer.parseInt( day );
        int monthVal = Integer.parseInt( month );
        int yearVal = Integer.parseInt( year );

        // Whole years decide first. At a difference of exactly 18, a later current month passes;
        // in the same month the current day must be at or past the birth day. For example, birth
        // day 15 against current day 14 gives -1, which is false.
        if (currentYear - yearVal > 18)
            return true;

        else if (currentYear - yearVal == 18 && currentMonth - monthVal > 0)
            return true;

        else if (currentYear - yearVal == 18 && currentMonth - monthVal == 0 && currentDay - dayVal >= 0)
            return true;

        return false;
    }

    /**
     * Display the specified registration step.
     */
    public static final void showRegistrationStep() {

        // Eight slots, one per row of registrationTexts; each slot stays null until its step is
        // first shown.
        if (formCache == null) formCache = new Form2[8];

        // A cached step is shown again as it is, with its typed entries, and is not rebuilt.
        if (formCache[ registrationStep ] == null) {

            // The first two items are always the step title (index 0) and its text (index 1).
            // Choice rows therefore start at index 2, which the commands below rely on.
            currentForm = formCache[ registrationStep ] = new Form2( 5 );
            currentForm.size = 0;

            currentForm.add( new TextSprite( registrationSteps[ registrationStep ][ 0 ], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT ), BitmapFont.fontIndex >> 1, currentForm.size );
            currentForm.add( new TextSprite( registrationSteps[ registrationStep ][ 1 ], GameSettings.cardSpacingY, 11, textPadding ), 22, currentForm.size );
            currentForm.items[ 0 ].anchor = 3;
            // Every focusable item in all steps gets the same handler object from
            // getRegistrationHandler.
            currentForm.items[ 0 ].command = getRegistrationHandler();

            AnchoredSprite label;
            switch (registrationStep) {

                case 0:
                    currentForm.setMargins( 22, 5 );
                    currentForm.setSpacing( 71, 5 );
                    break;

                case 1:
                    // Step 1: Yes and No rows, 90 pixels wide, at items 2 and 3, with page
                    // indicator "1/5".
                    currentForm.add( new ListRow( -1, 0, "Yes" ), BitmapFont.fontIndex >> 1, currentForm.size );
                    currentForm.items[ currentForm.size - 1 ].width = 90;
                    currentForm.items[ currentForm.size - 1 ].anchor = 3;

                    currentForm.add( new ListRow( -1, 0, "No" ), BitmapFont.fontIndex >> 1, currentForm.size );
                    currentForm.items[ currentForm.size - 1 ].width = 90;
                    currentForm.items[ currentForm.size - 1 ].anchor = 3;

                    currentForm.items[ 2 ].command = getRegistrationHandler();
                    currentForm.items[ 3 ].command = getRegistrationHandler();

                    currentForm.items[ 2 ].visible = true;
                    currentForm.items[ 3 ].visible = true;

                    currentLabel = new TextSprite( "1/5", BitmapFont.fontIndex, ListRow.hintColor );
                    currentLabel.anchor = 3;

                    if (cursorOffset != -1) {

                        int top = BitmapFont.defaultSpacing < 176 ? 304 : BitmapFont.defaultSpacing - 2 - (BitmapFont.fontHeight( ListRow.hintColor ) >> 1);

                        (label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, top )).setColor( cursorOffset );
                    } else label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, 304 );

                    currentForm.add( label, 0, currentForm.size );
                    currentForm.measure();
                    currentForm.focusFirst();

                    currentForm.setMargins( 22, 5 );
                    currentForm.setSpacing( 71, 5 );
                    break;

                case 2:

                    // Step 2: agree, decline and read-terms rows at items 2, 3 and 4.
                    currentForm.add( new ListRow( "Yes, I Agree", 1, null ), 0, currentForm.size );
                    currentForm.add( new ListRow( "No", 2, null ), 0, currentForm.size );
                    currentForm.items[ 2 ].command = getRegistrationHandler();
                    currentForm.items[ 3 ].command = getRegistrationHandler();
                    currentForm.items[ 2 ].visible = true;
                    currentForm.items[ 3 ].visible = true;

                    currentForm.add( new ListRow( "Read T&C", 3, null ), 0, currentForm.size );
                    currentForm.items[ 4 ].command = getRegistrationHandler();
                    currentForm.items[ 4 ].visible = true;

                    currentLabel = new TextSprite( "1/4", BitmapFont.fontIndex, ListRow.hintColor );
                    if (cursorOffset != -1) {

                        int top = BitmapFont.defaultSpacing < 176 ? 304 : BitmapFont.defaultSpacing - 2 - (BitmapFont.fontHeight( ListRow.hintColor ) >> 1);

                        (label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, top )).setColor( cursorOffset );
                    } else label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, 304 );

                    currentLabel.anchor = 3;

                    currentForm.add( label, 0, currentForm.size );
                    currentForm.measure();
                    currentForm.focusFirst();

                    currentForm.setMargins( 22, 5 );
                    currentForm.setSpacing( 71, 5 );
                    break;

                case 3:
                    // menuLabels must be filled before this step is first shown. Each currency
                    // becomes one focusable row sharing the registration handler.
                    for (int currency = 0; currency < menuLabels.length; currency++) {

                        currentForm.add( new ListRow( DepositScreens.getCurrencySymbol( menuLabels[ currency ] ), 0, menuLabels[ currency ] ), 0, currentForm.size );
                        currentForm.items[ currentForm.size - 1 ].visible = true;
                        currentForm.items[ currentForm.size - 1 ].command = getRegistrationHandler();
                    }

                    currentForm.add( new TextSprite( "Note: Once you have selected a currency, it cannot be changed.", GameSettings.cardSpacingY, 11 ), 0, currentForm.size );

                    currentLabel = new TextSprite( "2/4", BitmapFont.fontIndex, ListRow.hintColor );
                    currentLabel.anchor = 3;

                    if (cursorOffset != -1) {

                        int top = BitmapFont.defaultSpacing < 176 ? 304 : BitmapFont.defaultSpacing - 2 - (BitmapFont.fontHeight( ListRow.hintColor ) >> 1);

                        (label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, top )).setColor( cursorOffset );
                    } else label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, 304 );

                    currentForm.add( label, 0, currentForm.size );
                    currentForm.measure();
                    currentForm.focusFirst();

                    currentForm.setMargins( 22, 5 );
                    currentForm.setSpacing( 71, 5 );
                    break;

                case 4: {

                    // Keeps only the title and text items before the personal details are added.
                    currentForm.size = 2;

                    currentForm.add( new TextSprite( "* First Name", GameSettings.cardSpacingY, 10 ), 22, currentForm.size );
                    firstNameField = new TextField2();
                    firstNameField.columns = nameColumns;
                    firstNameField.maxChars = 18;
                    firstNameField.width = fieldWidth( firstNameField.columns );
                    firstNameField.height = rowHeightPx;
                    firstNameField.inputMode = 2;
                    firstNameField.command = getRegistrationHandler();
                    String cached;
                    // An empty cached value leaves the field blank; otherwise the field starts
                    // with the cached text.
                    if (!(cached = findCachedValue( "4" )).equals( "" )) firstNameField.text = new StringBuffer( cached );
                    currentForm.add( firstNameField, 22, currentForm.size );

                    currentForm.add( new TextSprite( "* Last Name", GameSettings.cardSpacingY, 10 ), 22, currentForm.size );
                    lastNameField = new TextField2();
                    lastNameField.maxChars = 18;
                    lastNameField.columns = nameColumns;
                    lastNameField.width = fieldWidth( lastNameField.columns );
                    lastNameField.height = rowHeightPx;
                    lastNameField.inputMode = 2;
                    lastNameField.command = getRegistrationHandler();
                    String cached1;
                    if (!(cached1 = findCachedValue( "5" )).equals( "" )) lastNameField.text = new StringBuffer( cached1 );

                    currentForm.add( lastNameField, 22, currentForm.size );

                    currentForm.add( new TextSprite( "* Date of Birth", GameSettings.cardSpacingY, 10 ), 22, currentForm.size );
                    TextSprite slashLabel = new TextSprite( "DD/", GameSettings.cardSpacingY, 11 );

                    TextSprite slashLabel2 = new TextSprite( "MM/", GameSettings.cardSpacingY, 11 );
                    TextSprite slashLabel3 = new TextSprite( "YYYY", GameSettings.cardSpacingY, 11 );

                    dayField = new TextField2();
                    dayField.maxChars = 2;
                    dayField.command = getRegistrationHandler();
                    // The day and month fields are 1.5 times the width of the "MM/" label, and the
                    // year field is twice that width.
                    dayField.width = slashLabel2.width + (slashLabel2.width >> 1);

                    dayField.height = rowHeightPx;
                    dayField.inputMode = 0;

                    monthField = new TextField2();
                    monthField.maxChars = 2;
                    monthField.width = slashLabel2.width + (slashLabel2.width >> 1);
                    monthField.height = rowHeightPx;
                    monthField.inputMode = 0;
                    monthField.command = getRegistrationHandler();
                    yearField = new TextField2();
                    yearField.maxChars = 4;
                    yearField.width = slashLabel2.width << 1;

                    yearField.height = rowHeightPx;
                    yearField.inputMode = 0;
                    yearField.command = getRegistrationHandler();

                    currentForm.add( dayField, 22, currentForm.size );

                    currentForm.add( slashLabel, 23, currentForm.size );
                    // The month and year fields get the same third argument as the day field and
                    // are offset to the right, so the three fields line up. The "MM/" and "YYYY"
                    // labels share the argument of the "DD/" label beneath them.
                    currentForm.add( monthField, 22 + dayField.width + 5, currentForm.size - 2 );
                    currentForm.add( slashLabel2, 22 + dayField.width + 5 + 2, currentForm.size - 2 );
                    currentForm.add( yearField, 22 + dayField.width + monthField.width + 10, currentForm.size - 4 );
                    currentForm.add( slashLabel3, 22 + dayField.width + monthField.width + 10 + 4, currentForm.size - 4 );

                    currentForm.add( new TextSprite( "Example: 31/12/1970", GameSettings.cardSpacingY, 11 ), 22, currentForm.size );

                    currentForm.add( new TextSprite( "* E-mail", GameSettings.cardSpacingY, 10 ), 0, currentForm.size );

                    emailField = new TextField2();
                    emailField.maxChars = emailMaxChars;
                    emailField.columns = emailColumns;
                    emailField.inputMode = 3;
                    emailField.width = fieldWidth( emailField.columns );
                    emailField.height = rowHeightPx;
                    emailField.command = getRegistrationHandler();
                    emailField.anchor = 2;
                    currentForm.add( emailField, 22, currentForm.size );

                    TextSprite atLabel = new TextSprite( "@", GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT );
                    atLabel.anchor = 2;

                    // The "@" sign is placed right after the e-mail field, with the same third
                    // argument. The domain field that follows spans the full content width.
                    currentForm.add( atLabel, 22 + emailField.width, currentForm.size - 1 );

                    domainField = new TextField2();
                    domainField.maxChars = domainMaxChars;
                    domainField.columns = domainColumns;
                    domainField.inputMode = 3;
                    domainField.width = GameSettings.cardSpacingY;
                    domainField.height = rowHeightPx;

                    domainField.command = getRegistrationHandler();

                    currentForm.add( domainField, 22, currentForm.size - 1 );

                    if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {

                        currentForm.add( new TextSprite( buttonTexts[ 36 ], GameSettings.cardSpacingY, 10 ), 22, currentForm.size );
                        currentForm.add( new TextSprite( buttonTexts[ 37 ], GameSettings.cardSpacingY, 10 ), 22, currentForm.size );
                    } else if (MainCanvas.hasPointer) {

                        currentForm.add( new TextSprite( buttonTexts[ 106 ], GameSettings.cardSpacingY, 10 ), 22, currentForm.size );
                    }

                    currentLabel = new TextSprite( "3/4", BitmapFont.fontIndex, ListRow.hintColor );
                    currentLabel.anchor = 3;

                    if (cursorOffset != -1) {

                        int top = BitmapFont.defaultSpacing < 176 ? 304 : BitmapFont.defaultSpacing - 2 - (BitmapFont.fontHeight( ListRow.hintColor ) >> 1);

                        (label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, top )).setColor( cursorOffset );
                    } else label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, 304 );

                    currentForm.add( label, 0, currentForm.size );
                    currentForm.measure();
                    currentForm.focusFirst();

                    currentForm.setMargins( 22, 5 );
                    currentForm.setSpacing( 71, 5 );
                }

                    break;

                case 5:

                    // Step 5 also keeps only the title and text before adding the two password
                    // fields.
                    currentForm.size = 2;

                    currentForm.add( new TextSprite( "* Password", GameSettings.cardSpacingY, 10 ), 0, currentForm.size );
                    newPasswordField = new TextField2();
                    newPasswordField.maxChars = 20;
                    newPasswordField.columns = 13;
                    newPasswordField.inputMode = 1;
                    newPasswordField.isPassword = true;
                    newPasswordField.width = charWidthLimit * newPasswordField.columns;
                    newPasswordField.width = Math.min( newPasswordField.width, GameSettings.cardSpacingY );
                    newPasswordField.height = rowHeightPx;
                    newPasswordField.command = getRegistrationHandler();
                    newPasswordField.noSpaces = true;

                    currentForm.add( newPasswordField, 0, currentForm.size );

                    currentForm.add( new TextSprite( "* Confirm Password", GameSettings.cardSpacingY, 10 ), 0, currentForm.size );

                    // The confirm field copies the first field's limits, size, input mode and
                    // command, so both behave the same way.
                    confirmPasswordField = new TextField2();
                    confirmPasswordField.maxChars = newPasswordField.maxChars;
                    confirmPasswordField.columns = newPasswordField.columns;
                    confirmPasswordField.inputMode = newPasswordField.inputMode;
                    confirmPasswordField.isPassword = true;
                    confirmPasswordField.width = newPasswordField.width;
                    confirmPasswordField.height = newPasswordField.height;

                    confirmPasswordField.command = newPasswordField.command;
                    confirmPasswordField.noSpaces = true;
                    currentForm.add( confirmPasswordField, 0, currentForm.size );

                    if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {

                        currentForm.add( new TextSprite( buttonTexts[ 36 ], GameSettings.cardSpacingY, 10 ), 0, currentForm.size );
                        currentForm.add( new TextSprite( buttonTexts[ 37 ], GameSettings.cardSpacingY, 10 ), 0, currentForm.size );
                    } else if (MainCanvas.hasPointer) {

                        currentForm.add( new TextSprite( buttonTexts[ 106 ], GameSettings.cardSpacingY, 10 ), 0, currentForm.size );
                    }

                    currentLabel = new TextSprite( "4/4", BitmapFont.fontIndex, ListRow.hintColor );
                    currentLabel.anchor = 3;

                    if (cursorOffset != -1) {

                        int top = BitmapFont.defaultSpacing < 176 ? 304 : BitmapFont.defaultSpacing - 2 - (BitmapFont.fontHeight( ListRow.hintColor ) >> 1);

                        (label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, top )).setColor( cursorOffset );
                    } else label = new AnchoredSprite( currentLabel, BitmapFont.fontIndex >> 1, 304 );

                    currentForm.add( label, 0, currentForm.size );

                    currentForm.measure();

                    currentForm.focusFirst();

                    currentForm.setMargins( 22, 5 );
                    currentForm.setSpacing( 71, 5 );
                    break;

                default:
                    break;
            }

            // A newly built step is refreshed before it is shown. Steps without a case above show
            // only their title and text.
            currentForm.refresh();
            ScreenManager.show( currentForm );
            return;
        }

        ScreenManager.show( currentForm = formCache[ registrationStep ] );
    }

    /**
     * Returns the shared handler of the registration steps.
     */
    public static Command2 getRegistrationHandler() {

        // Created on first use and shared by all registration items.
        if (RegistrationStep.instance == null) {

            RegistrationStep.instance = new RegistrationStep();
        }

        return RegistrationStep.instance;
    }

    public static void skipRegistrationStep() {

        // Skips one step: from 3 it shows 5. The result must still be at most 7.
        registrationStep += 2;
        showRegistrationStep();
    }

    /**
     * Look up the value of a cached field.
     */
    private static String findCachedValue( String key ) {

        String value = "";

        // Returns "" when there is no table or the key is missing.
        if (keyValueTable != null) {

            for (int i = 0; i < keyValueTable.length; i++) {

                if (keyValueTable[i][0].equals( key )) {

                    return keyValueTable[i][1];
                }
            }
        }

        return value;
    }

    /**
     * Returns whether the month is valid; shows an input error otherwise.
     */
    public static boolean isMonthValid( String monthText ) {

        int month = 0;
        try {

            // Non-numeric text throws inside parseInt, is caught, and falls through to the error
            // just like an out-of-range month.
            if ((month = Integer.parseInt( monthText )) >= 1 && month <= 12)
                return true;

        }

        catch (Exception e) {
        }

        // Shows the input-error message with support contact details, then sends the current
        // screen a null event, and reports the month as invalid.
        showMessage( uiLabels[7], "Invalid month entered. Please check your entries and try again.", true );
        BlackjackGame.currentScreen.handleEvent( null );
        return false;
    }

    /**
     * Returns whether the specified e-mail is considered valid.
     */
    public static boolean isEmailValid( String email ) {

        // Characters allowed before '@'. The '.' in this list is never reached there, because dots
        // are handled by the first branch of the loop.
        String specials = ".!#$%*/?|^{}`~&'+-=_";

        // An '@' is required after at least one character; only the first '@' splits the address,
        // so a second '@' later fails the domain check.
        int atIndex; if ((atIndex = email.indexOf( '@' )) < 1) return false;

        // Some '.' must appear at position 1 or later, anywhere in the string.
        int dotIndex = email.indexOf( '.' );
        int count = 0;
        if (dotIndex < 1) return false;

        char prev = ' ';

        for (int i = 0; i < email.length(); i++) {

            char current;

            // Two dots in a row are rejected. A dot right after '@' is rejected too, because '@'
            // is recorded as a dot in prev.
            if ((current = email.charAt( i )) == '.') {

                if (prev == '.') return false;
            } else if (i < atIndex) {
                // The local part allows digits, letters and the listed special characters.
                if (!Character.isDigit( current ) &&
                    !Character.isLowerCase( current ) &&
                    !Character.isUpperCase( current ) &&
                    specials.indexOf( current ) == -1
                ) {

                    return false;
                }
            } else if (i > atIndex) {
                // The domain part allows only digits, letters and '-'.
                if (!Character.isDigit( current ) &&
                    !Character.isLowerCase( current ) &&
                    !Character.isUpperCase( current ) &&
                    current != '-'
                ) {

                    // Invalid character in the domain name. Valid values include numbers,
                    // lowercase and uppercase letters, and the hyphen.
                    return false;
                }
            } else {
                // The '@' itself is recorded as '.', so "a@.com" fails at its first dot.
                current = '.';
            }

            prev = current;
        }

        if (email.charAt( (email.length() - 2) ) == '.' || email.charAt( email.length() - 1 ) == '.') return false;
        return true;
    }
}
