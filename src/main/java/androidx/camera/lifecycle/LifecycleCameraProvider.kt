/*
 * Declares a CameraProvider contract whose abstract members take a LifecycleOwner with a
 * CameraSelector plus use cases, a UseCaseGroup or a SessionConfig, and return Camera,
 * ConcurrentCamera, Boolean or nothing. Its companion builds a LifecycleCameraProviderImpl and
 * hands it out asynchronously, either as a ListenableFuture or through a suspending call that
 * awaits that same future.
 */
package androidx.camera.lifecycle

import android.annotation.SuppressLint
import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraProvider
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ConcurrentCamera
import androidx.camera.core.ExperimentalSessionConfig
import androidx.camera.core.SessionConfig
import androidx.camera.core.UseCase
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.impl.utils.futures.Futures
import androidx.concurrent.futures.await
import androidx.core.util.Preconditions
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

@ExperimentalCameraProviderConfiguration
public interface LifecycleCameraProvider : CameraProvider {
  public fun t(
    lifecycleOwner: LifecycleOwner,
    cameraSelector: CameraSelector,
    vararg useCases: UseCase?,
  ): Camera

  public fun b(
    lifecycleOwner: LifecycleOwner,
    cameraSelector: CameraSelector,
    useCaseGroup: UseCaseGroup,
  ): Camera

  public fun j(useCase: UseCase): Boolean

  public fun r(singleCameraConfigs: List<ConcurrentCamera.SingleCameraConfig>): ConcurrentCamera

  @SuppressLint("NullAnnotationGroup")
  @ExperimentalSessionConfig
  public fun k(
    lifecycleOwner: LifecycleOwner,
    cameraSelector: CameraSelector,
    sessionConfig: SessionConfig,
  ): Camera

  @SuppressLint("NullAnnotationGroup")
  @ExperimentalSessionConfig
  public fun g(sessionConfig: SessionConfig): Boolean

  @SuppressLint("NullAnnotationGroup")
  @ExperimentalSessionConfig
  public fun i(sessionConfig: SessionConfig)

  public fun e(vararg useCases: UseCase?)

  public fun a()

  public companion object {
    // Creates a new implementation instance on each call and runs X on it with the context and the
    // optional config.
    @JvmStatic
    @JvmOverloads
    public fun g(
      context: Context,
      cameraXConfig: CameraXConfig? = null,
    ): ListenableFuture<LifecycleCameraProvider> {
      Preconditions.checkNotNull(context)
      val instance = LifecycleCameraProviderImpl()
      val future = instance.X(context, cameraXConfig)
      // The future completes with the instance created above once X's future finishes, and the
      // value X's future produced is discarded.
      return Futures.transform(future, { instance }, CameraXExecutors.b())
    }

    @JvmStatic
    @JvmOverloads
    public suspend fun c(
      context: Context,
      cameraXConfig: CameraXConfig? = null,
    ): LifecycleCameraProvider {
      // Suspends until the future from g completes and then returns its value. A failed future
      // makes await throw, so nothing is returned in that case.
      return g(context, cameraXConfig).await()
    }
  }
}
