package com.google.mlkit.acceleration.internal;

import androidx.annotation.NonNull;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * An identifier for a pipeline.
 */
@KeepForSdk
public abstract class PipelineId {

  /**
   * Returns the name of the pipeline.
   */
  @KeepForSdk
  @NonNull
  public abstract String getName();

  /**
   * Returns the namespace of id.
   */
  @KeepForSdk
  @NonNull
  public abstract String getNamespace();

  /**
   * Returns the name of client library.
   */
  @KeepForSdk
  @NonNull
  public abstract String getClientLibraryName();

  /**
   * Returns the version of client library.
   */
  @KeepForSdk
  @NonNull
  public abstract String getClientLibraryVersion();

  @KeepForSdk
  @NonNull
  public static PipelineId.Builder builder() {
    return new zzd();
  }

  /**
   * Basic builder for {@link PipelineId}.
   */
  @KeepForSdk
  public abstract static class Builder {
    @KeepForSdk
    @NonNull
    public abstract Builder setName(@NonNull String name);

    @KeepForSdk
    @NonNull
    public abstract Builder setNamespace(@NonNull String namespace);

    @KeepForSdk
    @NonNull
    public abstract Builder setClientLibraryName(@NonNull String clientLibraryName);

    @KeepForSdk
    @NonNull
    public abstract Builder setClientLibraryVersion(@NonNull String clientLibraryVersion);

    @KeepForSdk
    @NonNull
    public abstract PipelineId build();
  }
}
