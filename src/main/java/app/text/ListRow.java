/*
 * Lays out and draws one list row on the shared BitmapFont graphics: an optional check icon, a
 * number column, a marker glyph, label text or a font frame, and trailing side text. layout()
 * turns the gap and measured widths into the x positions that paint() draws at, so layout() must
 * run before paint() and again whenever the row's content changes. Colors, the check icon, the
 * marker font and labelTable are static and shared by every row.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListRow extends Sprite
{
	private boolean hasCheckIcon = false;
	public int iconX, endX, sideTextX, gap; //end of the list, start of sidetext
	private int textX, markerX, sideX;
	public static int defaultHeight, defaultWidth, backColor;
	public static int selectedColor, normalColor, textColor, hintColor, markerFont;
	public static int padding = 5;
	public static Image checkIcon;
	public static boolean tiledBackground = false;
	public static String[] labelTable = null;
	public String numberLabel = null; //numeric data, may be negative
	public String sideText = null; //trailing text field
	public String text = null;
	public int markerIndex = -1;
	/**
	 * Built once from the height of the first row painted while selected with tiledBackground on,
	 * then reused by all rows.
	 */
	private static Image patternImage = null; //working image used to store background color pattern

	private ListRow()
	{
		visible = true;
		iconX = textX = markerX = sideX = endX = sideTextX = 0;
		width = defaultWidth;
		height = defaultHeight;
		gap = padding;
		anchor = Graphics.TOP | Graphics.LEFT;
	} 

	//numbered rows, text taken from labelTable
	public ListRow(int labelIndex, int number, String sideText)
	{
		this();
		this.textIndex = labelIndex; //so paint() can update text
		// Indices 0 to 999 read labelTable; larger indices leave text unset and are drawn by
		// paint() as a font frame offset by 1000.
		if (labelIndex > -1 && labelIndex < 1000)
			text = labelTable[labelIndex];
		numberLabel = Integer.toString(number);
		this.sideText = sideText;
	}

	public ListRow(String text, int number, String sideText)
	{
		this();
		textIndex = -1; //no label lookup for this text
		numberLabel = Integer.toString(number);
		this.sideText = sideText;
		this.text = text;
	}

	//rows whose layout reserves room for the check icon
	public ListRow (String text)
	{
		// Number -1 makes numberLabel "-1", so layout() and paint() skip the number column for
		// these rows.
		this(-1, -1, text);
		hasCheckIcon = true;
	}

	public final void layout()
	{
		iconX = gap;
		textX = iconX;
		markerX = iconX;

		if (hasCheckIcon)
			markerX = textX += iconX + checkIcon.getWidth();

		// A label starting with "-" hides the number column; otherwise one digit width plus the
		// gap is reserved.
		if (!numberLabel.startsWith("-"))
			markerX = textX + BitmapFont.charWidth('4', selectedColor) + gap;

		sideX = markerX;

		if (markerIndex > -1)
			sideX += BitmapFont.fontImages[markerFont].getWidth() / BitmapFont.fontChars[markerFont].length() + gap;

		endX = sideX;

		if (text != null && BitmapFont.stringWidth(text, 0) > 0)
			endX += BitmapFont.stringWidth(text, 0) + gap;

		if (textIndex > 999)
			endX += BitmapFont.fontImages[0].getWidth() + gap;
		
		sideTextX = width - gap; //right justifies it

	} //layout

	public final void paint() //pseudo-paint for BitmapFont
	{
		applyAnchor();
		
		// Re-reads the label on each paint, so a changed labelTable shows without rebuilding the
		// row.
		if (textIndex > -1 && textIndex < 1000 && text != labelTable[textIndex])
			text = labelTable[textIndex];

		if (selected)
		{
			if (!tiledBackground)
			{
				BitmapFont.graphics.setColor(backColor);
				BitmapFont.graphics.fillRect(0, 0, width, height);
			}
			else
			{
				if (ListRow.patternImage == null)
				{
					int[] backPattern = new int[1 * height];

					for (int j = 0; j < backPattern.length; j++)
						backPattern[j] = backColor | 0x90000000;

					ListRow.patternImage = Image.createRGBImage(backPattern, 1, height, true);
				}

				// The one-pixel column is drawn once per x position to cover the row width.
				for (int j = 0; j < width; j++)
					BitmapFont.graphics.drawImage(ListRow.patternImage, j, 0, Graphics.LEFT | Graphics.TOP);
			}
		}

		if (hasBorder)
		{
			BitmapFont.graphics.setColor(backColor);
			BitmapFont.graphics.drawRect(0, 0, width - 1, height - 1);
		}

		if (hasCheckIcon)
			BitmapFont.graphics.drawImage(checkIcon, iconX, height / 2, Graphics.LEFT | Graphics.VCENTER);

		if (!numberLabel.startsWith("-"))
			BitmapFont.drawString(selected ? ListRow.selectedColor : ListRow.normalColor, numberLabel, textX, height / 2, Graphics.LEFT | Graphics.VCENTER);

		if (markerIndex > -1)
			BitmapFont.drawChar(ListRow.markerFont, markerIndex, markerX, height / 2, Graphics.LEFT | Graphics.VCENTER);

		if (text != null)
			BitmapFont.drawString(selected ? 0x0 : ListRow.textColor, text, sideX, height / 2, Graphics.LEFT | Graphics.VCENTER);

		if (textIndex > 999)
		{
			// For example, textIndex 1003 draws frame 3 of font 0.
			BitmapFont.drawFrame(0, textIndex - 1000, sideX, height / 2, Graphics.LEFT | Graphics.VCENTER);

			if (!selected)
				BitmapFont.graphics.drawImage((Image)null, sideX, height / 2, Graphics.LEFT | Graphics.VCENTER);
		} //if picture drawn

		if (sideText != null)
		{
			// Rows with other content put side text after it in hintColor; bare rows start text
			// longer than 10 characters at sideX and shorter text at endX.
			if (hasCheckIcon || text != null || textIndex > 999)
				BitmapFont.drawString(ListRow.hintColor, sideText, endX, height / 2, Graphics.LEFT | Graphics.VCENTER);
			else if (sideText.length() > 10)
				BitmapFont.drawString(0, sideText, sideX, height / 2, Graphics.LEFT | Graphics.VCENTER);
			else
				BitmapFont.drawString(0, sideText, endX, height / 2, Graphics.LEFT | Graphics.VCENTER);
			
		} //if sidetext

	} //paint()

} //class ListRow
