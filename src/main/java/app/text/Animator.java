/*
 * Moves a set of integer channels along Bezier curves driven by wall-clock time. Each row of
 * frames holds one channel's control values. After play, every step call adds the milliseconds
 * since the previous call to progress and clamps it into 0..target as position. It then
 * re-evaluates each channel, and coordinate reads the results back.
 */
package app.text;

public class Animator {
  private int[][] frames;
  private int target;
  private int position;
  private int direction = 0;
  private boolean finished;
  private int[] currentValues;
  private int progress;
  private long lastTime;
  private int delay;
  /**
   * Binomial rows indexed by the control-value count minus one, shared by all instances, so a
   * channel may hold at most ten values.
   */
  private static int[][] coefficientCache = new int[10][];

  public Animator(int[][] frames, int target) {
    init(frames, null, target);
  }

  public final void init(int[][] frames, int[] values, int target) {
    this.position = 0;
    this.direction = 0;
    this.finished = false;
    this.progress = 0;
    this.lastTime = 0L;
    this.delay = 0;
    this.target = target;
    this.frames = frames;
    this.currentValues = new int[frames.length];

    for (int i = 0; i < this.currentValues.length; i++)
      this.currentValues[i] = frames[i][0];
  }

  public final void step() {
    if ((this.direction == 0) || (this.finished)) return;

    long currentTime = System.currentTimeMillis();
    long timeDelta = currentTime - this.lastTime;
    this.lastTime = currentTime;

    // lastTime is 0 after init, so the first step after play only primes it; any gap over a second
    // is likewise dropped instead of jumping ahead.
    if (timeDelta > 1000L) {
      return;
    }

    if (this.delay > 0) {
      this.delay = (int) (this.delay - timeDelta);
      // Time beyond the delay carries into progress: delay is negative here, so subtracting it
      // adds.
      if (this.delay < 0) {
        this.progress -= this.delay;
        this.delay = 0;
      }
    } else {
      this.progress = (int) (this.progress + this.direction * timeDelta);
    }

    // finished is set on the tick after the end is reached, so the end values have already been
    // computed by then.
    if (((this.position == this.target) && (this.direction == 1)) || ((this.position == 0) && (this.direction == -1)))
      this.finished = true;
    else {
      this.position = this.progress;
      if (this.position > this.target)
        this.position = this.target;
      else if (this.position < 0) this.position = 0;

      if (this.position > this.target)
        this.position = this.target;
      else if (this.position < 0) this.position = 0;

    }

    for (int i = 0; i < this.currentValues.length; i++)
      this.currentValues[i] = interpolate(this.frames[i], this.position, this.target);
  }

  public final int coordinate(int index) {
    return this.currentValues[index];
  }

  public final boolean isFinished() {
    return this.finished;
  }

  public final int getPercent() {
    return 100 * this.position / this.target;
  }

  public final void skipToEnd(int percent) {
    // e.g. 50 percent of target 800 gives position 400; progress is set to match, so stepping
    // resumes from 400.
    this.position = (percent * this.target / 100);
    for (int i = 0; i < this.currentValues.length; i++)
      this.currentValues[i] = interpolate(this.frames[i], this.position, this.target);
    this.progress = this.position;
  }

  public final void play() {
    if (this.direction == 1) {
      return;
    }
    // Resetting lastTime after a finish keeps the idle time out of the next tick.
    if (this.finished) this.lastTime = System.currentTimeMillis();
    this.finished = false;
    this.direction = 1;
  }

  /**
   * Bernstein form: the sum of C(n,k)·t^k·(total−t)^(n−k)·values[k] in longs, divided n times by
   * total, where n is length − 1. For {0,100,0} at t 500 of 1000 the middle term is 2·500·500·100
   * = 50,000,000, and dividing twice gives 50.
   */
  private static int interpolate(int[] values, long t, int total) {
    int length = values.length;
    if (coefficientCache[(length - 1)] == null) {

      int[] coefficients = new int[length];
      int fact = factorial(coefficients.length - 1);
      for (int i = 0; i < coefficients.length; i++) {
        coefficients[i] = (fact / (factorial(coefficients.length - i - 1) * factorial(i)));
      }
      int len = length;
      coefficientCache[(len - 1)] = coefficients;
    }
    int[] coefficients = coefficientCache[(length - 1)];

    long sum = 0L;

    long rest = total - t;
    for (int k = 0; k < values.length; k++) {
      long tPow = 1L;
      for (int i = 0; i < k; i++) {
        tPow *= t;
      }

      long restPow = 1L;
      for (int i = 0; i < values.length - k - 1; i++) {
        restPow *= rest;
      }

      sum += coefficients[k] * tPow * restPow * values[k];
    }

    for (int i = 0; i < values.length - 1; i++) {
      sum /= total;
    }

    return (int) sum;
  }

  private static int factorial(int n) {
    int prod = 1;
    for (int i = 2; i < n + 1; i++)
      prod *= i;
    return prod;
  }
}
