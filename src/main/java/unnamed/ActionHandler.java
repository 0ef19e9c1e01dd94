/*
 * Applies one of two callbacks chosen by the type byte, with target and extra cast to what that
 * callback needs. Type 0 takes a Boolean active flag and uses it to pause or resume two separate
 * elapsed-time counters: a ReadBudget timed by its own clock supplier, and a UsbVideoProbeDetector
 * timed by SystemClock.elapsedRealtime. Every other type treats the input as an Exception, adds a
 * failure note to a ProbeReport, and logs it. Both paths return MultiCallback.UNIT.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Collection;

public final class ActionHandler implements Transform {
  public final byte type;

  public final Object target;

  public final Object extra;

  public ActionHandler(Object target, Object extra, byte type) {
    this.type = type;
    this.target = target;
    this.extra = extra;
  }

  @Override
  public final Object apply(Object input) {
    switch (this.type) {
      case 0:
        {
          ReadBudget tracker = (ReadBudget) this.target;
          UsbVideoProbeDetector detector = (UsbVideoProbeDetector) this.extra;
          boolean active = (boolean) input;
          Supplier clock = tracker.clock;
          Number trackerStart = tracker.startMark;
          // A true flag records the start mark only if none is set, so repeated true calls keep
          // the first mark; false with no mark changes nothing.
          if (active) {
            if (trackerStart == null) {
              tracker.startMark = (Long) clock.get();
            }
          } else if (trackerStart != null) {
            long segment = tracker.total;
            // Adds the open segment to the running total, for example mark 1000, clock 1600 and
            // total 200 give 800, then clears the mark.
            tracker.total = ((Number) clock.get()).longValue() - trackerStart.longValue() + segment;
            tracker.startMark = null;
          }

          long now = SystemClock.elapsedRealtime();
          if (active) {
            // Unlike the tracker's start mark, this start time is overwritten on every true call.
            detector.apkCollectionStartMs = now;
          } else {
            long started = detector.apkCollectionStartMs;
            // A start time of 0 means no segment is open, so a false with no open segment leaves
            // deadlineMs unchanged; for example start 5000, now 5300 and deadline 2000 give 2300.
            if (started > 0L) {
              detector.deadlineMs = now - started + detector.deadlineMs;
              detector.apkCollectionStartMs = 0L;
            }
          }

          return MultiCallback.UNIT;
        }
      default:
        {
          ProbeReport report = (ProbeReport) this.target;
          String label = (String) this.extra;
          // input must be an Exception or this cast throws.
          Exception cause = (Exception) input;
          Collection notes = report.notes;
          String reason = cause.getMessage();
          // A null exception message falls back to the exception's simple class name.
          notes.add(label + " failed: " + (reason != null ? reason : cause.getClass().getSimpleName()) + ". Continuing with other detection methods.");
          ProbeLogger.write("PLAN", label.concat(" failed; continuing detection"), cause);
          return MultiCallback.UNIT;
        }
    }
  }
}
