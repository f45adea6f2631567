package com.google.mlkit.acceleration.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.mlkit_acceleration.zzt;
import com.google.android.gms.internal.mlkit_acceleration.zzu;

/**
 * A run config tuple of pipeline id, configuration options, configuration name, fallback flag and
 * mini benchmark result.
 */
@KeepForSdk
public class RunConfig<
    OptionsT extends AcceleratableDetectorOptions<OptionsT>> {

  /**
   * Kept as the raw interface type; getConfiguredOptions and toBuilder cast it back to OptionsT
   * unchecked, so it must hold an OptionsT.
   */
  public final AcceleratableDetectorOptions options;

  @Nullable public final MiniBenchmarkResult miniBenchmarkResult;

  public final String configName;

  public final boolean fallbackUsed;

  public final PipelineId pipelineId;

  // The second argument is an unused marker.
  public RunConfig(Builder<OptionsT> builder, zzv marker) {
    pipelineId = builder.pipelineId;
    options = builder.options;
    configName = builder.configName;
    fallbackUsed = builder.fallbackUsed;
    miniBenchmarkResult = builder.miniBenchmarkResult;
  }

  /** Retrieves the options without applying the current config name. */
  @NonNull
  public final AcceleratableDetectorOptions getOptions() {
    return options;
  }

  /** Retrieves the configured options. */
  @NonNull
  @SuppressWarnings("unchecked")
  public final OptionsT getConfiguredOptions() {
    // Always passes false for isEnabled, whatever the config name is.
    return (OptionsT) options.withConfigName(configName, false);
  }

  /** Retrieves the miniBenchmarkResult recorded during benchmark run. */
  @Nullable public final MiniBenchmarkResult getMiniBenchmarkResult() {
    return miniBenchmarkResult;
  }

  /** Create builder based on the current run config properties. */
  @NonNull
  @SuppressWarnings("unchecked")
  public final Builder<OptionsT> toBuilder() {
    // Copies all five fields and shares the same options and result objects, so build() yields a
    // config with the same values.
    return new Builder<OptionsT>()
        .setPipelineId(pipelineId)
        .setOptions((OptionsT) options)
        .setConfigName(configName)
        .setFallbackUsed(fallbackUsed)
        .setMiniBenchmarkResult(miniBenchmarkResult);
  }

  @NonNull
  public final String getConfigName() {
    return configName;
  }

  /** Whether the run config the default config. */
  public final boolean isDefaultConfig() {
    // Matches the name AccelerationManager uses when no run config survives; a null configName
    // gives false because the literal is the receiver.
    return "default_config".equals(configName);
  }

  /** Is fallback to non acceleration mode. */
  public final boolean isFallbackUsed() {
    return fallbackUsed;
  }

  @Override
  @NonNull
  public final String toString() {
    // Only configName and the benchmark result are printed; the pipeline id, options and fallback
    // flag are left out.
    zzt helper = zzu.a("RunConfig");
    helper.a("configName", configName);
    helper.a("miniBenchmarkResult", miniBenchmarkResult);
    return helper.toString();
  }

  /** Builder for {@link RunConfig}. */
  @KeepForSdk
  public static class Builder<OptionsT extends AcceleratableDetectorOptions<OptionsT>> {
    public PipelineId pipelineId;
    public AcceleratableDetectorOptions options;
    public String configName;
    public boolean fallbackUsed;
    @Nullable public MiniBenchmarkResult miniBenchmarkResult;

    /** Add options in the builder. */
    @NonNull
    @KeepForSdk
    public Builder<OptionsT> setOptions(@NonNull OptionsT options) {
      this.options = options;
      return this;
    }

    /** Add config name in the builder. */
    @NonNull
    @KeepForSdk
    public Builder<OptionsT> setConfigName(@NonNull String configName) {
      this.configName = configName;
      return this;
    }

    /** Add fall back in the builder. */
    @KeepForSdk
    @NonNull
    public Builder<OptionsT> setFallbackUsed(boolean fallbackUsed) {
      this.fallbackUsed = fallbackUsed;
      return this;
    }

    /** Add mini benchmark result in the builder. */
    @KeepForSdk
    @NonNull
    public Builder<OptionsT> setMiniBenchmarkResult(@Nullable MiniBenchmarkResult result) {
      this.miniBenchmarkResult = result;
      return this;
    }

    /** Add pipeline id in the builder. */
    @KeepForSdk
    @NonNull
    public Builder<OptionsT> setPipelineId(@NonNull PipelineId pipelineId) {
      this.pipelineId = pipelineId;
      return this;
    }

    /** Build a pipeline scoped run configuration. */
    @KeepForSdk
    @NonNull
    public RunConfig<OptionsT> build() {
      // No field is checked here; unset fields stay null, or false for fallbackUsed.
      return new RunConfig<>(this, null);
    }
  }
}
