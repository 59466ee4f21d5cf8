/*
 * Holds shared layout numbers and a 32-entry colour table; applySettings writes fixed sizes and
 * two loaded images into static fields of the font, list, form and deposit classes, where other
 * code reads them.
 */
package game;

import app.text.BitmapFont;
import app.text.Form2;
import app.text.ListRow;
import app.text.MainCanvas;

import game.org.DepositScreens;
import game.org.GameState2;

public final class GameSettings {
    public static int cardSpacingX = 80;
    public static int cardSpacingY = 200;
    /**
     * Added to the animation offset of slot-1 cards in AnimatedCard.
     */
    public static int selectedIndex = 0;
    public static int phase = 0;
    public static final int[] lookupLevels = {5, 10, 99, 21};
    public static final int[] colorPalette = {3024947, 11704156, 14664052, 14665603, 14732690, 15194794, 15393208, 14930851, 14401917, 13807714, 12884295, 12092454, 11630095, 11696145, 12157984, 12355880, 12554032, 12752183, 12818500, 12820306, 13609557, 13544024, 12820306, 12096331, 11569734, 10911808, 10449978, 10053171, 9264686, 8279336, 6767141, 4468778};

    public static final void applySettings() {
        // AnimatedCard reads this as the first value of its animation table, and ExitGameAction
        // halves it to position a message item, so changing it moves both.
        BitmapFont.fontIndex = 240;
        BitmapFont.defaultSpacing = 320;
        ListRow.defaultHeight = 23;
        GameState2.chipScale = 10;
        GameState2.noSelection = 1;
        GameState2.legendDot = MainCanvas.loadImage("/l_g_dot.r");
        GameState2.chipImage = MainCanvas.loadImage("/l_bg.r");
        // Only entry 2 of rowHeights and entry 3 of defaultHeights change; the other entries keep
        // their values.
        DepositScreens.rowHeights[2] = 2;
        Form2.defaultHeights[3] = 195;
        Form2.formWidth = 219;
        Form2.formHeight = 40;
    }
}
