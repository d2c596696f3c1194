package com.apptimize;

import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicLong;

public class ClockSync {
  private static final AtomicLong sharedBase = new AtomicLong(0);

  private long syncedMillis = 0;
  private long syncedElapsed = 0;

  public long getNow() {
    return getBase() + elapsedNow();
  }

  public long currentMillis() {
    if (syncedMillis != 0) {
      return syncedMillis++;
    } else {
      return System.currentTimeMillis();
    }
  }

  public long currentSeconds() {
    return currentMillis() / 1000;
  }

  public long elapsedNow() {
    if (syncedElapsed != 0) {
      return syncedElapsed++;
    } else {
      return SystemClock.elapsedRealtime();
    }
  }

  public long getElapsed() {
    return elapsedNow();
  }

  public long elapsedSince(long time) {
    return elapsedNow() - time;
  }

  /*
  Base time is the current time in milliseconds minus the elapsed time.
  There is only a single base time per application process. If two tasks race to set the value, only the first one
  succeeds.
   */
  public long getBase() {
    long base = sharedBase.get();
    if (base == 0) {
      long value = currentMillis() - elapsedNow();
      sharedBase.compareAndSet(0, value);
      base = sharedBase.get();
    }
    return base;
  }

  // Converts a wall-clock time to elapsed time, capped at the current elapsed time.
  public long clampSince(long lastTime) {
    return Math.min(lastTime - getBase(), getElapsed());
  }

  // One hour before the base time.
  public long getLowerBound() {
    return getBase() - 3600000;
  }

  /*
  Takes a clock time and an elapsed time and maps their difference onto the current base time,
  allowing an error window of at most 10 minutes. Returns the lower bound when they are inconsistent.
   */
  public long resolveTime(long clock, long elapsed) {
    long old = getBase();
    long now = getNow() - old;
    long error = Math.min(clock - elapsed, 10 * 60000);

    if ((clock - elapsed) > now ||
        elapsed < (old - error) ||
        elapsed > (old + error)) {
      return getLowerBound();
    }

    return old + (clock - elapsed);
  }
}
