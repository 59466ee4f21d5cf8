package app.session;

/**
 * Per-slot timers: each slot is due once its interval has passed since it was last found due.
 */
public class Ticker {
  private long[] intervals;
  private long[] last;

  public Ticker(int slots) {
    intervals = new long[slots];
    last = new long[slots];
  }

  public void setInterval(int slot, long ms) {
    intervals[slot] = ms;
  }

  public boolean isDue(int slot) {
    long now = System.currentTimeMillis();
    if (now - last[slot] < intervals[slot]) return false;
    last[slot] = now;
    return true;
  }
}
