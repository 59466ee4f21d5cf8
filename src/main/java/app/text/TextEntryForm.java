/*
 * Edits a TextField2 through a native form. show() builds the form around one text field seeded
 * from the target's text and length limit, itemStateChanged() validates each edit against the
 * target's character set, and OK copies the accepted text back into the target before returning
 * the display to MainCanvas; other commands return without copying. IsCommandButton decides
 * whether OK and Cancel are form commands or two button items, which reach the two commandAction
 * overloads.
 */
package app.text;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class TextEntryForm extends Form implements CommandListener, ItemCommandListener, ItemStateListener 
{
	private static Command okCommand;
	private static Command cancelCommand;
	private static TextEntryForm instance = null;
	private static TextField textField = null;
	private static StringItem messageItem;
	private static StringItem hintItem = null;

	/**
	 * Read from IsCommandButton when the singleton is built.
	 */
	private static boolean useCommandButtons = false;
	private static TextField2 editTarget;
	/**
	 * Time of the last failed validation; OK presses within 100 ms of it are ignored.
	 */
	private static long lastEditTime = 0;

	private TextEntryForm()
	{
		super("");
		String test;

		if ((test = MainCanvas.getAppPropertyOr("IsCommandButton", "0")) != null && test.equals("1"))
		{
			useCommandButtons = true;
		}

		if (useCommandButtons)
		{
			// Typed OK and CANCEL commands for the form, generic SCREEN commands when attached to
			// buttons.
			okCommand = new Command("OK", Command.OK, 1);
			cancelCommand = new Command("Cancel", Command.CANCEL, 2);
		} else
		{
			okCommand = new Command("OK", Command.SCREEN, 1);
			cancelCommand = new Command("Cancel", Command.SCREEN, 2);
		} //if
	} //constructor

	//pop up a native form for user to edit a text
	public static void show(TextField2 edit)
	{
		if (instance == null)
		{
			instance = new TextEntryForm();
			instance.setItemStateListener(instance);
		}

		TextEntryForm.editTarget = edit;

		// The cursor is clamped before the form takes over the text.
		edit.clampCursor();
		int flags = 0;

		if (TextEntryForm.editTarget.isPassword)
			flags |= TextField.PASSWORD; //mask the input

		// The singleton is reused, so items from the previous edit are removed first.
		if (textField != null) //clear the previous field
			instance.deleteAll();

		textField = new TextField("", TextEntryForm.editTarget.text.toString(), TextEntryForm.editTarget.maxChars, flags);
		messageItem = new StringItem(null, "");
		instance.append(textField);
		instance.append(messageItem);

		if (useCommandButtons)
		{
			hintItem = new StringItem(null, "Tap on the field to pop the virtual keyboard. When finished , close it and press OK");
			instance.append(hintItem);
			instance.addCommand(okCommand);
			instance.addCommand(cancelCommand);
			instance.setCommandListener(instance);
		} else
		{
			StringItem ok = new StringItem(null, "OK", StringItem.BUTTON);
			StringItem cancel = new StringItem(null, "Cancel", StringItem.BUTTON);
			instance.append(ok);
			instance.append(cancel);
			ok.setItemCommandListener(instance);
			cancel.setItemCommandListener(instance);
			ok.setDefaultCommand(okCommand);
			cancel.setDefaultCommand(cancelCommand);
		} //if

		MainCanvas.display.setCurrent(instance);

		MainCanvas.display.setCurrentItem(textField);

	} //show

	private static boolean validate()
	{
		boolean valid = true;
		StringBuffer buf;
		if (textField.size() > 0)
		{
			buf = new StringBuffer(textField.getString());

			// A leading space is reported but left in the field.
			if (buf.charAt(0) == ' ')
			{
				messageItem.setText("Space is not allowed as first character");
				return false;
			}

			for (int i = 0; i < buf.length(); i++)
			{
				char ch = buf.charAt(i);

				// Only the first space is removed per pass, and the method returns false at once.
				if (ch == ' ' && editTarget.noSpaces)
				{
					buf.deleteCharAt(i);
					textField.delete(i, 1);
					messageItem.setText("Spaces are not allowed in password field.");
					return false;
				} //if username

				// Periods pass only when the target accepts decimals; other characters must appear
				// in the input mode's character set as given or lowercased, else they are deleted
				// from the field.
				if (ch == '.' && editTarget.allowDecimal) //decimal for numeric types
					continue;
				else
				if (TextField2.charSets[editTarget.inputMode].indexOf(ch) < 0 && TextField2.charSets[editTarget.inputMode].toLowerCase().indexOf(ch) < 0)
				{
					buf.deleteCharAt(i);
					textField.delete(i, 1);
					valid = false;
					i--; //recheck the char that moved into this slot
				} //if
			} //for chars

			if (!valid)
			{
				messageItem.setText("INPUT ERROR: Please check your entry and try again.");
				return valid;
			} //if
		} //if

		// Reaching here means the text passed; a leftover error message is cleared and the field
		// contents are rewritten in place.
		if (messageItem.getText().length() > 0)
		{
			messageItem.setText(""); //clear the message left by an earlier failed validation
			String temp = textField.getString();
			textField.delete(0, textField.size());
			textField.insert(temp, 0);
		} //if

		return true;
	} //validate

	/**
	 * Strips leading periods, drops periods after the first and keeps at most two decimals. For
	 * "..12.3.456": leading periods go giving "12.3.456", the second period is removed giving
	 * "12.3456", and truncation gives "12.34". "5.1" and "5." come back unchanged.
	 */
	private static String normalizeDecimal(String s)
	{
		String s1;
		int p;
		boolean period = false;

		while (s.indexOf(".") == 0)
			s = s.substring(1, s.length());

		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == '.')
			{
				if (!period) //first one
					period = true;
				else //additional ones
				{
					s1 = s.substring(0, i); //start up to period
					String s2 = s.substring(i + 1); //every char but the period
					s = "".concat(s1).concat(s2);
					i--; //recheck the char that moved into this slot
				} //if period already exists
			} //if finds a period
		} //for

		if ((p = s.indexOf(".")) > -1)
			if (s.length() > p && s.length() - 1 - p >= 2)
				s = s.substring(0, p + 3); //up to 2 decimal places

		return s;
	} //normalizeDecimal

	public final void itemStateChanged(Item item) 
	{
		if (item == textField) 
		{ 
			if (!validate())
			{
				// Recording the failure time turns an OK pressed right after a rejected edit into
				// a no-op.
				TextEntryForm.lastEditTime = System.currentTimeMillis();
				return;
			} else
			{
				TextEntryForm.lastEditTime = 0; //clear this
			}
		} 
	} //itemStateChanged

	public final void commandAction(Command c, Item item) 
	{
		if (c == okCommand)
		{
			// Button path: the command is matched by identity.
			if (System.currentTimeMillis() - TextEntryForm.lastEditTime < 100) //ignore presses right after a failed edit
				return;

			if (!validate())
				return;

			String temp = textField.getString();

			if (editTarget.allowDecimal)
				temp = normalizeDecimal(temp);

			// Replaces the target text and moves its cursor to the start.
			editTarget.text.delete(0, editTarget.text.length());
			editTarget.cursorPos = 0;
			editTarget.text.append(temp);
		} //if OK

		MainCanvas.display.setCurrent(MainCanvas.instance);
	} //commandAction

	public final void commandAction(Command c, Displayable form) 
	{
		// Form command path matches by label, so any command labelled OK commits.
		if (c.getLabel().equals("OK"))
		{
			if (System.currentTimeMillis() - lastEditTime < 100) //ignore presses right after a failed edit
			{
				return;
			}

			if (!validate())
				return;

			String temp = textField.getString();

			if (editTarget.allowDecimal)
				temp = normalizeDecimal(temp);

			editTarget.text.delete(0, editTarget.text.length());
			editTarget.cursorPos = 0;
			editTarget.text.append(temp);
		}

		MainCanvas.display.setCurrent(MainCanvas.instance);
	} //commandAction

} //class TextEntryForm
