/**
 * A value that tweens.
 */
public final class Tween {

  /**
   * These select the formula value() uses. Any other kind falls through to the linear one.
   */
  private static final int LINEAR = 0;
  private static final int EASE_IN_OUT = 1;
  private static final int ACCELERATE = 2;

  private int kind;
  private int start;
  private int end;
  private int duration;
  /**
   * Set by start. Until then it is zero, so isFinished is true and value returns end, or for
   * ACCELERATE the final resting position.
   */
  private long startTime;
  private float velocity;
  private float deceleration;

  private Tween(int start, int end, int duration) {
    this.start = start;
    this.end = end;
    this.duration = duration;
  }

  /**
   * The duration is the time in which deceleration brings |velocity| to zero, with elapsed time
   * measured in milliseconds. For example, velocity 2 and deceleration 0.01 give 200 ms.
   */
  private Tween(int start, float velocity, float deceleration) {
    this.start = start;
    this.velocity = velocity;
    this.deceleration = deceleration;
    this.duration = (int) (Math.abs(velocity) / deceleration);
  }

  public static Tween createLinear(int start, int end, int duration) {
    Tween t = new Tween(start, end, duration);
    t.kind = LINEAR;
    return t;
  }

  public static Tween createEaseInOut(int start, int end, int duration) {
    Tween t = new Tween(start, end, duration);
    t.kind = EASE_IN_OUT;
    return t;
  }

  public static Tween createAccelerate(int start, float velocity,
      float deceleration) {
    Tween t = new Tween(start, velocity, deceleration);
    t.kind = ACCELERATE;
    return t;
  }

  public final void start() {
    startTime = System.currentTimeMillis();
  }

  public final boolean isFinished() {
    return System.currentTimeMillis() > startTime + duration;
  }

  /**
   * Accelerates over the first half and decelerates over the second. mult = range / half² makes
   * the two parabolas meet at range/2 when t = half and reach range at t = d. For 0 to 100 over
   * 200 ms, t = 50 gives 12 and t = 150 gives 87. A falling tween mirrors this by measuring t2 = d
   * - t from end.
   */
  private int easeInOut() {
    if (isFinished()) {
      return end;
    }
    final float d = duration;
    final float t = Math.min(
        (int) (System.currentTimeMillis() - startTime), d);
    final float half = d / 2;
    final int range = Math.abs(end - start);
    final float mult = range / (half * half);
    int s;
    if (start < end) {
      if (t > half) {
        s = start + (int) (mult * (-half * half + 2 * half * t
            - t * t / 2));
      } else {
        s = start + (int) (mult * t * t / 2);
      }
    } else {
      final float t2 = d - t;
      if (t2 > half) {
        s = end + (int) (mult * (-half * half + 2 * half * t2
            - t2 * t2 / 2));
      } else {
        s = end + (int) (mult * t2 * t2 / 2);
      }
    }
    return s;
  }

  public final int value() {
    return (kind == EASE_IN_OUT
        ? easeInOut()
        : (kind == ACCELERATE
            ? accelerateValue()
            : linearValue()));
  }

  private int linearValue() {
    if (isFinished()) {
      return end;
    }
    final float t = duration;
    final float t2 = (int) (System.currentTimeMillis() - startTime);
    final int range = end - start;
    // Adds the elapsed fraction of range to start: 10 to 110 over 400 ms gives 35 at 100 ms. The
    // clamp stops it passing end if the clock moved past duration after the isFinished check.
    int result = (int) (start + (t2 / t) * range);
    if (end < start) {
      result = Math.max(end, result);
    } else {
      result = Math.min(end, result);
    }
    return result;
  }

  private int accelerateValue() {
    // Elapsed time is capped at duration, where speed reaches zero, so the value rests at |v|·d −
    // a·d²/2 from start; with velocity 2 and deceleration 0.01 that is 200. The sign of velocity
    // is applied after the magnitude is truncated.
    final int t = Math.min((int) (System.currentTimeMillis() - startTime),
        duration);
    int displacement = (int) (Math.abs(velocity) * t - deceleration
        * ((float) t * (float) t / 2f));
    if (velocity < 0f) {
      displacement *= -1;
    }
    return displacement + start;
  }
}
