/*
 * Picks the detector options to use by passing the caller's options through an allowlist stage and
 * then a benchmark ranking stage, and taking the first entry of the resulting plan. Both stages
 * are built once in the constructor from the same context, pipeline id and logger. When the plan
 * is empty, the caller's options come back under the default config name with acceleration
 * disabled.
 */
package com.google.mlkit.acceleration.internal;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.List;

/**
 * Acceleration manager selects the best configuration based on allowlist and benchmark ranking.
 */
@KeepForSdk
public abstract class AccelerationManager<OptionsT extends AcceleratableDetectorOptions<OptionsT>,
    InputT, ResultT> {
  public final zza allowlistFilter;
  public final zzl benchmarkRanker;

  @KeepForSdk
  public AccelerationManager(
      @NonNull Context context,
      @NonNull PipelineId pipelineId,
      @NonNull AllowlistConfig<OptionsT> allowlistConfig,
      @NonNull MiniBenchmarkConfig<OptionsT, InputT, ResultT> miniBenchmarkConfig,
      @NonNull AccelerationLogger<OptionsT> logger) {
    this.allowlistFilter = new zza(context, pipelineId, allowlistConfig, logger);
    this.benchmarkRanker =
        new zzl(context, pipelineId, miniBenchmarkConfig, logger);
  }

  /**
   * Gets best configured options after applying the allowlist filter and benchmark ranking, or the
   * default config if none is left.
   */
  @WorkerThread
  @KeepForSdk
  @NonNull
  public OptionsT getBestConfiguredOptions(@NonNull OptionsT originOptions) {
    // The allowlist stage's output is the ranking stage's input, and the order of the returned
    // list decides which entry is chosen.
    List<RunConfig<OptionsT>> executionPlan =
        benchmarkRanker.a(allowlistFilter.a(originOptions));
    if (executionPlan.isEmpty()) {
      if (Log.isLoggable("AccelerationManager", Log.DEBUG)) {
        Log.d("AccelerationManager", "getBestConfiguredOptions: fall back to default config");
      }
      // This is the same name that RunConfig.isDefaultConfig checks for, so a caller can tell this
      // fallback apart from a benchmarked choice.
      return originOptions.withConfigName("default_config", /* isEnabled= */ false);
    }

    if (Log.isLoggable("AccelerationManager", Log.DEBUG)) {
      Log.d("AccelerationManager", "getBestConfiguredOptions: " + executionPlan.get(0).getConfigName());
    }
    // Index 0 wins. getConfiguredOptions applies that entry's config name with the enabled flag
    // set to false.
    return executionPlan.get(0).getConfiguredOptions();
  }
}
