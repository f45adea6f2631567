package com.google.mlkit.acceleration.internal;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

import java.util.List;

/** Benchmark config for loading and extraction. */
@KeepForSdk
public interface MiniBenchmarkConfig<
    OptionsT extends AcceleratableDetectorOptions<OptionsT>, InputT, ResultT> {

  /** Whether miniBenchmark is enabled for this pipeline. */
  @KeepForSdk
  boolean isEnabled();

  /** Async load infra components. */
  @KeepForSdk
  @NonNull
  Task<Void> initialize();

  /** Async prepare model for this option. */
  @KeepForSdk
  @NonNull
  Task<Void> prepareFor(@NonNull OptionsT options);

  /** Prepare model for runner to execute. */
  @KeepForSdk
  @NonNull
  Task<Void> downloadModel(@NonNull OptionsT options);

  /** Run benchmark for an input. */
  @KeepForSdk
  @NonNull
  Task<ResultT> runBenchmark(@NonNull InputT input);

  /** Get the class type of benchmark worker. */
  @KeepForSdk
  @NonNull
  Class<? extends MiniBenchmarkWorker<OptionsT, InputT, ResultT>> getWorkerClass();

  /** Compute the correctness score for two results. */
  @KeepForSdk
  float computeScore(@NonNull InputT input, @NonNull ResultT goldResult, @NonNull ResultT result);

  /** Minimum correctness score. */
  @KeepForSdk
  float getMinScore();

  /** Retrieves default options for test cases. */
  @KeepForSdk
  @NonNull
  OptionsT getDefaultOptions();

  /** Retrieves test cases with its expected results. */
  @KeepForSdk
  @NonNull
  List<Pair<InputT, ResultT>> getTestCases(@NonNull OptionsT options);

  /** Gets the warmup count for accelerated runner. */
  @KeepForSdk
  int getWarmupCount();

  /** Gets the total iteration count. */
  @KeepForSdk
  int getIterationCount();

  /** Gets the repeat count of each benchmark run. */
  @KeepForSdk
  int getRepeatCount();
}
