// Stand-in for androidx.camera.effects' OverlayEffect (camera-effects, a GPU renderer, is not served): a plain
// stand-in effect that takes part in binding but renders nothing; it declines the camera surface, so no frame
// reaches the draw listener.
package androidx.camera.effects;

import android.os.Handler;

import androidx.arch.core.util.Function;
import androidx.camera.core.CameraEffect;
import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceProcessor;
import androidx.camera.core.SurfaceRequest;
import androidx.core.util.Consumer;

public class OverlayEffect extends CameraEffect implements AutoCloseable {
    private Function<Frame, Boolean> onDrawListener;

    public OverlayEffect(int targets, int queueDepth, Handler handler, Consumer<Throwable> errorListener) {
        super(targets, handler::post, new SurfaceProcessor() {
            @Override
            public void onInputSurface(SurfaceRequest request) {
                request.willNotProvideSurface();
            }

            @Override
            public void onOutputSurface(SurfaceOutput output) {
                output.close();
            }
        }, errorListener);
    }

    public void setOnDrawListener(Function<Frame, Boolean> onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    public void clearOnDrawListener() {
        onDrawListener = null;
    }

    @Override
    public void close() {
        onDrawListener = null;
    }
}
