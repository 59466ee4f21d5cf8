/*
 * Paints another sprite at a fixed screen position, optionally over a filled background box that
 * is shifted to match the wrapped sprite's anchor flags. paint() saves the current graphics
 * translation and clip, works in absolute coordinates, sets a clip from BitmapFont's fontIndex and
 * defaultSpacing fields, then translates to posX/posY so the wrapped sprite draws relative to that
 * point. Afterwards it puts the saved clip and translation back.
 */
package app.text;

public final class AnchoredSprite extends Sprite
{

    public AnchoredSprite(Sprite sprite, int x, int y)
    {
        // A color of -1 means no background box is drawn.
        color = -1;
        owner = sprite;
        posX = x;
        posY = y;
        width = 0;
        height = 0;
    }

    public final void setColor(int i)
    {
        // Any value other than -1 turns the background box on, and -1 turns it off again.
        color = i;
    }

    public final void paint()
    {
        // Without a wrapped sprite nothing is drawn and the graphics state is left alone.
        if(owner == null)
            return;
        int txoffset = BitmapFont.graphics.getTranslateX();
        int tyoffset = BitmapFont.graphics.getTranslateY();
        // Undoing the current offset puts the origin at 0,0, so posX, posY and the clip below are
        // absolute screen coordinates.
        BitmapFont.graphics.translate(-txoffset, -tyoffset);
        int cx = BitmapFont.graphics.getClipX();
        int cy = BitmapFont.graphics.getClipY();
        int cw = BitmapFont.graphics.getClipWidth();
        int ch = BitmapFont.graphics.getClipHeight();
        BitmapFont.graphics.setClip(0, 0, BitmapFont.fontIndex, BitmapFont.defaultSpacing);
        if(color != -1)
        {
            // Shift the background box by the owner's anchor flags
            int x = posX;
            int y = posY;
            // Example: owner width 40 with flag 1 moves the box to posX-20, and with flag 8 to
            // posX-40. Flag 1 is tested first, so it wins if both are set.
            if((owner.anchor & 1) == 1)
                x -= owner.width >> 1;
            else
            if((owner.anchor & 8) == 8)
                x -= owner.width;
            if((owner.anchor & 2) == 2)
                y -= owner.height >> 1;
            else
            if((owner.anchor & 0x20) == 32)
                y -= owner.height;
            BitmapFont.graphics.setColor(color);
            // The box is 1 pixel wider on each side and starts 4 pixels above the anchored top,
            // extending 13 pixels below the sprite's bottom.
            BitmapFont.graphics.fillRect(x - 1, y - 4, owner.width + 2, owner.height + 17);
        }
        BitmapFont.graphics.translate(posX, posY);
        owner.paint();
        // Resetting to zero, whatever translation owner.paint() left behind, lets the final
        // translate restore exactly the saved offset.
        BitmapFont.graphics.translate(-BitmapFont.graphics.getTranslateX(), -BitmapFont.graphics.getTranslateY());
        BitmapFont.graphics.setClip(cx, cy, cw, ch);
        BitmapFont.graphics.translate(txoffset, tyoffset);
    }

    private Sprite owner;
    private int posX;
    private int posY;
    private int color;
}
