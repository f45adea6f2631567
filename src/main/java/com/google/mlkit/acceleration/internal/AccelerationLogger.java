package com.google.mlkit.acceleration.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Interface to log mlkit acceleration stats.
 */
@KeepForSdk
public interface AccelerationLogger<OptionsT extends AcceleratableDetectorOptions<OptionsT>> {

  /** Logs an acceleration infra exception. */
  @KeepForSdk
  void logInfraException(@NonNull AccelerationInfraException exception);

  /**
   * Logs a mini benchmark result.
   *
   * @param detectorOptions the current detector configuration.
   * @param miniBenchmarkResult result from miniBenchmark.
   */
  @KeepForSdk
  void logBenchmarkResult(
      @NonNull OptionsT detectorOptions, @NonNull MiniBenchmarkResult miniBenchmarkResult);

  /**
   * Log acceleration model failure event.
   *
   * @param detectorOptions the current detector configuration.
   * @param throwable the failure cause, if any.
   */
  @KeepForSdk
  void logFailure(@NonNull OptionsT detectorOptions, @Nullable Throwable throwable);
}
