/*
 * A sprite that shows wrapped text, one glyph or strip of font slot 14, or a plain image, drawn
 * through BitmapFont's shared Graphics. layout, setFrame and the image constructor each clear the
 * other modes' fields and set the inherited width and height. paint then draws whichever mode is
 * set, at 0,0 with the inherited anchor.
 */
package app.text;

import javax.microedition.lcdui.Image;

public final class TextSprite extends Sprite {
    private String[] lines = null;
    private int fontId;
    private Image image = null;
    private int lineSpacing = 0;
    private int frame;

    public TextSprite(String text, int maxWidth, int fontId) {
        this.layout(fontId, text, maxWidth);
    }

    public TextSprite(String text, int maxWidth, int fontId, int lineSpacing) {
        this.lineSpacing = lineSpacing;
        this.layout(fontId, text, maxWidth);
    }

    public TextSprite(int frame) {
        this.setFrame(frame);
    }

    public TextSprite(Image image) {
        this.image = image;
        this.lines = null;
        this.frame = -1;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    /**
     * Width is the widest wrapped line, or maxWidth when wrapText returns null.
     */
    public final void layout(int fontId, String text, int maxWidth) {
        this.fontId = fontId;
        this.lines = BitmapFont.wrapText(fontId, text, maxWidth);
        this.frame = -1;
        this.image = null;
        int lineCount = 1;
        if(this.lines != null) {
            lineCount = this.lines.length;
            this.width = 0;

            for(int n = 0; n < this.lines.length; ++n) {
                int lineWidth;
                if((lineWidth = BitmapFont.stringWidth(this.lines[n], fontId)) > this.width) {
                    this.width = lineWidth;
                }
            }
        } else {
            this.width = maxWidth;
        }

        // Counts the full image height per line, not fontHeight, plus spacing between lines: three
        // lines of a 12-high image with spacing 2 give 40.
        this.height = lineCount * BitmapFont.fontImages[fontId].getHeight() + (lineCount - 1) * this.lineSpacing;
    }

    public final void setFrame(int frame) {
        this.fontId = 14;
        this.frame = frame;
        this.lines = null;
        this.image = null;
        // Values of 1000 and above select a whole image row instead of a single glyph.
        if(frame < 1000) {
            this.width = BitmapFont.glyphWidth(frame, 14);
            this.height = BitmapFont.fontImages[14].getHeight();
        } else {
            this.width = BitmapFont.fontImages[14].getWidth();
            // Matches the strip height drawFrame uses when the slot's rowCount is 0 or 1.
            this.height = BitmapFont.fontImages[14].getHeight() / BitmapFont.fontChars[14].length();
        }
    }

    public final void paint() {
        if(this.lines != null) {
            BitmapFont.drawLinesSpaced(this.fontId, this.lines, 0, 0, this.lineSpacing, this.anchor);
        }

        // Frames of 1000 and up become strip numbers for drawFrame by subtracting 1000.
        if(this.frame > 999) {
            BitmapFont.drawFrame(this.fontId, this.frame - 1000, 0, 0, this.anchor);
        } else if(this.frame > -1) {
            BitmapFont.drawChar(this.fontId, this.frame, 0, 0, this.anchor);
        }

        if(this.image != null) {
            BitmapFont.graphics.drawImage(this.image, 0, 0, this.anchor);
        }

    }
}
