package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.text.BitmapFont;
import app.text.Form2;
import app.text.MainCanvas;
import app.text.TextEntryForm;
import app.text.TextField2;
import game.blackjack.BlackjackGame;
import game.org.GameState;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: text entry by keypad multi-tap, by the native entry form on touch, and the rules under both. */
public class TextEntryTest {
  @BeforeClass
  public static void start() throws Exception {
    MidletHarness.start("IsTempMSISDN: 1");
  }

  @Test
  public void keysAndTapsFillThePhoneAndLoginForms() throws Exception {
    MidletHarness.choose("Play for Real");
    MidletHarness.waitForText("Login with an existing account");
    MidletHarness.press(MidletHarness.FIRE);
    MidletHarness.waitForText("Please enter your phone number:");
    assertTrue(BlackjackGame.currentScreen.items[BlackjackGame.currentScreen.focus] == BlackjackGame.phoneNumberField);
    MidletHarness.keys("#"); // '#' on an empty field puts the field's own command on OK
    assertTrue(BlackjackGame.currentScreen.leftSoftKey.command == BlackjackGame.phoneNumberField.command);
    MidletHarness.keys("07871*#2345"); // '*' does nothing in a number field, '#' deletes the '1'
    assertEquals("07872345", BlackjackGame.phoneNumberField.text.toString());
    MidletHarness.press(MidletHarness.SOFT_LEFT);
    MidletHarness.waitForText("User Account");
    assertEquals("97207872345", GameState.lastError);

    Form2 login = BlackjackGame.currentScreen;
    assertTrue(login.items[login.focus] == GameState.nameField);
    MidletHarness.keys("22666"); // b, then o (m, n, o)
    MidletHarness.keys("22");
    Thread.sleep(1300); // the cycling 'b' is committed after the multi-tap timeout
    MidletHarness.keys("*2#"); // upper case 'A', deleted again while still cycling
    MidletHarness.keys("*7"); // the digit row
    assertEquals("bob7", GameState.nameField.text.toString());

    tap(login, GameState.passwordField); // touch opens the native entry form for the field
    waitForEntryForm();
    TextEntryForm form = (TextEntryForm) MainCanvas.display.getCurrent();
    TextField entry = (TextField) form.get(0);
    assertTrue((entry.getConstraints() & TextField.PASSWORD) != 0);
    entry.setString("1234");
    form.itemStateChanged(entry);
    form.commandAction(new Command("OK", Command.OK, 1), form);
    waitForCanvas();
    assertEquals("1234", GameState.passwordField.text.toString());

    MidletHarness.press(MidletHarness.SOFT_LEFT); // login with what was typed
    MidletHarness.waitForText("Unknown account name.");
    assertEquals("LOGIN FAILURE", MidletHarness.texts(BlackjackGame.currentScreen).get(0));
  }

  @Test
  public void nativeEntryFormValidatesBeforeCommitting() throws Exception {
    TextField2 password = field(3, 8);
    password.noSpaces = true;
    TextEntryForm form = show(password);
    TextField entry = (TextField) form.get(0);
    StringItem message = (StringItem) form.get(1);
    assertEquals(8, entry.getMaxSize());
    entry.setString(" ab");
    form.itemStateChanged(entry);
    assertEquals("Space is not allowed as first character", message.getText());
    entry.setString("a b c");
    form.itemStateChanged(entry);
    assertEquals("Spaces are not allowed in password field.", message.getText());
    assertEquals("ab c", entry.getString()); // only the first space goes per check
    form.itemStateChanged(entry);
    form.itemStateChanged(entry);
    assertEquals("", message.getText());
    form.commandAction(new Command("OK", Command.OK, 1), form);
    assertEquals("abc", password.text.toString());

    TextField2 amount = field(0, 10);
    amount.allowDecimal = true;
    form = show(amount);
    entry = (TextField) form.get(0);
    entry.setString("1x2");
    form.itemStateChanged(entry);
    assertEquals("INPUT ERROR: Please check your entry and try again.", ((StringItem) form.get(1)).getText());
    assertEquals("12", entry.getString());
    entry.setString("..12.3.456");
    form.itemStateChanged(entry);
    form.commandAction(new Command("OK", Command.OK, 1), form);
    assertEquals("12.34", amount.text.toString()); // leading points stripped, later ones dropped, two decimals
    form = show(amount);
    entry = (TextField) form.get(0);
    entry.setString("1...25");
    form.itemStateChanged(entry);
    form.commandAction(new Command("OK", Command.OK, 1), form);
    assertEquals("1.25", amount.text.toString());
    form = show(amount);
    ((TextField) form.get(0)).setString("99");
    form.commandAction(new Command("Cancel", Command.CANCEL, 2), form);
    assertEquals("1.25", amount.text.toString());
    waitForCanvas();
  }

  @Test
  public void multiTapCyclesCommitsAndTogglesCase() {
    TextField2 name = field(3, 20);
    tap(name, "2222"); // a b c 2
    assertEquals("2", name.text.toString());
    assertTrue(name.pendingAdvance);
    tap(name, "2"); // then the accented letters of the key
    assertEquals("\u00e4", name.text.toString());
    tap(name, "3"); // another key commits the cycling char
    assertEquals("\u00e4d", name.text.toString());
    assertEquals(1, name.cursorPos);
    name.deleteChar(); // a cycling char is removed itself
    assertEquals("\u00e4", name.text.toString());
    name.toggleCase();
    tap(name, "4");
    name.toggleCase(); // digits
    tap(name, "5");
    assertEquals("\u00e4G5", name.text.toString());
    name.deleteChar();
    assertEquals("\u00e4G", name.text.toString());

    TextField2 letters = field(2, 5); // letters only: the key's digit and the '1' key are skipped
    tap(letters, "2222");
    assertEquals("a", letters.text.toString());
    assertFalse(letters.handleMultiTap('1'));
    letters.toggleCase();
    letters.toggleCase(); // two cases only, no digit row
    tap(letters, "9");
    assertEquals("aw", letters.text.toString());

    TextField2 plain = field(1, 3);
    tap(plain, "0"); // a space in first place is dropped when committed
    tap(plain, "3");
    assertEquals("d", plain.text.toString());
    tap(plain, "22222"); // "abc2" wraps back to 'a'
    assertEquals("da", plain.text.toString());
    assertFalse(plain.handleMultiTap('a')); // a letter key on a keypad types nothing
    plain.clear(); // cleared while the 'a' still cycles: the next press starts a new char
    tap(plain, "2");
    assertEquals("a", plain.text.toString());
  }

  @Test
  public void fieldsKeepTheirLimitsSpacesAndDecimals() {
    TextField2 digits = field(0, 4);
    assertFalse(digits.insertChar('a'));
    assertFalse(digits.insertChar('1'));
    digits.insertChar('2');
    digits.insertChar('3');
    assertTrue(digits.insertChar('4')); // filling the field tells the form to move on
    assertFalse(digits.insertChar('5'));
    assertEquals("1234", digits.text.toString());

    TextField2 amount = field(0, 8);
    amount.allowDecimal = true;
    assertFalse(amount.insertChar('.')); // not first
    for (char c : "12.3.456".toCharArray()) amount.insertChar(c);
    assertEquals("12.34", amount.text.toString()); // one point, two decimals
    amount.cursorPos = 2;
    amount.deleteChar();
    amount.deleteChar(); // the digit in front of the point stays
    assertEquals("1.34", amount.text.toString());

    TextField2 secret = field(3, 8);
    secret.noSpaces = true;
    for (char c : "a b".toCharArray()) secret.insertChar(c);
    assertEquals("ab", secret.text.toString());
    TextField2 name = field(3, 8);
    for (char c : " a b".toCharArray()) name.insertChar(c);
    assertEquals("a b", name.text.toString()); // only a leading space is refused
    name.cursorPos = 1;
    name.deleteChar(); // deleting the first letter may not leave a leading space
    assertEquals("b", name.text.toString());

    TextField2 prefixed = field(0, 4); // setText makes a fixed prefix that getText skips
    prefixed.setText("+44", 0);
    prefixed.insertChar('7');
    assertEquals("+447", prefixed.text.toString());
    assertEquals("7", prefixed.getText());
    prefixed.cursorPos = 3;
    prefixed.deleteChar();
    assertEquals("+447", prefixed.text.toString());
    TextField2 country = field(0, 3); // the invite's country code: a "+" prefix, then digits
    country.setText(" +4", 3); // the leading space is dropped, so the prefix is "+4"
    assertEquals("", country.getText());
    country.moveCursor(0); // a tap puts the cursor after the prefix, not inside it
    country.insertChar('4');
    country.moveCursor(2);
    country.moveCursor(2); // left stops at the prefix too
    country.insertChar('1');
    assertEquals("+414", country.text.toString());
  }

  @Test
  public void qwertyKeysTypeTheirLetters() throws Exception {
    final String[][] keypad = TextField2.multiTapKeys;
    try {
      MainCanvas.qwerty = true; // as the IsQwerty property sets it
      TextField2.multiTapKeys = TextField2.shortcutText;
      TextField2 number = field(0, 4);
      for (char c : "ETM ".toCharArray()) number.handleMultiTap(c); // letter keys that share a digit
      assertEquals("1290", number.text.toString());
      TextField2 name = field(1, 4);
      tap(name, "qq"); // q then w
      tap(name, "a");
      assertEquals("wa", name.text.toString());
      TextField2 upper = field(2, 4);
      assertFalse(upper.handleMultiTap('!')); // no symbols in an upper-case field
    } finally {
      MainCanvas.qwerty = false;
      TextField2.multiTapKeys = keypad;
    }
  }

  @Test
  public void passwordsArePaintedMasked() throws Exception {
    TextField2 secret = field(3, 8);
    secret.isPassword = true;
    secret.text.append("ab");
    TextField2 stars = field(3, 8);
    stars.text.append("**");
    TextField2 plain = field(3, 8);
    plain.text.append("ab");
    int[] masked = pixels(secret);
    assertArrayEquals(pixels(stars), masked);
    assertFalse(java.util.Arrays.equals(pixels(plain), masked));
  }

  @Test(timeout = 20000)
  public void textIsWrappedAndAmountsReadInCents() {
    int font = 11;
    int width = BitmapFont.stringWidth("abc abc", font);
    assertArrayEquals(new String[] {"abc abc", "abc", "", "abc"}, BitmapFont.wrapText(font, "abc abc abc\n \n abc", width));
    assertArrayEquals(new String[] {"abcd", "efgh"}, BitmapFont.wrapText(font, "abcdefgh", BitmapFont.stringWidth("abcd", font)));
    assertArrayEquals(new String[] {"a", "b"}, BitmapFont.wrapText(font, "ab", 1)); // each char wider than the line

    assertEquals(700, BitmapFont.parseCents("7"));
    assertEquals(1250, BitmapFont.parseCents("12.5"));
    assertEquals(1234, BitmapFont.parseCents("12.345"));
    assertEquals(300, BitmapFont.parseCents("3."));
    assertEquals(0, BitmapFont.parseCents("abc"));
    assertEquals(0, BitmapFont.parseCents(null));
    assertEquals(-150, BitmapFont.parseCents("-1.50")); // the fraction takes the amount's sign
    assertEquals(-50, BitmapFont.parseCents("-0.5"));
    assertEquals(-150L, BitmapFont.parseCentsLong("-1.50"));
    assertEquals("", BitmapFont.formatCents(0));
    assertEquals("12", BitmapFont.formatCents(1200));
    assertEquals("12.05", BitmapFont.formatCents(1205));
    assertEquals("-1.50", BitmapFont.formatCents(-150));
    assertEquals(123456, BitmapFont.parseCents(BitmapFont.formatCents(123456)));
  }

  private static TextField2 field(int inputMode, int maxChars) {
    TextField2 field = new TextField2();
    field.inputMode = inputMode;
    field.maxChars = maxChars;
    return field;
  }

  /** Keypad presses in quick succession, as handleCharInput passes them. */
  private static void tap(TextField2 field, String keys) {
    for (char c : keys.toCharArray()) field.handleMultiTap(c);
  }

  /** Presses and releases the pointer on an item of the form, on the display thread. */
  private static void tap(final Form2 form, final TextField2 field) throws Exception {
    int i = 0;
    while (form.items[i] != field) i++;
    final int x = form.positions[i][0] + field.anchorOffsetX() + field.width / 2;
    final int y = form.positions[i][1] + field.anchorOffsetY() + field.height / 2;
    MainCanvas.display.callSerially(new Runnable() {
      public void run() {
        MainCanvas.instance.pointerPressed(x, y);
        MainCanvas.instance.pointerReleased(x, y);
      }
    });
  }

  private static void waitForEntryForm() throws Exception {
    MidletHarness.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.display.getCurrent() instanceof TextEntryForm;
      }
    });
  }

  private static void waitForCanvas() throws Exception {
    MidletHarness.waitFor(new Callable<Boolean>() {
      public Boolean call() {
        return MainCanvas.display.getCurrent() == MainCanvas.instance;
      }
    });
  }

  private static TextEntryForm show(TextField2 field) throws Exception {
    TextEntryForm.show(field);
    waitForEntryForm();
    return (TextEntryForm) MainCanvas.display.getCurrent();
  }

  /** Paints the field into an image of its own, as a form does, and reads the pixels. */
  private static int[] pixels(final TextField2 field) throws Exception {
    final Image image = Image.createImage(field.width, field.height);
    final int[] rgb = new int[field.width * field.height];
    MidletHarness.onDisplay(new Runnable() {
      public void run() {
        javax.microedition.lcdui.Graphics shared = BitmapFont.graphics;
        BitmapFont.graphics = image.getGraphics();
        field.paint();
        BitmapFont.graphics = shared;
        image.getRGB(rgb, 0, field.width, 0, 0, field.width, field.height);
      }
    });
    return rgb;
  }
}
