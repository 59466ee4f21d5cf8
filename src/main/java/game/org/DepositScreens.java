/*
 * Builds and refreshes the 23 pages of a deposit and account flow as Form2 screens, keyed by their
 * index in the static screens array; showPage picks the page from currentPage. Some pages are
 * built once and then updated in place or left as they are, while others are rebuilt on every
 * call. The pages share state. Most focusable items reuse the command object created for page 0's
 * title, and several pages read fields entered on earlier pages, so pages must be shown in order.
 * Most pages finish in layoutPage, and two lookup helpers turn currency codes into symbols and
 * payment row ids into small numbers.
 */
package game.org;

import app.text.AnchoredSprite;
import app.text.BitmapFont;
import app.text.Event;
import app.text.Form2;
import app.text.ListRow;
import app.text.MainCanvas;
import app.text.TextField2;
import app.text.TextSprite;
import game.GameSettings;
import game.action.ShowMessageAction;
import game.action.ContinueGameAction;
import game.action.ScreenManager;
import game.blackjack.BlackjackGame;

/**
 * All members are static, so there is a single shared set of pages. Callers set currentPage, and
 * selectedIndex where it is needed, before calling showPage.
 */
public final class DepositScreens {

    /**
     * One slot per page index, 0 to 22. A null slot means the page has not been built. Pages 0, 5,
     * 8, 9, 10, 12, 14 to 18 and 22 check this slot and reuse what it holds. The other pages
     * overwrite it each time they are shown.
     */
    public static Form2[] screens = new Form2[23];
    /**
     * Chooses the switch case in showPage and is also passed to layoutPage as the index into
     * rowGaps and rowHeights, so it must stay within 0..22. A value with no matching case makes
     * showPage return without building anything.
     */
    public static int currentPage = 0;
    /**
     * Indexes GameState.tableWidths on pages 5 and 6 to find the image slot, and
     * GameState.formLabels on pages 16 and 17. When it is not below tableWidths.length, pages 5
     * and 6 use GameState.tableCount as the slot instead.
     */
    public static int selectedIndex = 0;
    public static String lastMessage = "";

    // per-page row spacing and margin values used by layoutPage
    private static int[] rowGaps = {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    /**
     * the second margin value per page, passed to setSpacing. Pages 12 to 22 use 6 instead of 4,
     * and page 11 reads this array directly.
     */
    public static int[] rowHeights = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6};

    /**
     * Code and symbol pairs, searched in order by getCurrencySymbol. The first match wins, and two
     * codes share the symbol "$".
     */
    private static String[][] currencySymbols = {
        {"USD", "$"}, {"EUR", "€"}, {"GBP", "£"}, {"CNY", "¥"},
        {"DKK", "kr"}, {"CAD", "C$"}, {"AUD", "$"}
    };

    /**
     * Pairs of row id and result for getCardTypeSlot. The ids are the ones used to build the
     * payment rows on page 1: 13, 14, 78, 79, 80 and 83.
     */
    private static int[][] cardTypeCodes = {
        {13, 0}, {14, 1}, {78, 3}, {79, 4}, {80, 5}, {83, 6}
    };

    /**
     * Indexed by card type id on page 3. It has 19 entries, so ids 0 to 18 have their own names.
     * Ids 19 and 20 fall back to index 0 and show "Unknown".
     */
    private static String[] cardTypeNames = {
        "Unknown", "American Express", "Diners Club", "American Diners Club",
        "Carte Blanche", "Discover", "FIREPAY", "EnRoute", "JCB",
        "MasterCard", "VISA", "SWITCH", "SOLO", "Visa Debit",
        "Gaming Card", "CARTEBLEUE", "LASER", "NETELLER", "Click2Pay"
    };

    // each entry: {cardType, imageSlot}
    public static final int[][] cardTypeSlots = {
        {0, -1}, {1, -1}, {2, -1}, {3, -1}, {4, -1},
        {5, -1}, {6, -1}, {7, -1}, {8, -1},
        {9, 1}, {10, 0}, {11, 4}, {12, 3}, {13, 2},
        {14, -1}, {15, -1}, {16, -1},
        {17, 5}, {18, 6}, {19, 7}, {20, 8}
    };

    /**
     * Assigned only on page 4, and only when page 1's chosen row was built with id 14. Otherwise
     * it keeps its earlier value, which is null until that branch has run once.
     */
    public static TextField2 issueNoField = null;
    /**
     * Scratch space shared by pages 16 and 17. Only its first element is ever displayed.
     */
    private static String[] wrappedLines = null;
    /**
     * Shown on page 11 after BitmapFont.ensureDecimals, preceded by the currency symbol and a
     * space.
     */
    public static String cashBalance = "";
    /**
     * Shown on page 11 in the same way as cashBalance, on the bonus row.
     */
    public static String bonusBalance = "";
    public static String voucherTitle = "";
    public static String voucherCode = "";

    /**
     * Builds or updates screens[currentPage] and returns nothing; the result is the form stored in
     * that slot. Order matters. Page 0 must exist before any page that reads
     * screens[0].items[0].command. Page 1 must exist before pages 3 and 4, which read its focus.
     * Pages 5, 14, 16 and 18 must exist before 6, 15, 17 and 19 respectively, which read their
     * entry fields. Pages 5, 6 and 14 to 17 consult screens[2] only when it is non-null.
     */
    public static void showPage() {
        Form2 form;

        switch (currentPage) {
            case 0:
                // Page 0 is built only once. Later calls return immediately and leave the existing
                // layout, focus and commands untouched.
                if (screens[0] == null) {
                    form = new Form2(4);
                    screens[0] = form;
                    // Every page starts with a title TextSprite placed at BitmapFont.fontIndex >>
                    // 1 and then given anchor 3. The third add argument is form.size here, which
                    // is 0 for the first item.
                    form.add(new TextSprite(GameState.uiLabels[4], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT),
                            BitmapFont.fontIndex >> 1, form.size);
                    form.items[0].anchor = 3;
                    // This FlowCommand is the shared command object. Pages other than 0 read it as
                    // screens[0].items[0].command and assign it to their rows and fields, so
                    // reading it while screens[0] is still null throws a NullPointerException.
                    form.items[0].command = new FlowCommand();
                    form.add(new ListRow(19, 0, null), 0, form.size);
                    form.add(new ListRow(20, 0, null), 0, form.size);
                    // Rows 1 and 2, built with ids 19 and 20, share the title's command object
                    // rather than getting their own.
                    form.items[1].command = form.items[0].command;
                    form.items[1].visible = true;
                    form.items[2].visible = true;
                    form.items[2].command = form.items[0].command;
                    form.add(new ListRow(38, 0, null), 0, form.size);
                    // The row built with id 38 gets its own ShowMessageAction, which carries
                    // uiLabels[48] and GameState.depositHelp, instead of the shared command.
                    form.items[form.size - 1].command = new ShowMessageAction(GameState.uiLabels[48], GameState.depositHelp);
                    form.add(new ListRow(33, 0, null), 0, form.size);
                    // The row built with id 33 opens BlackjackGame.supportMenu through a
                    // ScreenManager. Pages 1 and 9 wire their id 33 rows the same way.
                    form.items[form.size - 1].command =
                            new ScreenManager(BlackjackGame.supportMenu);
                    // Layout runs before the icon is placed, so the last row's position and height
                    // read below are the values layoutPage leaves behind.
                    layoutPage(screens[currentPage], currentPage);

                    // icon goes near the bottom, but never above the last row
                    TextSprite icon = new TextSprite(GameState.lockImage);
                    int iconY = 0;
                    // The icon's y is the larger of a bottom-based value and 5 pixels below the
                    // last row. For example, if 71 + defaultHeights[3] - 2 - icon.height were 250
                    // and the last row sat at y 200 with height 20, the result is max(250, 225) =
                    // 250. If that row sat at y 240, the result is 265.
                    iconY = Math.max(71 + Form2.defaultHeights[3] - 2 - icon.height,
                            form.positions[form.size - 1][1] + form.items[form.size - 1].height + 5);
                    icon.anchor = 17;
                    form.add(icon, BitmapFont.fontIndex >> 1, iconY);
                }
                return;

            case 1:
                // Page 1 is rebuilt on every call, so its row visibility always reflects the
                // current GameState flags.
                form = new Form2(11);
                screens[1] = form;
                form.add(new TextSprite(GameState.uiLabels[40], GameSettings.cardSpacingY, GameState2.CARD_LIMIT_TEXT),
                        BitmapFont.fontIndex >> 1, form.size);
                form.items[0].anchor = 3;

                // isBalanceHidden selects which of the two prompt texts appears as item 1.
                if (GameState.isBalanceHidden) {
                    form.add(new TextSprite("To make a deposit choose a payment method:", GameSettings.cardSpacingY,
                            11), 0, form.size);
                } else {
                    form.add(new TextSprite("To enable all payment methods, please make your first deposit using one of the following:",
                            GameSettings.cardSpacingY, 11), 0, form.size);
                }

                // The id 13 row exists only when GameState.fieldTop is non-null, and its presence
                // shifts every later row down by one index. Page 3 treats focus 2, the first
                // payment row, as a reason to read fieldTop.
                if (GameState.fieldTop != null) {
                    ListRow creditCard = new ListRow(13, 0, null);
                    form.add(creditCard, 0, form.size);
                    creditCard.command = screens[0].items[0].command;
                }

                // The rows with ids 14, 79, 78, 80 and 83 are always added so that the item order
                // stays fixed. Whether each one shows is decided after layout.
                ListRow debitCard = new ListRow(14, 0, null);
                form.add(debitCard, 0, form.size);
                debitCard.command = screens[0].items[0].command;

                ListRow click2Pay = new ListRow(79, 0, null);
                form.add(click2Pay, 0, form.size);
                click2Pay.command = screens[0].items[0].command;

                ListRow neteller = new ListRow(78, 0, null);
                form.add(neteller, 0, form.size);
                neteller.command = screens[0].items[0].command;

                ListRow ukash = new ListRow(80, 0, null);
                form.add(ukash, 0, form.size);
                ukash.command = screens[0].items[0].command;

                ListRow entroPay = new ListRow(83, 0, null);
                form.add(entroPay, 0, form.size);
                entroPay.command = screens[0].items[0].command;

                // When GameState.isReady is set, an extra row built from GameState.sideText is
                // added. No flag below hides it afterwards.
                if (GameState.isReady) {
                    ListRow customProvider = new ListRow(GameState.sideText, 0, null);
                    form.add(customProvider, 0, form.size);
                    customProvider.command = screens[0].items[0].command;
                    customProvider.visible = true;
                }

                // The support row is added last among the rows, after any optional rows, so its
                // index depends on fieldTop and isReady.
                form.add(new ListRow(33, 0, null), 0, form.size);
                form.items[form.size - 1].command = new ScreenManager(BlackjackGame.supportMenu);
                form.items[form.size - 1].visible = true;

                // The contact text is added with 22 and BitmapFont.defaultSpacing as its add
                // arguments, not form.size, and it embeds GameState.supportText after a line
                // break.
                form.add(new TextSprite(new StringBuffer().append("Contact our 24/7 support\nat: ")
                        .append(GameState.supportText).toString(), GameSettings.cardSpacingY,
                        10), 22, BitmapFont.defaultSpacing);

                // layoutPage marks every ListRow visible, so any per-method visibility set before
                // this call would be overwritten.
                layoutPage(screens[currentPage], currentPage);

                // These flags are applied after layoutPage for that reason. Moving them above the
                // call would make every payment row visible again whatever the GameState flags
                // say.
                debitCard.visible = GameState.isDebitCardEnabled;
                neteller.visible = GameState.isNetellerEnabled;
                click2Pay.visible = GameState.isClick2PayEnabled;
                ukash.visible = GameState.isUkashEnabled;
                entroPay.visible = GameState.isEntroPayEnabled;
                return;

            case 2:
                // The capacity is 10 plus GameState.tableCount because one row is added for each
                // stored entry.
                form = new Form2(10 + GameState.tableCount);
                screens[2] = form;
                String cardPageTitle = null;

                // The title depends on GameState.focusIndex: 78 gives uiLabels[53], 79 gives
                // uiLabels[56], 83 gives uiLabels[60], and any other value gives uiLabels[40].
                if (GameState.focusIndex == 78) {
                    cardPageTitle = GameState.uiLabels[53];
                } else if (GameState.focusIndex == 79) {
                    cardPageTitle = GameState.uiLabels[56];
                } else if (GameState.focusIndex == 83) {
                    cardPageTitle = GameState.uiLabels[60];
                } else {
                    cardPageTitle = GameState.uiLabels[40];
                }

                form.add(new TextSprite(cardPageTitle, GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                form.items[0].anchor = 3;
                form.add(new TextSprite("Select card:", GameSettings.cardSpacingY, 11),
                        0, form.size);

                String[] wrap = null;

                // For focusIndex 79 the rows show formLabels trimmed to the row width. In every
                // other case they show formValues masked down to their last four characters.
                if (GameState.focusIndex == 79) {
                    for (int i = 0; i < GameState.tableCount; i++) {
                        // The usable width is ListRow.defaultWidth minus the width of the
                        // character '4' in hintColor and two paddings. Text is wrapped to that
                        // width so the first line fits beside those parts of the row.
                        int wrapW = ListRow.defaultWidth;
                        wrapW = wrapW - (0 + BitmapFont.charWidth('4', ListRow.hintColor)
                                + ListRow.padding + ListRow.padding);
                        wrap = BitmapFont.wrapText(0, GameState.formLabels[i].toString(), wrapW);
                        // When the label wraps, the first line loses its last 4 characters and
                        // gets "..." appended. For example, a first line "Main account" of 12
                        // characters becomes "Main acc...". This needs the first line to have at
                        // least 4 characters.
                        if (wrap.length > 1) {
                            wrap[0] = new StringBuffer().append(wrap[0].substring(0, wrap[0].length() - 4).toString())
                                    .append("...").toString();
                        }
                        form.add(new ListRow(wrap[0].toString(), 0, null), 0, form.size);
                        form.items[form.size - 1].visible = true;
                        form.items[form.size - 1].command = screens[0].items[0].command;
                    }
                } else {
                    for (int i = 0; i < GameState.tableCount; i++) {
                        // Values longer than 3 characters keep only their last four, so
                        // "1234567890" becomes "**** 7890". Shorter values are shown whole, so
                        // "12" becomes "**** 12".
                        if (GameState.formValues[i].length() > 3) {
                            form.add(new ListRow(new StringBuffer().append("**** ")
                                    .append(GameState.formValues[i].substring(GameState.formValues[i].length() - 4)).toString(),
                                    0, null), 0, form.size);
                        } else {
                            form.add(new ListRow(new StringBuffer().append("**** ")
                                    .append(GameState.formValues[i]).toString(), 0, null), 0, form.size);
                        }
                        form.items[form.size - 1].visible = true;
                        form.items[form.size - 1].command = screens[0].items[0].command;
                    }
                }

                // When GameState.isSplashShown is set, one more row built with id 21 follows the
                // stored entries and uses the shared command.
                if (GameState.isSplashShown) {
                    form.add(new ListRow(21, 0, null), 0, form.size);
                    form.items[form.size - 1].visible = true;
                    form.items[form.size - 1].command = screens[0].items[0].command;
                }

                layoutPage(screens[currentPage], currentPage);
                return;

            case 3:
                // Page 3 is rebuilt on every call from whichever id list page 1's focus selects.
                form = new Form2(10);
                screens[3] = form;
                form.add(new TextSprite(GameState.uiLabels[39], GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                form.items[0].anchor = 3;
                form.add(new TextSprite("Select card type:", GameSettings.cardSpacingY,
                        11), 0, form.size);

                int[] cardTypes = null;

                // Focus 2 on page 1 is the first payment row, because items 0 and 1 are the title
                // and the prompt. That row picks fieldTop; any other focus picks fieldWidths.
                if (screens[1].focus == 2) {
                    cardTypes = GameState.fieldTop;
                } else {
                    cardTypes = GameState.fieldWidths;
                }

                // With a null list the page holds only the title and prompt, so the loop at 256
                // does nothing.
                if (cardTypes != null) {
                    for (int i = 0; i < cardTypes.length; i++) {
                        ListRow row = null;
                        int idx = cardTypes[i];
                        // each entry is a card type id used directly as an index into
                        // cardTypeSlots, and into cardTypeNames where it has a name (else "Unknown").
                        // The slot column becomes the row's markerIndex, -1 where the type has no image.
                        row = new ListRow(cardTypeNames[idx < cardTypeNames.length ? idx : 0], 0, null);
                        // For example, id 10 gives the name cardTypeNames[10] and marker 0, while
                        // id 19 gives "Unknown" and marker 7. An id of 21 or more is past the end
                        // of cardTypeSlots.
                        row.markerIndex = cardTypeSlots[idx][1];
                        form.add(row, 0, form.size);
                    }
                }

                // The loop starts at 2 to skip the title and prompt, so every card type row
                // becomes focusable and shares the common command.
                for (int i = 2; i < form.size; i++) {
                    form.items[i].visible = true;
                    form.items[i].command = screens[0].items[0].command;
                }

                layoutPage(screens[currentPage], currentPage);
                return;

            case 4:
                // Page 4 is rebuilt on every call, so its fields start empty each time. The card
                // number field is stored in GameState and replaced each time.
                form = new Form2(16);
                screens[4] = form;
                form.add(new TextSprite(GameState.uiLabels[39], GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                form.items[0].anchor = 3;
                form.add(new TextSprite("Enter card details:", GameSettings.cardSpacingY,
                        11), 0, form.size);
                form.add(new TextSprite("Card Number", GameSettings.cardSpacingY,
                        10), 0, form.size);
                // The card number goes into GameState.addressField with up to 20 characters. Pages
                // 5 and 6 show its last four characters when no stored card row is chosen on page
                // 2.
                GameState.addressField = new TextField2();
                GameState.addressField.maxChars = 20;
                GameState.addressField.width = GameSettings.cardSpacingY;
                GameState.addressField.height = GameState.rowHeightPx;
                GameState.addressField.command = screens[0].items[0].command;
                form.add(GameState.addressField, 0, form.size);

                // The label's width is 110 rather than cardSpacingY, which leaves room on its
                // line. It is added with row value 4, and the month and year fields below reuse
                // that value through size - 1 and size - 2.
                form.add(new TextSprite("Expiry (mmyy)", 110, 10), 0, form.size);
                TextField2 expMonth = new TextField2();
                expMonth.maxChars = 2;
                expMonth.width = GameState.fieldWidth(expMonth.maxChars);
                expMonth.height = GameState.rowHeightPx;
                expMonth.command = screens[0].items[0].command;
                // At this point form.size is 5, so size - 1 gives 4, the same value the expiry
                // label received.
                form.add(expMonth, 1, form.size - 1);

                TextField2 expYear = new TextField2();
                expYear.height = GameState.rowHeightPx;
                expYear.maxChars = 2;
                expYear.width = GameState.fieldWidth(expYear.maxChars);
                expYear.command = screens[0].items[0].command;
                // At this point form.size is 6, so size - 2 gives 4 again, and label, month and
                // year share one value.
                form.add(expYear, 2, form.size - 2);

                form.add(new TextSprite("Card holder", GameSettings.cardSpacingY,
                        10), 0, form.size);
                TextField2 holderField = new TextField2();
                // The field is drawn wide enough for 11 characters and has 11 columns, but accepts
                // up to 25 characters, with inputMode 2.
                holderField.width = GameState.fieldWidth(11);
                holderField.height = GameState.rowHeightPx;
                holderField.maxChars = 25;
                holderField.inputMode = 2;
                holderField.columns = 11;
                holderField.command = screens[0].items[0].command;
                form.add(holderField, 1, form.size - 1);

                // Start date and issue number fields are added only when page 1's focused row was
                // built with id 14. Page 1 must therefore exist when page 4 is built.
                if (screens[1].items[screens[1].focus].textIndex == 14) {
                    form.add(new TextSprite("Start\n(mmyyyy)", 110, 10), 0, form.size);
                    TextField2 startMonth = new TextField2();
                    startMonth.height = GameState.rowHeightPx;
                    startMonth.maxChars = 2;
                    startMonth.width = GameState.fieldWidth(startMonth.maxChars);
                    startMonth.command = screens[0].items[0].command;
                    // screens[4] is the same object as form here, so these adds extend the form
                    // just created.
                    screens[4].add(startMonth, 1, form.size - 1);

                    TextField2 startYear = new TextField2();
                    startYear.height = GameState.rowHeightPx;
                    startYear.maxChars = 4;
                    startYear.width = GameState.fieldWidth(startYear.maxChars);
                    startYear.command = screens[0].items[0].command;
                    screens[4].add(startYear, 1, form.size - 2);

                    screens[4].add(new TextSprite("Issue No. (if applicable)", GameSettings.cardSpacingY,
                            10), 0, form.size - 1);
                    // The issue number field's width is the smaller of the width needed for 2
                    // characters and cardSpacingY.
                    issueNoField = new TextField2();
                    issueNoField.maxChars = 2;
                    issueNoField.width = Math.min(GameState.fieldWidth(issueNoField.maxChars),
                            GameSettings.cardSpacingY);
                    issueNoField.height = GameState.rowHeightPx;
                    issueNoField.command = screens[0].items[0].command;
                    screens[4].add(issueNoField, 0, form.size - 1);
                }

                // Two hint lines from buttonTexts are added only on devices with neither a pointer
                // nor a full keyboard. Pages 5, 13, 14, 16 and 18 use the same test for their
                // hints.
                if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                    screens[4].add(new TextSprite(GameState.buttonTexts[36], GameSettings.cardSpacingY,
                            10), 0, form.size);
                    screens[4].add(new TextSprite(GameState.buttonTexts[37], GameSettings.cardSpacingY,
                            10), 0, form.size);
                }

                layoutPage(screens[currentPage], currentPage);
                return;

            case 5:
                // Page 5 is built once. Later calls keep the entered amount and code and only
                // refresh the card image and card text in items 1 and 2.
                if (screens[5] == null) {
                    form = new Form2(8);
                    screens[5] = form;
                    form.add(new TextSprite(GameState.uiLabels[40], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.items[0].anchor = 3;

                    int imgSlot = -1;
                    int sel = 0;

                    // If tableWidths has an entry for selectedIndex, that entry is a card type
                    // looked up in cardTypeSlots. For example, type 10 gives slot 0, and type 5
                    // gives -1. Otherwise tableCount is used as the slot.
                    if (GameState.tableWidths.length > selectedIndex) {
                        sel = GameState.tableWidths[selectedIndex];
                        imgSlot = cardTypeSlots[sel][1];
                    } else {
                        imgSlot = GameState.tableCount;
                    }

                    TextSprite thumb = null;

                    // A slot of -1 means the type has no image, so an empty TextSprite 20 wide
                    // takes its place and item 2 keeps its index.
                    if (imgSlot > -1) {
                        thumb = new TextSprite(imgSlot);
                    } else {
                        thumb = new TextSprite("", 20, GameState2.CARD_LIMIT_TEXT);
                    }

                    form.add(thumb, 0, form.size);

                    // The card text is the focused row of page 2, unless page 2 was never built or
                    // its focused row's text equals buttonTexts[21]. In those cases the masked
                    // card number from page 4 is used.
                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        form.add(new TextSprite(((ListRow) screens[2].items[screens[2].focus]).text,
                                GameSettings.cardSpacingY, 0), 1, form.size - 1);
                    } else {
                        // The masked text keeps the last four characters of addressField.
                        // substring needs at least 4 characters here, or it throws
                        // StringIndexOutOfBoundsException.
                        form.add(new TextSprite(new StringBuffer().append("**** ")
                                .append(GameState.addressField.text.toString().substring(
                                        GameState.addressField.text.length() - 4)).toString(),
                                GameSettings.cardSpacingY, 0), 1, form.size - 1);
                    }

                    form.add(new TextSprite(new StringBuffer().append("Amount (")
                            .append(getCurrencySymbol(GameState.gameName)).append(")").toString(),
                            GameSettings.cardSpacingY, 10), 0, form.size);

                    // The amount field accepts 6 characters including a decimal point. It lands at
                    // items[4] after the title, thumbnail, card text and label, and page 6 reads
                    // it by that index, so adding items above it breaks page 6.
                    TextField2 amountField = new TextField2();
                    amountField.width = GameSettings.cardSpacingY - 20;
                    amountField.maxChars = 6;
                    amountField.allowDecimal = true;
                    amountField.inputMode = 0;
                    amountField.height = GameState.rowHeightPx;
                    amountField.command = screens[0].items[0].command;
                    form.add(amountField, 0, form.size);

                    form.add(new TextSprite("3 Digit security code on back of credit card (CVC)",
                            GameSettings.cardSpacingY, 10), 0, form.size);
                    // The security code field is kept in GameState.cvcField and accepts 4
                    // characters.
                    GameState.cvcField = new TextField2();
                    GameState.cvcField.maxChars = 4;
                    GameState.cvcField.height = GameState.rowHeightPx;
                    GameState.cvcField.command = screens[0].items[0].command;
                    form.add(GameState.cvcField, 0, form.size);
                    screens[5].add(new TextSprite(
                            "Please note:\nThe minimum deposit amount is 10 (credits - according to registration)",
                            GameSettings.cardSpacingY, 11), 0, form.size);

                    if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                        screens[5].add(new TextSprite(GameState.buttonTexts[36], GameSettings.cardSpacingY,
                                10), 0, form.size);
                        screens[5].add(new TextSprite(GameState.buttonTexts[81], GameSettings.cardSpacingY,
                                10), 0, form.size);
                    }

                    layoutPage(screens[currentPage], currentPage);
                } else {
                    // The update branch assumes the fixed item order from the first build: item 1
                    // is the thumbnail and item 2 is the card text.
                    form = screens[5];
                    int imgSlot = -1;
                    int sel = 0;

                    if (GameState.tableWidths.length > selectedIndex) {
                        sel = GameState.tableWidths[selectedIndex];
                        imgSlot = cardTypeSlots[sel][1];
                    } else {
                        imgSlot = GameState.tableCount;
                    }

                    // The existing sprite is reused. It either switches to the new image frame or
                    // is laid out as empty text 20 wide when the type has no image.
                    if (imgSlot > -1) {
                        ((TextSprite) form.items[1]).setFrame(imgSlot);
                    } else {
                        ((TextSprite) form.items[1]).layout(0, "", 20);
                    }

                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        ((TextSprite) form.items[2]).layout(0, ((ListRow) screens[2].items[screens[2].focus]).text,
                                GameSettings.cardSpacingY);
                    } else {
                        ((TextSprite) form.items[2]).layout(0, new StringBuffer().append("**** ")
                                .append(GameState.addressField.text.toString().substring(
                                        GameState.addressField.text.length() - 4)).toString(),
                                GameSettings.cardSpacingY);
                    }

                    // refresh is used instead of layoutPage, so this branch skips the select(0)
                    // and visibility pass. The setTopIndex(0) below still scrolls the page to the
                    // top.
                    form.refresh();
                }

                // This runs on both branches, so page 5 always opens scrolled to the top.
                screens[5].setTopIndex(0);
                return;

            case 6:
                // The old page 6 form is emptied with removeFrom(0) before a new one replaces it
                // in the slot.
                if (screens[6] != null) {
                    screens[6].removeFrom(0);
                }

                form = new Form2(7);
                screens[6] = form;
                form.add(new TextSprite(GameState.uiLabels[40], GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                form.items[0].anchor = 3;
                form.items[0].command = screens[0].items[0].command;
                form.add(new TextSprite("You have selected to deposit",
                        GameSettings.cardSpacingY, 11), 0, form.size);
                // The amount comes from page 5's items[4], so page 5 must have been built. The
                // line reads as the currency symbol, then the amount, then " using:".
                form.add(new TextSprite(new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                        .append(((TextField2) screens[5].items[4]).text.toString())
                        .append(" ").append("using:").toString(),
                        GameSettings.cardSpacingY, ListRow.hintColor), 0, form.size);

                int selectedImg = -1;

                // The slot is chosen by the same rule as on page 5, so the confirmation image
                // matches the one shown there.
                if (GameState.tableWidths.length > selectedIndex) {
                    selectedImg = cardTypeSlots[GameState.tableWidths[selectedIndex]][1];
                } else {
                    selectedImg = GameState.tableCount;
                }

                TextSprite selectedThumb = null;

                if (selectedImg > -1) {
                    selectedThumb = new TextSprite(selectedImg);
                } else {
                    selectedThumb = new TextSprite("", 20, GameState2.CARD_LIMIT_TEXT);
                }

                form.add(selectedThumb, 0, form.size);

                // Text taken from a page 2 row is drawn in ListRow.hintColor, while masked card
                // numbers use 0 as that argument.
                if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                    form.add(new TextSprite(((ListRow) screens[2].items[screens[2].focus]).text,
                            GameSettings.cardSpacingY, ListRow.hintColor), 1, form.size);
                } else {
                    form.add(new TextSprite(new StringBuffer().append("**** ")
                            .append(GameState.addressField.text.toString().substring(
                                    GameState.addressField.text.length() - 4)).toString(),
                            GameSettings.cardSpacingY, 0), 1, form.size);
                }

                // select(0) is followed by layoutPage, which also calls select(0), so item 0 ends
                // up selected either way.
                form.select(0);
                layoutPage(screens[currentPage], currentPage);
                return;

            case 7:
                // Page 7 replaces any earlier form in the same way page 6 does.
                if (screens[7] != null) {
                    screens[7].removeFrom(0);
                }

                form = new Form2(4);
                screens[7] = form;
                form.add(new TextSprite(GameState.uiLabels[29], GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                form.items[0].anchor = 3;

                // the name and value lines appear only when purchaseTitle is non-empty; purchaseTitle must
                // not be null here.
                if (!GameState.purchaseTitle.equals("")) {
                    form.add(new TextSprite(GameState.purchaseTitle, GameSettings.cardSpacingY,
                            11), 0, form.size);
                    form.add(new TextSprite(new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                            .append(GameState.purchaseBonus).toString(), GameSettings.cardSpacingY,
                            ListRow.hintColor), 0, form.size);
                }

                // The message and GameState2.startingCredits, with the currency symbol, are always
                // shown, whether or not the purchase lines above were added.
                form.add(new TextSprite(GameState.purchaseMessage, GameSettings.cardSpacingY,
                        11), 0, form.size);
                form.add(new TextSprite(new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                        .append(GameState2.startingCredits).toString(), GameSettings.cardSpacingY,
                        ListRow.hintColor), 0, form.size);
                // The title gets its own ContinueGameAction instead of the shared command.
                form.items[0].command = new ContinueGameAction();
                layoutPage(screens[currentPage], currentPage);
                // These assignments run on every visit to page 7. They set the tournament flag,
                // replace dealButton's command and set the form's back action to an Event built
                // with 0 and gameController.
                GameState.isTournamentMode = true;
                BlackjackGame.dealButton.command = new ContinueGameAction();
                form.setBackAction(new Event(0, BlackjackGame.gameController));

                return;

            case 8:
                // Page 8 is built once, with a prompt and four rows built with ids 121, 24, 25 and
                // 26.
                if (screens[8] == null) {
                    form = new Form2(6);
                    screens[8] = form;
                    form.add(new TextSprite(GameState.uiLabels[10], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.items[0].anchor = 3;
                    form.add(new TextSprite(GameState.buttonTexts[39], GameSettings.cardSpacingY,
                            11), 0, form.size);
                    form.add(new ListRow(121, 0, null), 0, form.size);
                    form.add(new ListRow(24, 0, null), 0, form.size);
                    form.add(new ListRow(25, 0, null), 0, form.size);
                    form.add(new ListRow(26, 0, null), 0, form.size);

                    // Items 2 to 5 are exactly the four rows, so each one gets the shared command.
                    for (int i = 2; i < 6; i++) {
                        form.items[i].visible = true;
                        form.items[i].command = screens[0].items[0].command;
                    }

                    layoutPage(screens[currentPage], currentPage);
                }
                return;

            case 9:
                // Page 9 is built once. Its title is added with 0 as the third argument, which
                // equals form.size for the first item.
                if (screens[9] == null) {
                    form = new Form2(4);
                    screens[9] = form;
                    form.add(new TextSprite(GameState.uiLabels[44], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, 0);
                    form.items[0].anchor = 3;
                    form.add(new ListRow(GameState.buttonTexts[67], 0, null), 0, form.size);

                    ListRow emailRow = new ListRow(33, 0, null);
                    form.add(emailRow, 0, form.size);
                    emailRow.command = new ScreenManager(BlackjackGame.supportMenu);

                    // The loop runs once, for i = 1, and touches only items[1]. The id 33 row
                    // keeps its own ScreenManager, and layoutPage makes it visible anyway.
                    for (int i = 1; i < 2; i++) {
                        form.items[1].visible = true;
                        form.items[1].command = screens[0].items[0].command;
                    }

                    layoutPage(screens[currentPage], currentPage);
                }
                return;

            case 10:
                // On page 10 only the title carries the shared command, since the page has no
                // rows.
                if (screens[10] == null) {
                    form = new Form2(3);
                    screens[10] = form;
                    form.add(new TextSprite(GameState.uiLabels[31], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, 0);
                    form.items[0].anchor = 3;
                    form.add(new TextSprite("Press Call Me and a Customer Support agent will contact you shortly.",
                            GameSettings.cardSpacingY, 11), 0, form.size);
                    form.items[0].command = screens[0].items[0].command;
                    layoutPage(screens[currentPage], currentPage);
                }
                return;

            case 11:
                // Page 11 is rebuilt on every call so that the balances always reflect the current
                // values.
                if (screens[11] != null) {
                    screens[11] = null;
                }

                form = new Form2(5);
                screens[11] = form;
                form.add(new TextSprite(GameState.uiLabels[76], GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, 0);
                form.items[0].anchor = 3;

                int labelSize = 0;
                int valueSize = 0;
                int accountSize = 0;

                // The heading, the "+ " and "= " signs, the separator, the total label and the
                // note use 22 as their second add argument.
                form.add(new TextSprite("Your Balance Summary: ", GameSettings.cardSpacingY,
                        10), 22, form.size);
                form.add(new TextSprite("Cash Balance: ", GameSettings.cardSpacingY,
                        11), 0, form.size);
                form.add(new TextSprite(new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                        .append(" ").append(BitmapFont.ensureDecimals(cashBalance)).toString(),
                        GameSettings.cardSpacingY, 11), 0, form.size - 1);

                // cashRow is 3, the value sprite, and the label sits at 2. Both were added with
                // row value 2.
                int cashRow = form.size - 1;

                // value moves to its own line when label and value don't fit side by side
                if (form.items[form.size - 2].width
                        + BitmapFont.stringWidth("+ ", 11)
                        + BitmapFont.letterSpacing[11]
                        + form.items[form.size - 1].width > GameSettings.cardSpacingY) {
                    // The value gets its own index as its row value, which separates it from the
                    // label's. For example, if cardSpacingY were 200, the label 120 wide, "+ " 10
                    // wide, letterSpacing[11] 1 and the value 80 wide, the sum is 211, which is
                    // more than 200, so the value's row value becomes 3 instead of 2.
                    form.positions[form.size - 1][1] = form.size - 1;
                }

                // The "+ " sign starts the bonus line with row value 4. The label gets size - 1
                // and the value size - 2, and both also evaluate to 4.
                form.add(new TextSprite("+ ", GameSettings.cardSpacingY, 11), 22, form.size);
                form.add(new TextSprite("Bonus Balance: ", GameSettings.cardSpacingY,
                        11), 0, form.size - 1);
                form.add(new TextSprite(new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                        .append(" ").append(BitmapFont.ensureDecimals(bonusBalance)).toString(),
                        GameSettings.cardSpacingY, 11), 0, form.size - 2);

                // bonusRow is 6, with its label at 5. The same fit test as the cash line follows.
                int bonusRow = form.size - 1;

                if (form.items[form.size - 2].width
                        + BitmapFont.stringWidth("+ ", 11)
                        + BitmapFont.letterSpacing[11]
                        + form.items[form.size - 1].width > GameSettings.cardSpacingY) {
                    form.positions[form.size - 1][1] = form.size - 1;
                }

                // A StripedPanel built with 1 and spanning cardSpacingY separates the summed lines
                // from the total.
                StripedPanel separator = new StripedPanel(1);
                separator.width = GameSettings.cardSpacingY;
                form.add(separator, 22, form.size);
                form.add(new TextSprite("= ", GameSettings.cardSpacingY, 11), 22, form.size);
                form.add(new TextSprite("Total Acc Balance: ", GameSettings.cardSpacingY,
                        11), 22, form.size - 1);
                form.add(new TextSprite(new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                        .append(" ").append(BitmapFont.ensureDecimals(GameState2.startingCredits)).toString(),
                        GameSettings.cardSpacingY, 11), 0, form.size - 2);

                // totalRow is 10, with its label at 9 and the "= " sign at 8, all sharing row
                // value 8 unless the fit test below separates the value.
                int totalRow = form.size - 1;

                if (form.items[form.size - 2].width
                        + BitmapFont.stringWidth("+ ", 11)
                        + BitmapFont.letterSpacing[11]
                        + form.items[form.size - 1].width > GameSettings.cardSpacingY) {
                    form.positions[form.size - 1][1] = form.size - 1;
                }

                // labels start after the sign, values are right-aligned
                form.positions[cashRow - 1][0] = 22 + BitmapFont.stringWidth("+ ", 11)
                        + BitmapFont.letterSpacing[11];
                // The cash label has no sign in front of it but is shifted by the same width of "+
                // " plus letter spacing, so the three labels start at one x.
                form.items[cashRow - 1].anchor = 20;
                // Each value is placed at x 22 + cardSpacingY with anchor 24, so all three values
                // line up on that right-hand x.
                form.positions[cashRow][0] = 22 + GameSettings.cardSpacingY;
                form.items[cashRow].anchor = 24;
                form.positions[bonusRow - 1][0] = 22 + BitmapFont.stringWidth("+ ", 11)
                        + BitmapFont.letterSpacing[11];
                form.items[bonusRow - 1].anchor = 20;
                form.positions[bonusRow][0] = 22 + GameSettings.cardSpacingY;
                form.items[bonusRow].anchor = 24;
                form.positions[totalRow - 1][0] = 22 + BitmapFont.stringWidth("+ ", 11)
                        + BitmapFont.letterSpacing[11];
                form.items[totalRow - 1].anchor = 20;
                form.positions[totalRow][0] = 22 + GameSettings.cardSpacingY;
                form.items[totalRow].anchor = 24;
                // The note is added with 22 as its second argument and goes on its own row after
                // the total.
                form.add(new TextSprite("Restrictions apply when making a withdrawal when you have a balance in your bonus account. See the T&C on our website for full details.",
                        GameSettings.cardSpacingY, 10), 22, form.size);
                // Page 11 bypasses layoutPage. There is no measure, arrange, setMargins, select,
                // setTopIndex or ListRow pass, so the positions set above stay as written, and
                // only rowHeights[11], which is 4, is applied.
                form.setSpacing(71, rowHeights[currentPage]);
                form.handleEvent(null);
                return;

            case 12:
                // Page 12 is built once and offers two rows, built with ids 69 and 70.
                if (screens[12] == null) {
                    form = new Form2(5);
                    screens[12] = form;
                    form.add(new TextSprite(GameState.uiLabels[45], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, 0);
                    form.items[0].anchor = 3;
                    form.add(new TextSprite("Send me the Cheque via:", GameSettings.cardSpacingY,
                            10), 0, form.size);

                    ListRow emailCheque = new ListRow(69, 0, null);
                    emailCheque.visible = true;
                    form.add(emailCheque, 0, form.size);

                    ListRow mailCheque = new ListRow(70, 0, null);
                    mailCheque.visible = true;
                    // The chained assignment gives both rows the shared command.
                    emailCheque.command = mailCheque.command = screens[0].items[0].command;
                    form.add(mailCheque, 0, form.size);

                    // The "2/2" marker is wrapped in an AnchoredSprite with fontIndex >> 1 and
                    // 304, the same arguments used for the markers on pages 20, 21 and 22.
                    TextSprite pageCount = new TextSprite("2/2", BitmapFont.fontIndex, ListRow.hintColor);
                    pageCount.anchor = 3;
                    form.add(new AnchoredSprite(pageCount, BitmapFont.fontIndex >> 1, 304), 0, form.size);
                    layoutPage(screens[currentPage], currentPage);
                }
                return;

            case 13:
                // Page 13 is rebuilt on every call, and its single entry field is replaced in
                // GameState each time.
                form = new Form2(4);
                screens[13] = form;

                // GameState.focusIndex 78 gives an account ID field. Any other value gives a user
                // name field with inputMode 3 and up to 50 characters.
                if (GameState.focusIndex == 78) {
                    form.add(new TextSprite(GameState.uiLabels[54], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.items[0].anchor = 3;
                    form.add(new TextSprite("Account ID:", GameSettings.cardSpacingY,
                            11), 0, form.size);
                    // The account ID goes into GameState.mobileField, which pages 14 and 15 mask
                    // when no stored row of page 2 applies.
                    GameState.mobileField = new TextField2();
                    GameState.mobileField.maxChars = 20;
                    GameState.mobileField.width = GameSettings.cardSpacingY;
                    GameState.mobileField.height = GameState.rowHeightPx;
                    GameState.mobileField.command = screens[0].items[0].command;
                    form.add(GameState.mobileField, 0, form.size);
                    form.add(new TextSprite("(Example: 450000000001)", GameSettings.cardSpacingY,
                            11), 0, form.size);

                    if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                        screens[13].add(new TextSprite(GameState.buttonTexts[36], GameSettings.cardSpacingY,
                                10), 0, form.size);
                    }
                } else {
                    form.add(new TextSprite(GameState.uiLabels[57], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.items[0].anchor = 3;
                    form.add(new TextSprite("User Name", GameSettings.cardSpacingY,
                            11), 0, form.size);
                    // The user name goes into GameState.countryField, which pages 16 and 17 wrap
                    // and display when no stored row of page 2 applies.
                    GameState.countryField = new TextField2();
                    GameState.countryField.inputMode = 3;
                    GameState.countryField.maxChars = 50;
                    GameState.countryField.width = GameSettings.cardSpacingY;
                    GameState.countryField.height = GameState.rowHeightPx;
                    GameState.countryField.command = screens[0].items[0].command;
                    form.add(GameState.countryField, 0, form.size);
                    form.add(new TextSprite("(Example: name@domain.com)", GameSettings.cardSpacingY,
                            11), 0, form.size);

                    if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                        screens[13].add(new TextSprite(GameState.buttonTexts[36], GameSettings.cardSpacingY,
                                10), 0, form.size);
                        screens[13].add(new TextSprite(GameState.buttonTexts[77], GameSettings.cardSpacingY,
                                10), 0, form.size);
                    }
                }

                layoutPage(screens[currentPage], currentPage);
                return;

            case 14:
                // Page 14 is built once. Later calls refresh only the identifier text at items[3].
                if (screens[14] == null) {
                    form = new Form2(8);
                    screens[14] = form;
                    form.add(new TextSprite(GameState.uiLabels[53], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.add(new TextSprite("I would like to deposit using", GameSettings.cardSpacingY,
                            10), 0, form.size);
                    // The anchor is set after the second add, but items[0] is still the title.
                    form.items[0].anchor = 3;

                    // The thumbnail always uses image slot 5 rather than a cardTypeSlots lookup.
                    int imgSlot = 5;

                    TextSprite netellerThumb = new TextSprite(imgSlot);
                    form.add(netellerThumb, 0, form.size);

                    // The identifier comes from page 2's focused row, or else from mobileField. A
                    // value longer than 3 characters keeps only its last four, so "12345678"
                    // becomes "**** 5678", while "123" becomes "**** 123".
                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        form.add(new TextSprite(((ListRow) screens[2].items[screens[2].focus]).text,
                                GameSettings.cardSpacingY, 0), 1, form.size - 1);
                    } else if (GameState.mobileField.text.length() > 3) {
                        form.add(new TextSprite(new StringBuffer().append("**** ")
                                .append(GameState.mobileField.text.toString().substring(
                                        GameState.mobileField.text.length() - 4)).toString(),
                                GameSettings.cardSpacingY, 0), 1, form.size - 1);
                    } else {
                        form.add(new TextSprite(new StringBuffer().append("**** ")
                                .append(GameState.mobileField.text.toString()).toString(),
                                GameSettings.cardSpacingY, 0), 1, form.size - 1);
                    }

                    form.add(new TextSprite(new StringBuffer().append("Amount (")
                            .append(getCurrencySymbol(GameState.gameName)).append(")").toString(),
                            GameSettings.cardSpacingY, 10), 0, form.size);

                    // The amount field lands at items[5] after title, prompt, thumbnail,
                    // identifier and label. Page 15 reads it by that index.
                    TextField2 amountField = new TextField2();
                    amountField.width = GameSettings.cardSpacingY - 20;
                    amountField.maxChars = 6;
                    amountField.allowDecimal = true;
                    amountField.inputMode = 0;
                    amountField.height = GameState.rowHeightPx;
                    amountField.command = screens[0].items[0].command;
                    form.add(amountField, 0, form.size);

                    form.add(new TextSprite("Secure ID:", GameSettings.cardSpacingY,
                            10), 0, form.size);
                    TextField2 secureField = new TextField2();
                    secureField.width = GameSettings.cardSpacingY - 20;
                    secureField.maxChars = 12;
                    secureField.height = GameState.rowHeightPx;
                    secureField.command = screens[0].items[0].command;
                    form.add(secureField, 0, form.size);

                    // In demo mode an extra 4-character field is added after the secure ID field.
                    if (GameState.isDemoMode) {
                        form.add(new TextSprite("Last 4 digits of your bank account:", GameSettings.cardSpacingY,
                                10), 0, form.size);
                        TextField2 ibanField = new TextField2();
                        ibanField.maxChars = 4;
                        ibanField.height = GameState.rowHeightPx;
                        ibanField.command = screens[0].items[0].command;
                        form.add(ibanField, 0, form.size);
                    }

                    screens[14].add(new TextSprite(
                            "Please note:\nThe minimum deposit amount is 10 (credits - according to registration)",
                            GameSettings.cardSpacingY, 11), 0, form.size);

                    if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                        screens[14].add(new TextSprite(GameState.buttonTexts[36], GameSettings.cardSpacingY,
                                10), 0, form.size);
                    }

                    layoutPage(screens[currentPage], currentPage);
                } else {
                    // Only items[3] is rewritten here. Amount and secure ID entries stay as the
                    // user left them.
                    form = screens[14];

                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        ((TextSprite) form.items[3]).layout(0, ((ListRow) screens[2].items[screens[2].focus]).text,
                                GameSettings.cardSpacingY);
                    } else if (GameState.mobileField.text.length() > 3) {
                        ((TextSprite) form.items[3]).layout(0, new StringBuffer().append("**** ")
                                .append(GameState.mobileField.text.toString().substring(
                                        GameState.mobileField.text.length() - 4)).toString(),
                                GameSettings.cardSpacingY);
                    } else {
                        ((TextSprite) form.items[3]).layout(0, new StringBuffer().append("**** ")
                                .append(GameState.mobileField.text.toString()).toString(),
                                GameSettings.cardSpacingY);
                    }

                    form.refresh();
                }

                screens[14].setTopIndex(0);
                return;

            case 15:
                if (screens[15] == null) {
                    // Page 15 is built once. Later calls rewrite items 2, 3 and 4 from the current
                    // page 14 and page 2 state.
                    form = new Form2(11);
                    screens[15] = form;
                    form.add(new TextSprite(GameState.uiLabels[40], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.items[0].anchor = 3;
                    form.items[0].command = screens[0].items[0].command;
                    form.add(new TextSprite("You have selected to deposit",
                            GameSettings.cardSpacingY, 11), 0, form.size);
                    // The amount comes from screens[14].items[5], so page 14 must have been built.
                    form.add(new TextSprite(new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                            .append(((TextField2) screens[14].items[5]).text.toString())
                            .append(" ").append("using:").toString(),
                            GameSettings.cardSpacingY, ListRow.hintColor), 0, form.size);

                    int netellerImg = 5;
                    TextSprite netellerCheck = new TextSprite(netellerImg);
                    form.add(netellerCheck, 0, form.size);

                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        form.add(new TextSprite(((ListRow) screens[2].items[screens[2].focus]).text,
                                GameSettings.cardSpacingY, ListRow.hintColor), 1, form.size);
                    } else if (GameState.mobileField.text.length() > 3) {
                        form.add(new TextSprite(new StringBuffer().append("**** ")
                                .append(GameState.mobileField.text.toString().substring(
                                        GameState.mobileField.text.length() - 4)).toString(),
                                GameSettings.cardSpacingY, 0), 1, form.size);
                    } else {
                        form.add(new TextSprite(new StringBuffer().append("**** ")
                                .append(GameState.mobileField.text.toString()).toString(),
                                GameSettings.cardSpacingY, 0), 1, form.size);
                    }

                    form.select(0);
                } else {
                    // The update branch relies on the first build's order: items[2] is the amount
                    // line, items[3] the image and items[4] the identifier.
                    form = screens[15];
                    ((TextSprite) form.items[2]).layout(ListRow.hintColor,
                            new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                                    .append(((TextField2) screens[14].items[5]).text.toString())
                                    .append(" ").append("using:").toString(),
                            GameSettings.cardSpacingY);

                    int netellerImg = 5;
                    ((TextSprite) form.items[3]).setFrame(netellerImg);

                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        ((TextSprite) form.items[4]).layout(ListRow.hintColor,
                                ((ListRow) screens[2].items[screens[2].focus]).text,
                                GameSettings.cardSpacingY);
                    } else if (GameState.mobileField.text.length() > 3) {
                        ((TextSprite) form.items[4]).layout(ListRow.hintColor, new StringBuffer()
                                .append("**** ")
                                .append(GameState.mobileField.text.toString().substring(
                                        GameState.mobileField.text.length() - 4)).toString(),
                                GameSettings.cardSpacingY);
                    } else {
                        ((TextSprite) form.items[4]).layout(ListRow.hintColor, new StringBuffer().append("**** ")
                                .append(GameState.mobileField.text.toString()).toString(),
                                GameSettings.cardSpacingY);
                    }
                }

                // layoutPage runs on both branches, so page 15 is measured and reset to item 0 on
                // every visit, unlike pages 14 and 16.
                layoutPage(screens[currentPage], currentPage);
                return;

            case 16:
                if (screens[16] == null) {
                    // Page 16 is built once, with image slot 6 and an identifier line wrapped to
                    // one visible line.
                    form = new Form2(12);
                    screens[16] = form;
                    form.add(new TextSprite(GameState.uiLabels[56], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.add(new TextSprite("I would like to deposit using", GameSettings.cardSpacingY,
                            10), 0, form.size);
                    form.items[0].anchor = 3;

                    int boletoImg = 6;
                    TextSprite boletoThumb = new TextSprite(boletoImg);
                    form.add(boletoThumb, 0, form.size);

                    // wrappedLines is cleared before it is refilled, so no earlier page's lines
                    // carry over into this build.
                    wrappedLines = null;
                    // The label is chosen with selectedIndex, not with screens[2].focus, even
                    // though the screens[2] test decides which source is used.
                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        wrappedLines = BitmapFont.wrapText(10, GameState.formLabels[selectedIndex].toString(), GameSettings.cardSpacingY);
                    } else {
                        wrappedLines = BitmapFont.wrapText(10, GameState.countryField.text.toString(), GameSettings.cardSpacingY);
                    }

                    // Wrapped text keeps only its first line, cut by 4 characters and ending in
                    // "...". For example, "Long holder name" split after "Long holder" becomes
                    // "Long ho...".
                    if (wrappedLines.length > 1) {
                        wrappedLines[0] = new StringBuffer().append(wrappedLines[0].substring(0, wrappedLines[0].length() - 4))
                                .append("...").toString();
                    }

                    form.add(new TextSprite(wrappedLines[0].toString(), GameSettings.cardSpacingY,
                            10), 0, form.size);

                    form.add(new TextSprite(new StringBuffer().append("Amount (")
                            .append(getCurrencySymbol(GameState.gameName)).append(")").toString(),
                            GameSettings.cardSpacingY, 10), 0, form.size);
                    // The amount field lands at items[5], which page 17 reads.
                    TextField2 amountField = new TextField2();
                    amountField.width = GameSettings.cardSpacingY - 20;
                    amountField.maxChars = 6;
                    amountField.allowDecimal = true;
                    amountField.inputMode = 0;
                    amountField.height = GameState.rowHeightPx;
                    amountField.command = screens[0].items[0].command;
                    form.add(amountField, 0, form.size);

                    form.add(new TextSprite("PAN:", GameSettings.cardSpacingY,
                            10), 0, form.size);
                    // The PAN field accepts up to 20 characters.
                    TextField2 panField = new TextField2();
                    panField.width = GameSettings.cardSpacingY - 20;
                    panField.maxChars = 20;
                    panField.height = GameState.rowHeightPx;
                    panField.command = screens[0].items[0].command;
                    form.add(panField, 0, form.size);

                    form.add(new TextSprite(
                            "Please note:\nThe minimum deposit amount is 10 (credits - according to registration)",
                            GameSettings.cardSpacingY, 11), 0, form.size);

                    if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                        screens[16].add(new TextSprite(GameState.buttonTexts[36], GameSettings.cardSpacingY,
                                10), 0, form.size);
                        screens[16].add(new TextSprite(GameState.buttonTexts[81], GameSettings.cardSpacingY,
                                10), 0, form.size);
                    }

                    layoutPage(screens[currentPage], currentPage);
                } else {
                    // The update branch rewraps the identifier and lays out items[3] again with
                    // font argument 10. The entered amount and PAN are kept.
                    form = screens[16];

                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        wrappedLines = BitmapFont.wrapText(10, GameState.formLabels[selectedIndex].toString(), GameSettings.cardSpacingY);
                    } else {
                        wrappedLines = BitmapFont.wrapText(10, GameState.countryField.text.toString(), GameSettings.cardSpacingY);
                    }

                    if (wrappedLines.length > 1) {
                        // as on the first build, the first line loses 4 characters before "..."
                        // is added.
                        wrappedLines[0] = new StringBuffer().append(wrappedLines[0].substring(0, wrappedLines[0].length() - 4))
                                .append("...").toString();
                    }

                    ((TextSprite) form.items[3]).layout(10, wrappedLines[0], GameSettings.cardSpacingY);
                    form.refresh();
                }

                screens[16].setTopIndex(0);
                return;

            case 17:
                if (screens[17] == null) {
                    // Page 17 is built once. Later calls rewrite the amount line, the image and
                    // the identifier at items 2, 3 and 4.
                    form = new Form2(11);
                    screens[17] = form;
                    form.add(new TextSprite(GameState.uiLabels[40], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.items[0].anchor = 3;
                    form.items[0].command = screens[0].items[0].command;
                    form.add(new TextSprite("You have selected to deposit",
                            GameSettings.cardSpacingY, 11), 0, form.size);
                    form.add(new TextSprite(new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                            .append(((TextField2) screens[16].items[5]).text.toString())
                            .append(" ").append("using:").toString(),
                            GameSettings.cardSpacingY, ListRow.hintColor), 0, form.size);

                    int boletoImg = 6;
                    TextSprite boletoCheck = new TextSprite(boletoImg);
                    form.add(boletoCheck, 0, form.size);

                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        // Here wrapText's first argument is ListRow.hintColor, the same value
                        // given to the identifier sprite, while page 16 passes 10.
                        wrappedLines = BitmapFont.wrapText(ListRow.hintColor, GameState.formLabels[selectedIndex].toString(), GameSettings.cardSpacingY);
                    } else {
                        wrappedLines = BitmapFont.wrapText(ListRow.hintColor, GameState.countryField.text.toString(), GameSettings.cardSpacingY);
                    }

                    if (wrappedLines.length > 1) {
                        wrappedLines[0] = new StringBuffer().append(wrappedLines[0].substring(0, wrappedLines[0].length() - 4))
                                .append("...").toString();
                    }

                    form.add(new TextSprite(wrappedLines[0].toString(), GameSettings.cardSpacingY, ListRow.hintColor), 0, form.size);
                } else {
                    // The amount is read again from screens[16].items[5], so it follows any edits
                    // made on page 16.
                    form = screens[17];
                    ((TextSprite) form.items[2]).layout(ListRow.hintColor,
                            new StringBuffer().append(getCurrencySymbol(GameState.gameName))
                                    .append(((TextField2) screens[16].items[5]).text.toString())
                                    .append(" ").append("using:").toString(),
                            GameSettings.cardSpacingY);

                    int boletoImg = 6;
                    ((TextSprite) form.items[3]).setFrame(boletoImg);

                    if (screens[2] != null && !((ListRow) screens[2].items[screens[2].focus]).text.equals(GameState.buttonTexts[21])) {
                        wrappedLines = BitmapFont.wrapText(ListRow.hintColor, GameState.formLabels[selectedIndex].toString(), GameSettings.cardSpacingY);
                    } else {
                        wrappedLines = BitmapFont.wrapText(ListRow.hintColor, GameState.countryField.text.toString(), GameSettings.cardSpacingY);
                    }

                    if (wrappedLines.length > 1) {
                        wrappedLines[0] = new StringBuffer().append(wrappedLines[0].substring(0, wrappedLines[0].length() - 4))
                                .append("...").toString();
                    }

                    ((TextSprite) form.items[4]).layout(ListRow.hintColor, wrappedLines[0], GameSettings.cardSpacingY);
                }

                // layoutPage runs on both branches, as on page 15.
                layoutPage(screens[currentPage], currentPage);
                return;

            case 18:
                if (screens[18] == null) {
                    // Page 18 is built once. Its voucher number and value fields stay filled
                    // between visits.
                    form = new Form2(11);
                    screens[18] = form;
                    form.add(new TextSprite(GameState.uiLabels[58], GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                    form.add(new TextSprite("Voucher Number:", GameSettings.cardSpacingY,
                            10), 0, form.size);
                    form.items[0].anchor = 3;
                    // The voucher number is kept in GameState.emailField at items[2], and the
                    // value field is at items[4]. Page 19 reads both by those indexes.
                    GameState.emailField = new TextField2();
                    GameState.emailField.width = GameSettings.cardSpacingY - 20;
                    GameState.emailField.maxChars = 20;
                    GameState.emailField.inputMode = 0;
                    GameState.emailField.height = GameState.rowHeightPx;
                    GameState.emailField.command = screens[0].items[0].command;
                    form.add(GameState.emailField, 0, form.size);
                    form.add(new TextSprite("Voucher Value:", GameSettings.cardSpacingY,
                            10), 0, form.size);
                    TextField2 voucherValueField = new TextField2();
                    voucherValueField.width = GameSettings.cardSpacingY - 20;
                    voucherValueField.maxChars = 6;
                    voucherValueField.allowDecimal = true;
                    voucherValueField.inputMode = 0;
                    voucherValueField.height = GameState.rowHeightPx;
                    voucherValueField.command = screens[0].items[0].command;
                    form.add(voucherValueField, 0, form.size);
                    form.add(new TextSprite(
                            "You can split, join or get a new voucher at the UKash website http://www.ukash.com",
                            GameSettings.cardSpacingY, 10), 0, form.size);
                    screens[18].add(new TextSprite(
                            "Please note:\nThe minimum deposit amount is 10 (credits - according to registration)",
                            GameSettings.cardSpacingY, 11), 0, form.size);

                    if (!MainCanvas.hasPointer && !MainCanvas.fullKeyboard) {
                        screens[18].add(new TextSprite(GameState.buttonTexts[36], GameSettings.cardSpacingY,
                                10), 0, form.size);
                        screens[18].add(new TextSprite(GameState.buttonTexts[81], GameSettings.cardSpacingY,
                                10), 0, form.size);
                    }

                    layoutPage(screens[currentPage], currentPage);
                } else {
                    // The update branch only refreshes the form. The local variable is never read.
                    form = screens[18];
                    Object ukashText = null;
                    form.refresh();
                }

                screens[18].setTopIndex(0);
                return;

            case 19:
                // Page 19 is rebuilt on every call from page 18's entries, so page 18 must exist.
                form = new Form2(11);
                screens[19] = form;
                form.add(new TextSprite(GameState.uiLabels[58], GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, form.size);
                form.items[0].anchor = 3;
                form.items[0].command = screens[0].items[0].command;
                form.add(new TextSprite("Voucher Number:", GameSettings.cardSpacingY,
                        11), 0, form.size);
                String voucherNum = ((TextField2) screens[18].items[2]).text.toString();
                form.add(new TextSprite(voucherNum, GameSettings.cardSpacingY, ListRow.hintColor), 0, form.size);
                form.add(new TextSprite("Voucher Value:", GameSettings.cardSpacingY,
                        11), 0, form.size);
                String voucherVal = ((TextField2) screens[18].items[4]).text.toString();
                form.add(new TextSprite(voucherVal, GameSettings.cardSpacingY, ListRow.hintColor), 0, form.size);
                form.add(new TextSprite("Deposit Amount: ", GameSettings.cardSpacingY,
                        11), 0, form.size);
                // The deposit amount line is fixed text rather than a value entered by the user.
                form.add(new TextSprite("Full Voucher Value", GameSettings.cardSpacingY, ListRow.hintColor), 0,
                        form.size);
                form.add(new TextSprite(
                        "Note: Your transaction is subject to currency conversion if your voucher currency differs to your casino currency.",
                        GameSettings.cardSpacingY, 11), 0, form.size);
                layoutPage(screens[currentPage], currentPage);
                return;

            case 20:
                // Page 20 is rebuilt on every call from GameState.anText and footerText, with the
                // "2/3" marker.
                if (screens[20] != null) {
                    screens[20] = null;
                }

                form = new Form2(4);
                screens[20] = form;
                form.add(new TextSprite(GameState.anText, GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, 0);
                form.items[0].anchor = 3;
                form.items[0].command = screens[0].items[0].command;
                form.add(new TextSprite(GameState.footerText, GameSettings.cardSpacingY,
                        11), 0, form.size);

                TextSprite faqPage = new TextSprite("2/3", BitmapFont.fontIndex, ListRow.hintColor);
                faqPage.anchor = 3;
                form.add(new AnchoredSprite(faqPage, BitmapFont.fontIndex >> 1, 304), 0, form.size);
                layoutPage(screens[currentPage], currentPage);
                return;

            case 21:
                if (screens[21] != null) {
                    screens[21] = null;
                }

                // Page 21 is rebuilt on every call. It holds two fixed rows, optional help rows, a
                // support footer and the "3/3" marker.
                form = new Form2(12);
                screens[21] = form;
                form.add(new TextSprite(GameState.anText, GameSettings.cardSpacingY,
                        GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, 0);
                form.items[0].anchor = 3;
                form.add(new TextSprite(GameState.dateText, GameSettings.cardSpacingY,
                        11), 0, form.size);
                // These rows are built with -1 as their second argument, where other pages pass 0.
                form.add(new ListRow(119, -1, null), 0, form.size);
                form.items[form.size - 1].visible = true;
                form.items[form.size - 1].command = screens[0].items[0].command;
                form.add(new ListRow(120, -1, null), 0, form.size);
                form.items[form.size - 1].visible = true;
                form.items[form.size - 1].command = screens[0].items[0].command;

                // the help rows are added only when optionCount is positive, one focusable row per
                // helpTexts entry.
                if (GameState.optionCount > 0) {
                    // One focusable row is added per helpTexts entry, each sharing the common
                    // command.
                    for (int i = 0; i < GameState.helpTexts.length; i++) {
                        form.add(new ListRow(GameState.helpTexts[i], -1, null), 0, form.size);
                        form.items[form.size - 1].visible = true;
                        form.items[form.size - 1].command = screens[0].items[0].command;
                    }
                }

                // This TextSprite takes a fourth argument, GameState.textPadding, which the
                // contact text on page 1 does not.
                TextSprite supportFooter = new TextSprite(new StringBuffer().append("Contact our 24/7 support\nat: ")
                        .append(GameState.supportText).toString(), GameSettings.cardSpacingY,
                        10, GameState.textPadding);

                // footer goes near the bottom, but never above the last row
                int footerY = Math.max(71 + Form2.defaultHeights[3] - supportFooter.height - 2,
                        form.positions[form.size - 1][1] + form.items[form.size - 1].height + 5);
                // Unlike page 0's icon, the footer is added before layoutPage. Its anchor of 17 is
                // set afterwards through the last item.
                form.add(supportFooter, BitmapFont.fontIndex >> 1, footerY);
                form.items[form.size - 1].anchor = 17;

                TextSprite depositPage = new TextSprite("3/3", BitmapFont.fontIndex, ListRow.hintColor);
                depositPage.anchor = 3;
                form.add(new AnchoredSprite(depositPage, BitmapFont.fontIndex >> 1, 304), 0, form.size);
                layoutPage(screens[currentPage], currentPage);
                return;

            case 22:
                // Page 22 is built once, with one row per GameState.legalTexts entry and the "1/3"
                // marker.
                if (screens[22] == null) {
                    form = new Form2(12);
                    screens[22] = form;
                    form.add(new TextSprite(GameState.anText, GameSettings.cardSpacingY,
                            GameState2.CARD_LIMIT_TEXT), BitmapFont.fontIndex >> 1, 0);
                    form.items[0].anchor = 3;
                    form.add(new TextSprite("Please select one of the following options:", GameSettings.cardSpacingY,
                            11), 0, form.size);

                    // Every legal row becomes focusable with the shared command. With an empty
                    // legalTexts array the page shows only the title, prompt and marker.
                    for (int i = 0; i < GameState.legalTexts.length; i++) {
                        form.add(new ListRow(GameState.legalTexts[i], 0, null), 0, form.size);
                        form.items[form.size - 1].visible = true;
                        form.items[form.size - 1].command = screens[0].items[0].command;
                    }

                    TextSprite legalPage = new TextSprite("1/3", BitmapFont.fontIndex, ListRow.hintColor);
                    legalPage.anchor = 3;
                    form.add(new AnchoredSprite(legalPage, BitmapFont.fontIndex >> 1, 304), 0, form.size);
                    layoutPage(screens[currentPage], currentPage);
                }
                return;
        }
    }

    /**
     * Finishes a freshly built page. It makes every ListRow visible, measures and arranges the
     * items, applies that page's margins and spacing, selects item 0 and scrolls to the top. idx
     * must be within 0..22 for the two arrays.
     */
    private static void layoutPage(Form2 form, int idx) {
        // This overrides any visibility set before the call, which is why page 1 applies its
        // per-method flags afterwards.
        for (int i = 0; i < form.size; i++) {
            if (form.items[i] instanceof ListRow) {
                form.items[i].visible = true;
            }
        }

        // widths and heights are computed before the layout passes, which position items using them.
        form.measure();
        form.arrange();
        // rowGaps holds 3 for every page, so every page gets the same margin here.
        form.setMargins(22, rowGaps[idx]);
        // rowHeights gives 4 for pages 0 to 11 and 6 for pages 12 to 22. For example, page 14 gets
        // setSpacing(71, 6).
        form.setSpacing(71, rowHeights[idx]);
        // Selection and scroll are reset on each call, so pages that pass through here open on
        // item 0 at the top.
        form.select(0);
        form.setTopIndex(0);
    }

    /**
     * Searches currencySymbols in order and returns the symbol of the first matching code. For
     * example, "EUR" gives "€", and both "USD" and "AUD" give "$".
     */
    public static final String getCurrencySymbol(String code) {
        for (int i = 0; i < currencySymbols.length; i++) {
            if (currencySymbols[i][0].equals(code)) {
                return currencySymbols[i][1];
            }
        }
        // Unknown codes return an empty string, and so does null, since String.equals(null) is
        // false. Amounts then appear with no symbol.
        return "";
    }

    /**
     * Searches cardTypeCodes for the given id. For example, 78 gives 3 and 83 gives 6.
     */
    public static final int getCardTypeSlot(int type) {
        for (int i = 0; i < cardTypeCodes.length; i++) {
            if (cardTypeCodes[i][0] == type) {
                return cardTypeCodes[i][1];
            }
        }
        // Unknown ids return 0, which is also the result for id 13, so 0 alone cannot tell the two
        // apart.
        return 0;
    }
}
