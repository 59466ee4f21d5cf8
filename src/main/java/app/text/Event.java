/*
 * A labelled button sprite whose background is one frame of an image strip and whose label comes
 * from the shared labels array. The frame width is the strip width divided by its character count.
 * paint picks the frame and font from the visible, active and selected flags, and per-button font
 * overrides can replace the shared fonts.
 */
package app.text;

import app.command.Command2;

public final class Event extends Sprite {
  private int imageIndex;
  public static int defaultImage;
  public static int subtitleFont;
  public static int titleFont;
  public static int valueFont;
  private int activeOverride = -1;
  private int normalOverride = -1;
  private int disabledOverride = -1;
  public static String[] labels;
  /**
   * Vertical offset of the label, shared by every button; the pressed frame adds one more pixel.
   */
  private static int labelOffset = 1;

  static {
    int[] imageOffsets = { 0, 2, 3, 4 };
  }

  private Event(int labelIndex, int image) {
    this.imageIndex = image;
    this.textIndex = labelIndex;
    setup();
  }

  public Event(int labelIndex) {
    this(labelIndex, defaultImage);
  }

  /**
   * Only this constructor makes the button visible and attaches a command.
   */
  public Event(int labelIndex, Command2 listener) {
    this(labelIndex, defaultImage);
    this.visible = true;
    this.command = listener;
  }

  private void setup() {
    this.width = (BitmapFont.fontImages[this.imageIndex].getWidth() / BitmapFont.fontChars[this.imageIndex].length());
    this.height = BitmapFont.fontImages[this.imageIndex].getHeight();
    // Anchor 3 sets bits 1 and 2, which centres the sprite on both axes in Sprite's offset
    // methods.
    this.anchor = 3;
  }

  public final void paint() {
    int imageOffset = 0;
    int font;

    int dx = 0;
    // Frames are 0 normal, 1 selected, 2 pressed, 3 disabled. Pressed also shifts the label by one
    // pixel. An override of -1 means the shared font is used.
    if (this.visible && this.active) {
      imageOffset = 2;
      font = this.activeOverride != -1 ? this.activeOverride : subtitleFont;
      dx++;
    } else if (this.visible && this.selected) {
      imageOffset = 1;
      font = this.activeOverride != -1 ? this.activeOverride : subtitleFont;
    } else if (this.visible) {
      imageOffset = 0;
      font = this.normalOverride != -1 ? this.normalOverride : titleFont;
    } else {
      imageOffset = 3;
      font = this.disabledOverride != -1 ? this.disabledOverride : valueFont;
    }

    BitmapFont.drawChar(this.imageIndex, imageOffset, 0, 0, 3);
    BitmapFont.drawString(font, labels[this.textIndex], dx, labelOffset + dx, 3);
  }
}
