package app.session;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The sound player: plays the WAV resources of a list (e.g. GameState2.resourceNames) in order,
 * over and over, until it is stopped. A player is opened for each sound as it comes up and closed
 * when it ends. A sound that cannot be opened or played is skipped; failures never reach the
 * caller.
 */
public class NetworkSession implements PlayerListener {
  /** Content type of the sound resources. */
  private static final String CONTENT_TYPE = "audio/x-wav";

  private String[] paths;
  /** Set by load/play, cleared by stop/release and when a player reports an error. */
  private boolean playing;
  /** The player of the sound being played, or null. */
  private Player player;
  private int index = -1;

  /** Takes the list of sound resources and starts playing it. */
  public synchronized void load(String[] paths) {
    play(paths);
  }

  /** Plays the sounds of paths in order, starting with the first. */
  public synchronized void play(String[] paths) {
    stop();
    this.paths = paths;
    playing = true;
    playFrom(0);
  }

  /**
   * True while playback is on. Kept here rather than read from Player.getState, which
   * MicroEmulator always reports as 0.
   */
  public synchronized boolean isPlaying() {
    return playing;
  }

  public synchronized void stop() {
    Player stopped = player;
    // Cleared first, so the events of the stopped player do not start the next sound.
    playing = false;
    player = null;
    index = -1;
    if (stopped != null) {
      try {
        stopped.stop();
      } catch (Exception e) {
      }
      stopped.close();
    }
  }

  /** Stops playback and forgets the list. */
  public synchronized void release() {
    stop();
    paths = null;
  }

  /** Moves on to the next sound when the current one ends; an error stops playback. */
  public synchronized void playerUpdate(Player p, String event, Object data) {
    if (p == player) {
      if (END_OF_MEDIA.equals(event)) {
        player = null;
        p.close();
        playFrom(index + 1);
      } else if (ERROR.equals(event)) {
        stop();
      }
    }
  }

  /** Starts the first sound from position first on (wrapping round) that opens and starts. */
  private void playFrom(int first) {
    for (int n = 0; paths != null && n < paths.length; n++) {
      int i = (first + n) % paths.length;
      Player p = null;
      try {
        p = Manager.createPlayer(getClass().getResourceAsStream(paths[i]), CONTENT_TYPE);
        p.addPlayerListener(this);
        p.realize();
        p.prefetch();
        player = p;
        index = i;
        p.start();
        return;
      } catch (Exception e) {
        player = null;
        if (p != null) {
          p.close();
        }
      }
    }
    index = -1;
  }
}
