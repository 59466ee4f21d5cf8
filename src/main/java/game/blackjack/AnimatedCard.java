/*
 * Draws one blackjack card that moves across the table and flips between its back and its face.
 * paint runs a small state machine. In state 0 the card moves showing its back until 70 percent of
 * the animation, then plays the flip frames one per 75 ms tick and enters state 1. In state 1 the
 * face is drawn from bitmap-font glyphs. A state above 1, set from outside, plays the flip frames
 * backwards and then shows the back again. The ticker, frame and state fields carry this progress
 * between paint calls.
 */
package game.blackjack;

import app.session.Ticker;
import app.text.Animator;
import app.text.BitmapFont;

import game.GameSettings;
import game.org.GameState2;

public final class AnimatedCard extends Animator {
   public String text;
   private int leftOffsetA;
   private int topOffset;
   private int leftOffsetB;
   private int bottomOffset;
   private int iconOffsetX;
   private int iconOffsetY;
   private int valueOffsetX;
   private int valueOffsetY;
   int slot;
   private Ticker ticker;
   public int state;
   public int value;
   int frame;

   public AnimatedCard(int slot, int row, int value) {
      // Row 1 adds 15 per table row to the third entry of the first array, and slot 2 adds 7 more:
      // row 2 in slot 2 gives baseX + 37.
      super(new int[][]{{BitmapFont.fontIndex, 230, BlackjackTable.baseX + row * 15 + (slot == 2 ? 7 : 0)}, {15, BlackjackTable.baseOffsets[slot] + (slot == 1 ? GameSettings.selectedIndex : 0), BlackjackTable.baseOffsets[slot] + (slot == 1 ? GameSettings.selectedIndex : 0)}}, 600);
      this.text = "";
      this.leftOffsetA = BitmapFont.glyphWidth(0, 18) >> 1;
      this.topOffset = BitmapFont.fontImages[18].getHeight() >> 1;
      this.leftOffsetB = BitmapFont.glyphWidth(0, 18) >> 1;
      this.bottomOffset = BitmapFont.fontImages[22].getHeight() + this.topOffset;
      this.iconOffsetX = BitmapFont.glyphWidth(0, 20) >> 1;
      this.iconOffsetY = this.topOffset;
      this.valueOffsetX = (GameState2.cardWidth >> 1) - (BitmapFont.glyphWidth(0, 19) >> 1);
      // Half the card height, plus a quarter of the glyph-19 height, plus half of topOffset.
      this.valueOffsetY = (GameState2.cardHeight >> 1) + (BitmapFont.fontImages[19].getHeight() >> 1 >> 1) + (this.topOffset >> 1);
      this.slot = 0;
      this.value = value;
      this.slot = slot;
      this.state = 0;
      this.ticker = new Ticker(1);
      this.frame = 0;
      this.ticker.setInterval(0, 75L);
   }

   public final void paint() {
      int drawX;
      int drawY;
      if (this.state == 0) {
         this.step();
         drawX = this.coordinate(0);
         drawY = this.coordinate(1);
         if (this.getPercent() < 70) {
            // Anchor 20 is Graphics.TOP | LEFT, so drawX, drawY is the card's top-left corner.
            BitmapFont.graphics.drawImage(GameState2.cardBackImage, drawX, drawY, 20);
            return;
         }

         if (this.frame < GameState2.flipFrames.length) {
            BitmapFont.graphics.drawImage(GameState2.flipFrames[this.frame], drawX, drawY, 20);
            if (this.ticker.isDue(0)) {
               ++this.frame;
            }

            return;
         }

         // There is no return here, so the same paint call falls into the face branch below.
         this.state = 1;
      }

      if (this.state > 1) {
         drawX = this.coordinate(0);
         drawY = this.coordinate(1);
         if (this.ticker.isDue(0)) {
            // frame counts back from where the forward flip stopped; once it goes below zero, the
            // back is drawn and movement continues.
            --this.frame;
         }

         if (this.frame > -1) {
            BitmapFont.graphics.drawImage(GameState2.flipFrames[this.frame], drawX, drawY, 20);
            return;
         }

         BitmapFont.graphics.drawImage(GameState2.cardBackImage, drawX, drawY, 20);
         this.step();
      } else {
         this.step();
         drawX = this.coordinate(0);
         drawY = this.coordinate(1);
         // value encodes suit (value / 13) and rank; the first two suits use glyph set 22
         int cardType = this.value / 26 == 0 ? 22 : 21;
         // Example: value 0 gives rank 11, suit 0 and glyph set 22; value 28 gives rank 0, suit 2
         // and set 21.
         int cardRank = (this.value + 11) % 13;
         int cardSuit = this.value / 13;
         BitmapFont.graphics.drawImage(GameState2.cardFaceBackground, drawX, drawY, 20);
         BitmapFont.drawChar(18, cardSuit, drawX + this.leftOffsetB, drawY + this.bottomOffset, 20);
         BitmapFont.drawChar(cardType, cardRank, drawX + this.leftOffsetA, drawY + this.topOffset, 20);
         // Ranks 9 to 11 also draw an extra glyph from set 20, indexed 0, 1 and 2 in that order.
         if (cardRank >= 9 && cardRank <= 11) {
            BitmapFont.drawChar(20, (cardRank - 9) % 3, drawX + this.iconOffsetX, drawY + this.iconOffsetY, 20);
         }

         BitmapFont.drawChar(19, cardSuit, drawX + this.valueOffsetX, drawY + this.valueOffsetY, 34);
      }
   }
}
