package app.text;

public final class AnchoredSprite extends Sprite
{

    public AnchoredSprite(Sprite sprite, int x, int y)
    {
        color = -1;
        owner = sprite;
        posX = x;
        posY = y;
        width = 0;
        height = 0;
    }

    public final void setColor(int i)
    {
        color = i;
    }

    public final void draw()
    {
        if(owner == null)
            return;
        int txoffset = GameScreen.graphics.getTranslateX();
        int tyoffset = GameScreen.graphics.getTranslateY();
        GameScreen.graphics.translate(-txoffset, -tyoffset);
        int cx = GameScreen.graphics.getClipX();
        int cy = GameScreen.graphics.getClipY();
        int cw = GameScreen.graphics.getClipWidth();
        int ch = GameScreen.graphics.getClipHeight();
        GameScreen.graphics.setClip(0, 0, GameScreen.width, GameScreen.height);
        if(color != -1)
        {
            // Shift the background box by the owner's anchor flags
            int x = posX;
            int y = posY;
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
            GameScreen.graphics.setColor(color);
            GameScreen.graphics.fillRect(x - 1, y - 4, owner.width + 2, owner.height + 17);
        }
        GameScreen.graphics.translate(posX, posY);
        owner.draw();
        GameScreen.graphics.translate(-GameScreen.graphics.getTranslateX(), -GameScreen.graphics.getTranslateY());
        GameScreen.graphics.setClip(cx, cy, cw, ch);
        GameScreen.graphics.translate(txoffset, tyoffset);
    }

    private Sprite owner;
    private int posX;
    private int posY;
    private int color;
}
