package app.hooks;

public final class NoOp {
  /**
   * Empty body; calling it has no effect.
   */
  public static void run() {
    // Do nothing.
  }
}
