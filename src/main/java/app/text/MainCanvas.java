/*
 * Runs the application's canvas: it detects device quirks at construction, normalizes raw key
 * codes into a small set of codes, and forwards key and pointer events to the current screen in
 * screens. Drawing goes to BitmapFont.graphics, which is either an offscreen page image copied to
 * the screen or, with directPaint, the canvas graphics itself. BitmapFont.ready gates painting:
 * event handlers set it after changing state and paint() clears it, so a frame is drawn only after
 * an event; BB devices skip the gate. pressedKey holds -255 when no key is down.
 */
package app.text;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas
{
	public static MainCanvas instance;
	public static Display display;
	public static MIDlet midlet;
	public static int idleTimeout = 0;
	/**
	 * Position of the last pointer press, sent to the screen again on release.
	 */
	private int pointerX = 0;
	private int pointerY = 0;

	private static final String touchModels[] = { "sonyericssonp900", "sonyericssonp910", "sonyericssonp800" }; //models handled as touch devices
	private static boolean fullScreen = true;
	public static boolean hasPointer = false;
	public static boolean swapSoftKeys = false;
	public static boolean instantRelease = false; //set for sagem devices
	private static boolean sagemDevice = false;
	public static boolean bbDevice = false;
	public static boolean directPaint = false;
	public static boolean fullKeyboard = false;
	public static boolean qwerty = false;

	//screens and canvas objects
	public static GameScreen[] screens = null; //holds all the persistent objects
	public static int currentScreen = 0;

	private static String userAgent = null;

	//globals
	public static int[] separatorColors = null; //colors of the lines drawn along the bottom edge
	private static long lastKeyTime;
	private static boolean repaintNeeded = false;
	public static int pressedKey;
	public static String keyText = null; //character of the last key on a full keyboard
	public static String[] softKeyNames = { "soft1", "soft2", "select", "clear", "up", "down", "left", "right", "escape" };

	public MainCanvas(MIDlet midlet)
	{
		MainCanvas.instance = this;
		MainCanvas.midlet = midlet;
		display = Display.getDisplay(midlet);
		lastKeyTime = 0;
		pressedKey = -255;
		repaintNeeded = true;

		try 
		{
			String device = null;

			// The UserAgent application property takes precedence over the platform system
			// property; if both are missing, "unknown" is used, which matches no model.
			if ((device = midlet.getAppProperty("UserAgent")) == null) //get from application property first
				if ((device = System.getProperty("microedition.platform")) == null) //if not found, then get the default info
					device = "unknown";

			userAgent = device.toLowerCase();
			for (int i = 0; i < touchModels.length; i++)
			{
				// A listed touch model turns off full-screen mode, marks a pointer and swaps the
				// soft keys.
				if (userAgent.indexOf(touchModels[i]) != -1)
				{
					fullScreen = false;
					hasPointer = true;
					swapSoftKeys = true;
					break;
				}
			} //for

			if (userAgent.indexOf("sagem") != -1)
			{
				sagemDevice = true;
				instantRelease = true;
			}

			String qwertyFlag;

			// FullKeyboard wins over IsQwerty; a qwerty device uses the shortcut table for both
			// accented and multi-tap keys.
			if ((qwertyFlag = getAppPropertyOr("FullKeyboard", "0")) != null && qwertyFlag.equals("1"))//full Qwerty devices
				fullKeyboard = true;
			else if ((qwertyFlag = getAppPropertyOr("IsQwerty", "0")) != null && qwertyFlag.equals("1"))//Qwerty devices
			{
				qwerty = true;
				TextField2.accentedKeys = TextField2.shortcutText;
				TextField2.multiTapKeys = TextField2.shortcutText;
			}

			if ((qwertyFlag = getAppPropertyOr("IsBB", "0")) != null && qwertyFlag.equals("1"))
				bbDevice = true;

		} //try
		catch(Exception e) {}

		if (fullScreen)
			setFullScreenMode(true);

		if (this.hasPointerEvents())
			hasPointer = true;

		// Lets the first paint() draw.
		BitmapFont.ready = true;
		pressedKey = -255;
	} //constructor

	protected final void paint(Graphics g) 
	{
		// fontIndex is zero only before the first paint, so this block runs once and stores the
		// canvas width in fontIndex and the height in defaultSpacing.
		if (BitmapFont.fontIndex == 0) //canvas just appeared, initialize static objects that has to be done here
		{
			BitmapFont.fontIndex = MainCanvas.instance.getWidth();
			BitmapFont.defaultSpacing = MainCanvas.instance.getHeight();

			if (!directPaint)
			{
				BitmapFont.pageImage = Image.createImage(BitmapFont.fontIndex, BitmapFont.defaultSpacing);
				BitmapFont.graphics = BitmapFont.pageImage.getGraphics();
			}
		}

		if (!BitmapFont.ready && !MainCanvas.bbDevice)
			return;

		BitmapFont.ready = false;

		if (directPaint)
			BitmapFont.graphics = g;

		// Resets any translation left by a screen so each frame draws from the origin.
		BitmapFont.graphics.translate(-BitmapFont.graphics.getTranslateX(), -BitmapFont.graphics.getTranslateY());

		// Clears the whole canvas with the current color before a full redraw; BB devices clear
		// every frame.
		if (repaintNeeded || MainCanvas.bbDevice)
		{
			repaintNeeded = false;
			BitmapFont.graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		}

		MainCanvas.screens[MainCanvas.currentScreen].paint();

		if (!directPaint)
			g.drawImage(BitmapFont.pageImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	} //paint

	public final void keyPressed(int keyCode)
	{				
		// A press within 50 ms of the last handled release is dropped.
		if (System.currentTimeMillis() - lastKeyTime < 50) //ignore presses too soon after the last release
			return;

		int key = mapKeyCode(keyCode);

		if (!isMappedKey(key))
			return;

		// Only one key is handled at a time; another press is ignored until the first is released.
		if (MainCanvas.pressedKey != -255)
			return;

		MainCanvas.pressedKey = key; //block further presses until release

		MainCanvas.screens[MainCanvas.currentScreen].handleKeyPressed(key);
		BitmapFont.ready = true;

		// With instantRelease the release handler runs at once on the mapped key, so the screen
		// gets both events from one press.
		if (instantRelease)
			keyReleased(key);

	}

	/**
	 * Accepts navigation actions, the soft and clear codes from mapKeyCode, star and pound, any
	 * character on a full keyboard, and codes TextField2 knows; both key handlers drop everything
	 * else.
	 */
	private static boolean isMappedKey(int key)
	{
		boolean valid = false;

		switch (key)
		{
		case Canvas.LEFT:
		case Canvas.RIGHT:
		case Canvas.UP:
		case Canvas.DOWN:
		case Canvas.FIRE:
		case 3: //left soft key
		case 4: //right soft key
		case 7: //clear
		case Canvas.KEY_STAR:
		case Canvas.KEY_POUND:
			valid = true;
			break;
		} //switch

		if (fullKeyboard && MainCanvas.keyText != null)
			valid = true;

		if (!valid)
			valid = TextField2.indexOfKeyCode(key) != -1;

		return valid;
	} //isMappedKey

	public final void keyReleased(int keyCode)
	{
		repaintNeeded = true;

		// A release with no recorded press is ignored, except on BB devices.
		if (pressedKey == -255 && !bbDevice)
			return;

		int key = mapKeyCode(keyCode);

		if (!isMappedKey(key))
			return;

		if (key != pressedKey)
		{
			// On BB devices a right soft key release is accepted even when another key was
			// recorded as pressed.
			if (bbDevice && key == 4)
				pressedKey = 4;
			else
				return;
		}

		MainCanvas.screens[MainCanvas.currentScreen].handleKeyReleased(key);

		MainCanvas.pressedKey = -255;
		BitmapFont.ready = true;
		// Starts the debounce window checked by keyPressed.
		lastKeyTime = System.currentTimeMillis();

	} //keyReleased

	public final void pointerPressed(int _x, int _y) 
	{
		MainCanvas.hasPointer = true;
		this.pointerX = _x;
		this.pointerY = _y;

		MainCanvas.screens[MainCanvas.currentScreen].handlePointerPressed(_x, _y);
		BitmapFont.ready = true;
	}

	public final void pointerReleased(int _x, int _y) 
	{
		// Passes the press position, not the release position.
		MainCanvas.screens[MainCanvas.currentScreen].handlePointerReleased(pointerX, pointerY);
		BitmapFont.ready = true;
		pressedKey = -255;
		repaintNeeded = true;
	}

	public final void pointerDragged(int _x, int _y) 
	{
		MainCanvas.screens[MainCanvas.currentScreen].handlePointerDragged(_x, _y);
		BitmapFont.ready = true;
		pressedKey = -255;
		repaintNeeded = true;
	}

	protected final void showNotify()
	{				
		pressedKey = -255; //drop any key held when the canvas was hidden
		BitmapFont.ready = true;
		repaintNeeded = true;
	}

	//force a full repaint
	public final void sizeChanged(int width, int height)
	{
		BitmapFont.ready = true;
		repaintNeeded = true;
	}

	/**
	 * Returns defaultValue when the property is missing or reading it throws.
	 */
	public static String getAppPropertyOr(String type, String defaultValue)
	{
		String value;
		try 
		{
			value = midlet.getAppProperty(type);
		}		
		catch(Exception e) 
		{
			value = defaultValue;
		}
		if (value == null)
			value = defaultValue;

		return value;
	}

	/**
	 * Converts a raw code to a game action, 3 (left soft), 4 (right soft), 7 (clear) or a key
	 * constant, trying the key name first, then known raw codes, then digit characters; an
	 * unmatched key comes back as its game action, or as the raw code if it has none.
	 */
	private int mapKeyCode(int keyCode)
	{
		MainCanvas.keyText = null; //reset this but if the key is valid the code below will change
		int key = 0;
		   
		try
		{
			key = getGameAction(keyCode); //we get a number if it's a navigation key
		}
		catch(IllegalArgumentException e){}

		String keyName = null;

		try
		{
			keyName = getKeyName(keyCode);
		} //if
		catch(IllegalArgumentException e){}

		if (keyName != null)
		{
			String originalName = keyName;
			keyName = keyName.toLowerCase();

			if (keyName.equals(softKeyNames[0]) || keyName.equals("soft 1") || keyName.equals("soft_1") || keyName.equals("softkey 1") || keyName.startsWith("left soft") || keyName.startsWith("left selection") || keyName.startsWith("sk1(right)"))
			{
				// On Sagem devices code -6 under a left soft name is reported as the right soft
				// key; the -7 case below is the mirror.
				if (sagemDevice && keyCode == -6)
					return 4;

				return 3; //left soft key
			}
			else if (keyName.equals(softKeyNames[1]) || keyName.equals("soft 2") || keyName.equals("soft_2") || keyName.equals("softkey 4") || keyName.startsWith("right soft") || keyName.startsWith("right selection") || keyName.startsWith("sk2(left)"))
			{
				if (sagemDevice && keyCode == -7)
					return 3; //it's setup reversed with primary and secondary key codes

				return 4; //right soft key
			}
			else if (keyName.equals(softKeyNames[3]) || keyName.equals("back") || keyName.equals("backspace") || keyName.equals("back_space"))
				return 7;
			else if (keyName.equals(softKeyNames[2]) || keyName.equals("ok") || keyName.equals("send") || keyName.equals("fire") || keyName.equals("navi-center") || keyName.equals("start") || keyName.equals("trackball"))
				return Canvas.FIRE;
			else if (keyName.equals(softKeyNames[4]) || keyName.equals("navi-up") || keyName.equals("up arrow"))
				return Canvas.UP;
			else if (keyName.equals(softKeyNames[5]) || keyName.equals("navi-down") || keyName.equals("down arrow"))
				return Canvas.DOWN;
			else if (keyName.equals(softKeyNames[6]) || keyName.equals("navi-left") || keyName.equals("left arrow") || keyName.equals("sideup"))
				return Canvas.LEFT;
			else if (keyName.equals(softKeyNames[7]) || keyName.equals("navi-right") || keyName.equals("right arrow") || keyName.equals("sidedown"))
				return Canvas.RIGHT;
			else if (keyName.equals(MainCanvas.softKeyNames[8]))
				return 4;

			// Single-character names keep their original case: on a full keyboard "A" sets keyText
			// to "A" and returns the raw code.
			if (MainCanvas.fullKeyboard) //for qwerty keyboards we need to pass alphanumeric char that this function resets to null at the top
				if (keyName.length() == 1)
				{
					MainCanvas.keyText = originalName;
					return keyCode;
				}
				else if (keyName.equals("space"))
				{
					MainCanvas.keyText = " ";
					return keyCode;
				}

			if (MainCanvas.qwerty)
				return keyCode;

			// Without a qwerty keypad these letters double as soft keys.
			if (keyName.equals("q") || keyName.equals("w"))
				return 3;
			else if (keyName.equals("o") || keyName.equals("p"))
				return 4;
		} //if no name

		// Raw codes checked when the name did not decide, e.g. -6 maps to 3 and -7 to 4.
		if (keyCode == -6 || keyCode == -21 || keyCode == 21 || keyCode == 105 || keyCode == -202 || keyCode ==112 || keyCode == 57345)//secondary soft key code
			return 3;
		else if (keyCode == -7 || keyCode == -22 || keyCode == 22 || keyCode == 106 || keyCode == -203 || keyCode ==113 || keyCode == 57346)//secondary soft key code
			return 4;
		else if (keyCode == -5 || keyCode == -10 || keyCode == -20 || keyCode == 20 || keyCode == 23 || keyCode == -14 || keyCode == -26 || keyCode == -200 || keyCode == 10 || keyCode == 13)
			return Canvas.FIRE;
		else if (keyCode == -8 || keyCode == -11 || keyCode == -16 || keyCode == -19 || keyCode == -204)
			return 7;

		switch (keyCode)
		{
		case '*':
			key = Canvas.KEY_STAR;
			break;
		case '#':
			key = Canvas.KEY_POUND;
			break;
		case '0':
			key = Canvas.KEY_NUM0;
			break;
		case '1':
			key = Canvas.KEY_NUM1;
			break;
		case '2':
			key = Canvas.KEY_NUM2;
			break;
		case '3':
			key = Canvas.KEY_NUM3;
			break;
		case '4':
			key = Canvas.KEY_NUM4;
			break;
		case '5':
			key = Canvas.KEY_NUM5;
			break;
		case '6':
			key = Canvas.KEY_NUM6;
			break;
		case '7':
			key = Canvas.KEY_NUM7;
			break;
		case '8':
			key = Canvas.KEY_NUM8;
			break;
		case '9':
			key = Canvas.KEY_NUM9;
			break;
		} //switch

		// key is zero here only if getGameAction gave 0 and no character case matched.
		if (key == 0)
			key = keyCode;

		return key;
	} //mapKeyCode

	public static void setScreen(int index)
	{
		// Selecting the current screen again does nothing; otherwise the new screen is activated
		// before it becomes current.
		if (currentScreen != index)
		{
			MainCanvas.screens[index].activate();
			currentScreen = index;
		} //new screen
	} //setScreen

	public static void setIdleTimeout(int time)
	{
		// Zero selects 500; quit() passes -1.
		if (time == 0)
			idleTimeout = 500;
		else 
			idleTimeout = time;
	} //setIdleTimeout

	public static void quit()
	{
		setIdleTimeout(-1);
		midlet.notifyDestroyed();
	} //quit

	public static final Image loadImage(String url)
	{
		Image image = null;

		try
		{
			// Returns null if the image can't be loaded, so callers must check.
			image = Image.createImage(url);
		}
		catch (Exception e)
		{
			System.out.println("Image " + url + " not found");
		}

		return image;
	} //loadImage

	public static void drawSeparators()
	{
		for (int i = 0; i < separatorColors.length; i++)
		{
			BitmapFont.graphics.setColor(separatorColors[i]);
			// Lines fill the bottom rows, the last color lowest: with 3 colors and defaultSpacing
			// 320, lines go at y 317, 318 and 319 across the width held in fontIndex.
			BitmapFont.graphics.drawLine(0, BitmapFont.defaultSpacing - separatorColors.length + i, BitmapFont.fontIndex, BitmapFont.defaultSpacing - separatorColors.length + i);
		}
	} //drawSeparators

	/**
	 * Returns clip x, y, width and height in the order restoreClip() reads them.
	 */
	public static final int[] saveClip()
	{
		return new int[] { BitmapFont.graphics.getClipX(), BitmapFont.graphics.getClipY(), BitmapFont.graphics.getClipWidth(), BitmapFont.graphics.getClipHeight() };
	}

	public static final void restoreClip(int[] oldClip)
	{
		BitmapFont.graphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
	}
} //class MainCanvas
