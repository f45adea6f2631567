package com.google.mlkit.acceleration.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

/** Benchmark result recorded during benchmark run. */
@KeepForSdk
public abstract class MiniBenchmarkResult {

  /** Stability is unknown. */
  @KeepForSdk
  public static final int STABILITY_UNKNOWN = 0;

  /** Result is stable. */
  @KeepForSdk
  public static final int STABILITY_STABLE = 1;

  /** Result is unstable. */
  @KeepForSdk
  public static final int STABILITY_UNSTABLE = 2;

  /** Whether the result has been logged. */
  public abstract boolean isLogged();

  /** Does the run config seems to be stable for multiple benchmark runs. */
  @KeepForSdk
  public abstract int getStabilityStatus();

  /** The average correctness score according to benchmark runs. */
  @KeepForSdk
  public abstract float getCorrectnessScore();

  /** The inference latency for a run, in milliseconds. */
  @KeepForSdk
  public abstract int getRunLatencyMs();
}
