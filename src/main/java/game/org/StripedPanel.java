/*
 * Draws lineCount one-pixel lines in ListRow.backColor with a gap row between each pair, across
 * seven tenths of cardSpacingY.
 */
package game.org;

import app.text.BitmapFont;
import app.text.ListRow;
import app.text.Sprite;
import game.GameSettings;

public final class StripedPanel extends Sprite
{
	private int lineCount;

	public StripedPanel(int lineCount)
	{
		this.lineCount = lineCount;
		width = (GameSettings.cardSpacingY * 7) / 10;
		height = lineCount * 2 - 1;
	}

	public final void paint()
	{
		if (width == 0)
			return;

		applyAnchor();
		BitmapFont.graphics.setColor(ListRow.backColor);

		// Centers the stripes vertically: lineCount 3 with height 9 gives offset 2, so lines land
		// at 2, 4 and 6.
		int offsetY = (height - (lineCount * 2 - 1)) >> 1;
		for (int y = 0; y < lineCount; y++)
		{
			BitmapFont.graphics.drawLine(0, offsetY + y * 2, width - 1, offsetY + y * 2);
		}
	}
}
