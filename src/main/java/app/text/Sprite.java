/*
 * Base for drawable UI elements: public state flags, neighbour indices for navigation, and a size
 * with an anchor bit mask. The offset methods turn the anchor into the shift that places the
 * top-left corner, and applyAnchor applies both shifts to the shared BitmapFont.graphics.
 */
package app.text;

import app.command.Command2;

public abstract class Sprite {
  public Command2 command = null;

  public boolean selected = false;
  public boolean hasBorder = false;
  public boolean visible = false;
  public boolean interactive = false;
  public boolean pressed = false;

  public boolean active = false;
  public boolean ready = false;

  public int textIndex = -1;

  public byte leftIndex = -1;
  public byte rightIndex = 1;
  public byte upIndex = -1;
  public byte downIndex = 1;

  public int width = 0;
  public int height = 0;
  /**
   * The default 20 sets none of the tested bits, so both offsets are 0.
   */
  public int anchor = 20;

  public abstract void paint();

  public final int anchorOffsetY() {
    int yOffset = 0;
    if ((anchor & 0x2) == 2) yOffset -= height >> 1;
    else if ((anchor & 0x20) == 32) {
      yOffset -= height;
    }
    return yOffset;
  }

  public final int anchorOffsetX() {
    int xOffset = 0;
    // e.g. width 61 with bit 1 set gives an offset of −30.
    if ((anchor & 0x1) == 1) xOffset -= width >> 1;
    else if ((anchor & 0x8) == 8) {
      xOffset -= width;
    }
    return xOffset;
  }

  public final void applyAnchor() {
    int xOffset = 0;
    int yOffset = 0;
    if ((anchor & 0x1) == 1) xOffset -= width >> 1;
    else if ((anchor & 0x8) == 8) xOffset -= width;
    if ((anchor & 0x2) == 2) yOffset -= height >> 1;
    else if ((anchor & 0x20) == 32) {
      yOffset -= height;
    }
    BitmapFont.graphics.translate(xOffset, yOffset);
  }
}
