/*
 * Draws a row of tiles starting at the sprite's left edge that gains one tile every 200 ms. Once
 * another tile would pass the sprite's width, the row restarts empty. Each tile is a copy of the
 * image or, with no image set, a filled square in color.
 */
package game.org;

import app.text.BitmapFont;
import app.text.Sprite;

import javax.microedition.lcdui.Image;

public final class ScrollingBackground extends Sprite {

    public int color;
    public int tileWidth;
    public int tileSpacing;
    private int frameDelayMs = 200;
    private long lastFrameMs = 0;
    public int tileCount = 0;
    private Image image = null;

    /**
     * The gap between tiles is set equal to the image width, so each step along the row is twice
     * the tile width.
     */
    public final void setImage(Image image) {
        this.image = image;
        if (image != null) {
            tileWidth = this.image.getWidth();
            tileSpacing = tileWidth;
        }
    }

    public final void paint() {
        applyAnchor();
        long now = System.currentTimeMillis();
        if (now > lastFrameMs + frameDelayMs) {
            tileCount++;
            lastFrameMs = now;
        }
        // Each tile takes tileWidth + tileSpacing. For example, width 100 with a step of 20 allows
        // five tiles, and the sixth resets the count to 0.
        if (tileCount * (tileWidth + tileSpacing) > width) {
            tileCount = 0;
        }
        if (image == null) {
            BitmapFont.graphics.setColor(color);
            for (int i = 0; i < tileCount; i++) {
                BitmapFont.graphics.fillRect(i * (tileWidth + tileSpacing), 0, tileWidth, tileWidth);
            }
        } else {
            for (int i = 0; i < tileCount; i++) {
                // Anchor 20 is Graphics.TOP | LEFT, so x marks each tile's left edge and y its
                // top.
                BitmapFont.graphics.drawImage(image, i * (tileWidth + tileSpacing), 0, 20);
            }
        }
        BitmapFont.ready = true;
    }
}
