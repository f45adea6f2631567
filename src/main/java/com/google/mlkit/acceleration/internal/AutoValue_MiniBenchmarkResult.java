/*
 * Immutable value holding one benchmark result: whether it was logged, its stability status,
 * correctness score and latency. Equality and hashing are value-based over these four fields.
 * equals accepts any MiniBenchmarkResult and compares through its getters, so an instance of
 * another subclass with the same four values compares equal.
 */
package com.google.mlkit.acceleration.internal;

import com.google.android.gms.common.annotation.KeepForSdk;

final class AutoValue_MiniBenchmarkResult extends MiniBenchmarkResult {

  public final boolean logged;
  public final int stabilityStatus;
  public final float correctnessScore;
  public final int runLatencyMs;

  // The last argument is an unused marker.
  public AutoValue_MiniBenchmarkResult(
      boolean logged, int stabilityStatus, float correctnessScore, int runLatencyMs, zzc marker) {
    this.logged = logged;
    this.stabilityStatus = stabilityStatus;
    this.correctnessScore = correctnessScore;
    this.runLatencyMs = runLatencyMs;
  }

  @KeepForSdk
  @Override
  public float getCorrectnessScore() {
    return correctnessScore;
  }

  @KeepForSdk
  @Override
  public int getRunLatencyMs() {
    return runLatencyMs;
  }

  @KeepForSdk
  @Override
  public int getStabilityStatus() {
    return stabilityStatus;
  }

  @Override
  public final boolean isLogged() {
    return logged;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof MiniBenchmarkResult) {
      MiniBenchmarkResult that = (MiniBenchmarkResult) obj;
      // Floats are compared by bit pattern, so NaN equals NaN and 0.0f differs from -0.0f, which
      // keeps equals consistent with hashCode.
      return this.logged == that.isLogged()
          && this.stabilityStatus == that.getStabilityStatus()
          && Float.floatToIntBits(this.correctnessScore)
              == Float.floatToIntBits(that.getCorrectnessScore())
          && this.runLatencyMs == that.getRunLatencyMs();
    }
    return false;
  }

  @Override
  public final int hashCode() {
    int h = 1;
    h *= 1000003;
    // Each field is folded in by multiplying by 1000003 and then XOR-ing. The boolean maps to 1231
    // or 1237, as Boolean.hashCode does, and int overflow simply wraps.
    h ^= logged ? 1231 : 1237;
    h *= 1000003;
    h ^= stabilityStatus;
    h *= 1000003;
    h ^= Float.floatToIntBits(correctnessScore);
    h *= 1000003;
    h ^= runLatencyMs;
    return h;
  }

  @Override
  public final String toString() {
    return "MiniBenchmarkResult{"
        + "logged=" + logged
        + ", stabilityStatus=" + stabilityStatus
        + ", correctnessScore=" + correctnessScore
        + ", runLatencyMs=" + runLatencyMs
        + "}";
  }
}
