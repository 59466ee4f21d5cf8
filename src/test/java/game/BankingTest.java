package game;

import static game.MidletHarness.DOWN;
import static game.MidletHarness.SOFT_LEFT;
import static game.MidletHarness.SOFT_RIGHT;
import static game.MidletHarness.choose;
import static game.MidletHarness.press;
import static game.MidletHarness.texts;
import static game.MidletHarness.type;
import static game.MidletHarness.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.text.MainCanvas;
import app.text.TextField2;
import game.action.ScreenManager;
import game.blackjack.BlackjackGame;
import game.org.DepositScreens;
import game.org.GameState;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 4, Banking: a player registered through the program deposits by a new card (declined by the stand-in),
 * then looks at the withdrawal options; then the checks the deposit pages make on what is typed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BankingTest {
  @BeforeClass
  public static void start() throws Exception {
    // Set before the harness starts the program; the balance details page below expects $ 50.00.
    System.setProperty("casino.balance", "5000");
    MidletHarness.start();
  }

  static String shown() {
    return texts(BlackjackGame.currentScreen).toString();
  }

  /** Types each value into the next field down the form. */
  static void fill(String... values) throws Exception {
    for (String value : values) {
      press(DOWN);
      type(value);
    }
  }

  @Test
  public void a_depositsByNewCardAndShowsWithdrawalOptions() throws Exception {
    choose("Banking");
    waitForText("register a new account");
    choose("Register");
    press(SOFT_LEFT);
    waitForText("Do you agree?");
    press(SOFT_LEFT);
    waitForText("Select your currency:");
    press(SOFT_LEFT);
    waitForText("Enter your personal details:");
    type("Ann");
    // fill starts one field below "Ann", so the six values go into the next six fields in order.
    fill("Lee", "01", "02", "1980", "ann", "example.com");
    press(SOFT_LEFT);
    waitForText("Create a password");
    type("secret1");
    fill("secret1");
    press(SOFT_LEFT);
    waitForText("REGISTRATION SUCCESSFUL");
    press(SOFT_LEFT);
    waitForText("Credit Card");
    choose("Credit Card");
    waitForText("Select card type:");
    assertTrue(shown(), shown().endsWith("MasterCard, VISA]"));
    choose("VISA");
    waitForText("Enter card details:");
    fill("4111111111111111", "12", "40", "Ann Lee");
    press(SOFT_LEFT);
    waitForText("NEW CARD ADDED");
    assertTrue(shown(), shown().contains("Your card ending 1111 has been added."));
    press(SOFT_LEFT);
    // The amount page names the new card masked; the amount 25 and the security code 123 follow.
    waitForText("**** 1111");
    fill("25", "123");
    press(SOFT_LEFT);
    waitForText("You have selected to deposit");
    assertTrue(shown(), shown().contains("$25 using:"));
    press(SOFT_LEFT);
    waitForText("DEPOSIT FAILED");
    assertTrue(shown(), shown().contains("Your deposit of 25.00 USD by credit card (card ending 1111) was declined."));
    assertTrue(shown(), shown().contains("Error Code: 402"));

    toMainMenu();
    choose("Banking");
    // The account now exists, so Banking asks only for the password set at registration.
    waitForText("PASSWORD:");
    type("secret1");
    press(SOFT_LEFT);
    waitForText("BANKING");
    assertEquals(Arrays.asList("BANKING", "Deposit", "Withdrawal", "Banking info", "24/7 Support"),
        texts(BlackjackGame.currentScreen).subList(0, 5));
    choose("Deposit");
    waitForText("Credit Card");
    choose("Credit Card");
    waitForText("Select card:");
    assertTrue(shown(), shown().endsWith("**** 1111, New Card]"));
    // Two Backs: first from the card list to the method list, then to the banking menu.
    press(SOFT_RIGHT);
    waitForText("Credit Card");
    press(SOFT_RIGHT);
    waitForText("Withdrawal");
    choose("Withdrawal");
    waitForText("Withdrawal options:");
    choose("Balance Details");
    waitForText("BALANCE DETAILS");
    assertEquals(Arrays.asList("Cash Balance:", "$ 50.00", "+", "Bonus Balance:", "$ 0.00"),
        texts(BlackjackGame.currentScreen).subList(2, 7));
    assertEquals("$ 50.00", texts(BlackjackGame.currentScreen).get(10));
    press(SOFT_RIGHT);
    choose("Web site");
    waitForText("WITHDRAWAL - WEB SITE");
    press(SOFT_RIGHT);
    choose("Phone");
    waitForText("WITHDRAWAL - PHONE");
    assertTrue(shown(), shown().contains("0-800-555-0100 (UK)"));
    press(SOFT_RIGHT);
    choose("Call Me");
    waitForText("Press Call Me");
    press(SOFT_LEFT);
    waitForText("Our cashier will call you shortly about your withdrawal");
  }

  @Test
  public void b_cardFormChecksNumberAndExpiry() throws Exception {
    openCardDeposit("New Card");
    choose("VISA");
    waitForText("Enter card details:");
    // The card number is left empty, followed by month 12, year 40 and the name.
    fill("", "12", "40", "Ann Lee");
    assertCardFormSays("Some fields are incomplete.");
    // Form indices: 3 is the card number, 5 the month and 6 the year. A one-digit year 4 counts as
    // incomplete and month 13 as invalid. Month 01 with year 20 passes the form, but the card is
    // then refused as expired with code 204.
    focusOn(3);
    retype("4111111111111111");
    focusOn(6);
    retype("4");
    assertCardFormSays("Some fields are incomplete.");
    retype("40");
    focusOn(5);
    retype("13");
    assertCardFormSays("Invalid month entered.");
    retype("01");
    focusOn(6);
    retype("20");
    press(SOFT_LEFT);
    waitForText("CARD FAILED");
    assertTrue(shown(), shown().contains("The card has expired., Error Code: 204"));
  }

  @Test
  public void c_amountPageChecksAmountAndSecurityCode() throws Exception {
    openCardDeposit("**** 1111");
    waitForText("Amount ($)");
    // Item 4 is the amount and item 6 the security code. Amount 0 is refused, a two-digit code 12
    // is refused, and 1234 is accepted.
    focusOn(4);
    retype("0");
    press(SOFT_LEFT);
    waitForText("The amount entered is not valid.");
    press(SOFT_RIGHT);
    waitForText("Amount ($)");
    focusOn(4);
    retype("25");
    focusOn(6);
    retype("12");
    press(SOFT_LEFT);
    waitForText("Please check that the security code is valid.");
    press(SOFT_RIGHT);
    waitForText("Amount ($)");
    // No focusOn here: retype acts on whichever item still has the focus after Back returns to the
    // form.
    retype("1234");
    press(SOFT_LEFT);
    waitForText("You have selected to deposit");
  }

  @Test
  public void d_cardTypesWithoutANameAreListedAsUnknown() throws Exception {
    openCardDeposit("New Card");
    waitForText("Select card type:");
    MidletHarness.onDisplay(new Runnable() {
      public void run() {
        // Runs on the display thread through onDisplay. Both statics are set to the same array,
        // then page 3 is rebuilt and shown, and the list gets one row per entry: 10 shows as VISA,
        // and 19 and 20 as Unknown.
        GameState.fieldTop = GameState.fieldWidths = new int[] {10, 19, 20}; // types the slot table knows
        DepositScreens.currentPage = 3;
        DepositScreens.showPage();
        ScreenManager.show(DepositScreens.screens[3]);
      }
    });
    assertTrue(shown(), shown().endsWith("Select card type:, VISA, Unknown, Unknown]"));
  }

  /** Presses OK on the card form, expects the message, and goes back to the form. */
  static void assertCardFormSays(String message) throws Exception {
    press(SOFT_LEFT);
    waitForText(message);
    // The list string starts with '[', so this checks the error page's first item.
    assertTrue(shown(), shown().startsWith("[INPUT ERROR"));
    press(SOFT_RIGHT);
    waitForText("Enter card details:");
  }

  /** Moves the focus of the shown form to the item at index. */
  static void focusOn(int index) throws Exception {
    // Steps down while the focus is above the target and up while it is below, for at most 20
    // presses; the assert then fails if the index was never reached.
    for (int i = 0; i < 20 && BlackjackGame.currentScreen.focus != index; i++) {
      press(BlackjackGame.currentScreen.focus < index ? DOWN : MidletHarness.UP);
    }
    assertEquals(index, BlackjackGame.currentScreen.focus);
  }

  /** Replaces the focused field's text, as backspacing it and typing would. */
  static void retype(final String text) throws Exception {
    // The focused item must be a TextField2, or the cast throws.
    final TextField2 field = (TextField2) BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus];
    // The clear is queued with callSerially, so it runs on the display's event thread rather than
    // the test thread.
    MainCanvas.display.callSerially(new Runnable() {
      public void run() {
        field.clear();
      }
    });
    type(text);
  }

  static void toMainMenu() throws Exception {
    // Presses Back at most 12 times and stops once the main menu is shown; it does not fail if the
    // menu is never reached.
    for (int i = 0; i < 12 && BlackjackGame.currentScreen != BlackjackGame.mainMenu; i++) press(SOFT_RIGHT);
  }

  /** From anywhere: Banking, Deposit, Credit Card, then the saved-card list's row. */
  static void openCardDeposit(String row) throws Exception {
    toMainMenu();
    choose("Banking");
    // No password page appears here, because the login made earlier in a_ still holds.
    waitForText("Deposit");
    choose("Deposit");
    waitForText("Credit Card");
    choose("Credit Card");
    waitForText("Select card");
    choose(row);
  }
}
