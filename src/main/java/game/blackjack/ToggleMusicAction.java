/*
 * Stops the music if it is playing, otherwise plays the resource names, and sets the sound row's
 * side text to match the new state.
 */
package game.blackjack;

import app.command.Command2;

import game.org.GameState2;

final class ToggleMusicAction implements Command2 {
   public final void execute() {
      if (GameState2.musicPlayer.isPlaying()) {
         GameState2.musicPlayer.stop();
         BlackjackGame.soundToggle.sideText = "0FF";
      } else {
         GameState2.musicPlayer.play(GameState2.resourceNames);
         BlackjackGame.soundToggle.sideText = "0N";
      }

   }
}
