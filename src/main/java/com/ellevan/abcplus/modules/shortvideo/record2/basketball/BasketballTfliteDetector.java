/*
 * Runs a TensorFlow Lite object detector on camera frames and reports boxes for classes 0, 1 and
 * 2, which the code scores with ball, hoop and person thresholds; it also offers a colour-blob
 * search for orange ball candidates that uses no model. A Bitmap or YUV frame is letterboxed into
 * the model's input size and written into a reused direct input buffer. The buffer is run through
 * a GPU delegate and decoded either as a DFL strided grid or as plain xywh rows, with boxes mapped
 * back to 0..1 coordinates of the upright source and filtered by per-class non-maximum
 * suppression. Construction fails if the GPU interpreter cannot be built, while a later GPU
 * inference failure switches once to a CPU XNNPACK interpreter. Each instance keeps its
 * interpreter, letterbox bitmap, buffers, output arrays and timing counters in mutable fields
 * shared across calls, and close must be called to free the interpreter, the delegate and a
 * natively owned model buffer.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.RecordFeatureFlags;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.Tensor;
import org.tensorflow.lite.gpu.GpuDelegate;
import org.tensorflow.lite.gpu.GpuDelegateFactory;

/** 篮球检测器：负责 TFLite 推理、预处理选择与结果解码。 */
public final class BasketballTfliteDetector {
    public static final String MODEL_FLOW_TAG = "SecureModelFlow";

    /**
     * Longest side, in pixels, that detectScaled lets the blob search work on; larger bitmaps are
     * shrunk to it first.
     */
    public static final int MAX_IMAGE_SIZE = 480;
    /**
     * Cap on how many boxes one nonMaxSuppression call keeps, counted across all classes together.
     */
    public static final int MAX_DETECTIONS = 24;
    /**
     * Number of distribution bins per box side in the DFL head; each side distance is the softmax
     * expectation over these bins, so it ranges from 0 to 15 grid cells.
     */
    public static final int DFL_BINS = 16;
    /**
     * Channel index where class logits start in the DFL layout: four sides times 16 bins gives 64
     * box channels first, so a three-class DFL output has 67 channels.
     */
    public static final int CLASS_CHANNEL_OFFSET = DFL_BINS * 4;
    /**
     * A box is dropped when its IoU with an already kept, higher-scoring box of the same kind
     * exceeds this value.
     */
    public static final float NMS_IOU_THRESHOLD = 0.45f;
    /**
     * Per-class minimum confidence, picked by classThreshold: class 0 uses the ball value, 1 the
     * hoop value, 2 the person value, and any other id falls back to the ball value.
     */
    public static final float BALL_THRESHOLD = 0.24f;
    public static final float HOOP_THRESHOLD = 0.32f;
    public static final float PERSON_THRESHOLD = 0.45f;
    /**
     * Grid strides of the DFL head, walked in this order; anchors are numbered stride by stride
     * and row-major within each grid, so a 320x320 input gives 40x40 + 20x20 + 10x10 = 2100
     * anchors.
     */
    public static final int[] STRIDES = {8, 16, 32};
    /**
     * Minimum gap between two fully logged step traces; see shouldLogSample.
     */
    public static final long DETECT_SAMPLE_INTERVAL_MS = 10_000L;
    public static final int CLASS_COUNT = 3;
    /**
     * The perf summary in recordTimingWithMode is written once every this many recorded frames.
     */
    public static final int LOG_INTERVAL = 30;
    /**
     * Reciprocal of 255, so multiplying an 8-bit channel by it maps 0..255 onto 0..1 without a
     * division per value.
     */
    public static final float INV_255 = 0.003921569f;
    /**
     * Thresholds moved into logit space so the DFL decoder can compare raw logits and run sigmoid
     * only on anchors that pass; since sigmoid is monotonic, logit >= logit(t) exactly when
     * sigmoid(logit) >= t.
     */
    public static final float[] CLASS_LOGIT_THRESHOLDS = new float[CLASS_COUNT];

    /**
     * Shared by all instances; gives every detect or detectYuv call a distinct trace id for its
     * log lines.
     */
    public static final AtomicLong traceIdCounter = new AtomicLong();

    static {
        // Filled in class-id order, e.g. the ball value 0.24 becomes ln(0.24 / 0.76) ≈ -1.15 and
        // the person value 0.45 becomes about -0.20.
        for (int i = 0; i < CLASS_COUNT; i++) {
            CLASS_LOGIT_THRESHOLDS[i] = logit(classThreshold(i));
        }
    }

    public static float logit(float probability) {
        // Clamping keeps the ratio finite: probability 0 becomes 0.0001, giving about -9.21
        // instead of negative infinity, and 1 gives about +9.21 instead of dividing by zero.
        float clamped = Math.max(0.0001f, Math.min(0.9999f, probability));
        return (float) Math.log(clamped / (1f - clamped));
    }

    /**
     * Reused letterbox target of model input size, created lazily by letterbox and recreated if
     * recycled; detect never recycles it, close does.
     */
    public Bitmap letterboxBitmap;
    public Canvas letterboxCanvas;
    public final ByteBuffer modelBuffer;
    /**
     * When true the model buffer's memory belongs to native code and is handed back through
     * SecureModelNativeBridge.release, both when construction fails and in close.
     */
    public final boolean nativeOwned;
    public final String modelSource;
    public final String modelVersion;
    /**
     * Bitmap filtering smooths the scaled draw that letterbox performs.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Input element type, read once from input tensor 0 and consulted by every preprocessing path.
     */
    public final DataType inputDataType;
    /**
     * True for NCHW input, a four-dimensional shape whose second dimension is 3; pixels are then
     * written as three colour planes instead of interleaved RGB.
     */
    public final boolean channelsFirst;
    public final boolean outputHasBatch;
    /**
     * True when output rows are channels and columns are anchors; outputValue uses it to index
     * either output[channel][anchor] or output[anchor][channel].
     */
    public final boolean outputChannelFirst;

    public final int inputWidth;

    public final int inputHeight;
    /**
     * Bytes per input element: 1 for UINT8 and 4 for every other type; it sizes inputBuffer.
     */
    public final int bytesPerElement;
    /**
     * The last two output dimensions exactly as the tensor reports them, before any swap for an
     * anchor-major layout; both are 0 for an unsupported output rank.
     */
    public final int outputChannels;
    public final int outputAnchors;

    /**
     * Replaced by a CPU interpreter in fallbackToCpu and set to null by close.
     */
    public Interpreter interpreter;
    public GpuDelegate gpuDelegate;
    /**
     * Direct input buffer in native byte order, reused across frames and reallocated by
     * ensureInputBuffer only when the required size changes.
     */
    public ByteBuffer inputBuffer;
    /**
     * Float view over inputBuffer for bulk writes; reset to null whenever inputBuffer is replaced
     * so it never refers to an old buffer.
     */
    public FloatBuffer floatInputView;
    /**
     * Packed ARGB pixels of the letterboxed image, one int per model input pixel.
     */
    public int[] pixelBuffer;
    public float[] floatScratch;
    /**
     * Output arrays are allocated lazily in runInterpreter and reused, so the array one run
     * returns is overwritten by the next run.
     */
    public float[][] output2d;
    public float[][][] output3d;
    /**
     * Current backend label; a value starting with GPU is what lets runWithFallback attempt the
     * CPU switch.
     */
    public String delegateName;
    /**
     * Set on the first GPU inference failure so the CPU fallback is attempted at most once.
     */
    public boolean gpuFailed;
    /**
     * Sticky flag: once native preprocessing throws or reports false it is not tried again by this
     * instance.
     */
    public boolean nativePreprocessDisabled;
    /**
     * Running totals since construction that recordTimingWithMode turns into averages; they are
     * never reset.
     */
    public int frameCount;
    public int nativePreprocessCount;
    public int javaPreprocessCount;
    public int fallbackPreprocessCount;
    public long totalPreprocessMs;
    public long totalInputMs;
    public long totalInferenceMs;
    public long totalParseMs;
    /**
     * elapsedRealtime of the last sampled trace, starting at 0.
     */
    public long lastSampledAtMs;

    /** 创建篮球检测器，加载模型并创建 GPU 解释器。 */
    public BasketballTfliteDetector(@NonNull Context context) throws IOException {
        // Uses the regular model loader rather than the offline-analysis one.
        this(context, false);
    }

    /** 创建篮球检测器，加载模型并创建 GPU 解释器；GPU 不可用时抛出异常。 */
    public BasketballTfliteDetector(@NonNull Context context, boolean offlineAnalysis) throws IOException {
        // Start time for the total init duration logged once shapes are known.
        long startMs = SystemClock.elapsedRealtime();
        SecureBasketballModelManager.logInfo("stage=tflite_init result=start pid=" + Process.myPid()
                + " thread=" + sanitize(Thread.currentThread().getName())
                + " gpuEnabled=true " + deviceSummary());
        // Offline analysis selects a separate loader; both return the buffer together with its
        // ownership flag, source and version.
        SecureBasketballModelManager.LoadedModel loadedModel =
                offlineAnalysis ? SecureBasketballModelManager.loadModelForOfflineAnalysis(context)
                        : SecureBasketballModelManager.loadModel(context);
        modelBuffer = loadedModel.buffer();
        nativeOwned = loadedModel.nativeOwned();
        modelSource = loadedModel.source();
        modelVersion = loadedModel.version();
        SecureBasketballModelManager.logInfo("stage=tflite_init_model_buffer result=ok bytes=" + modelBuffer.capacity()
                + " source=" + modelSource + " version=" + modelVersion
                + " nativeOwned=" + nativeOwned);
        // The interpreter and delegate are built in locals and only stored in fields once both
        // succeed. On failure the delegate is closed and a natively owned model buffer is released.
        Interpreter tempInterpreter = null;
        GpuDelegate tempDelegate = null;
        long initMs = SystemClock.elapsedRealtime();
        try {
            SecureBasketballModelManager.logInfo("stage=tflite_interpreter result=start delegate=GPU_FP16_SUSTAINED backend=default precisionLossAllowed=true quantizedModelsAllowed=true preference=sustained_speed pid=" + Process.myPid());
            // The delegate allows reduced precision and prefers sustained speed; there is no CPU
            // path during construction, so any failure in this block aborts it.
            GpuDelegateFactory.Options gpuOptions = new GpuDelegateFactory.Options()
                    .setPrecisionLossAllowed(true)
                    .setQuantizedModelsAllowed(true)
                    .setInferencePreference(GpuDelegateFactory.Options.INFERENCE_PREFERENCE_SUSTAINED_SPEED);
            tempDelegate = new GpuDelegate(gpuOptions);
            Interpreter.Options options = new Interpreter.Options();
            options.addDelegate(tempDelegate);
            tempInterpreter = new Interpreter(modelBuffer, options);
            delegateName = "GPU_FP16_SUSTAINED";
            interpreter = tempInterpreter;
            gpuDelegate = tempDelegate;
            SecureBasketballModelManager.logInfo("stage=tflite_interpreter result=ok delegate=GPU_FP16_SUSTAINED backend=default elapsedMs=" + elapsedSince(initMs));
        } catch (Throwable gpuError) {
            // The catch takes Throwable rather than Exception, so Errors raised while creating the
            // delegate or interpreter also reach this cleanup.
            try {
                if (tempDelegate != null) {
                    tempDelegate.close();
                }
            } catch (Throwable ignored) {
            }
            // The native buffer is released before throwing so it is not leaked when construction
            // aborts.
            if (nativeOwned) {
                SecureModelNativeBridge.release(modelBuffer);
            }
            SecureBasketballModelManager.logWarn("stage=tflite_interpreter result=gpu_unavailable fatal=true elapsedMs=" + elapsedSince(initMs) + " throwable=" + gpuError.getClass().getSimpleName() + " message=" + sanitize(gpuError.getMessage()), gpuError);
            // Marks the device unsupported before the failure reaches the caller as an
            // IOException.
            SecureBasketballModelManager.markDeviceUnsupported();
            throw new IOException("当前设备不支持", gpuError);
        }
        // Shapes are read as NHWC unless the second dimension is 3: [1,320,320,3] gives 320x320
        // with interleaved channels, while [1,3,320,320] gives the same size as planes.
        Tensor inputTensor = interpreter.getInputTensor(0);
        int[] inputShape = inputTensor.shape();
        inputDataType = inputTensor.dataType();
        channelsFirst = inputShape.length == 4 && inputShape[1] == 3;
        inputHeight = channelsFirst ? inputShape[2] : inputShape[1];
        inputWidth = channelsFirst ? inputShape[3] : inputShape[2];
        bytesPerElement = dataTypeSize(inputDataType);

        // Rank 3 is read as [batch, a, b] and rank 2 as [a, b]; any other rank leaves zero sizes,
        // which makes detect and detectYuv return empty lists.
        int[] outputShape = interpreter.getOutputTensor(0).shape();
        if (outputShape.length == 3) {
            outputHasBatch = true;
            outputChannels = outputShape[1];
            outputAnchors = outputShape[2];
        } else if (outputShape.length == 2) {
            outputHasBatch = false;
            outputChannels = outputShape[0];
            outputAnchors = outputShape[1];
        } else {
            outputHasBatch = false;
            outputChannels = 0;
            outputAnchors = 0;
        }
        // Layout heuristic: a first dimension of at most 128 with more anchors than channels means
        // channel-major. E.g. [1,67,2100] is channel-major, while [1,2100,67] exceeds 128 and is
        // read anchor-major.
        outputChannelFirst = outputChannels > 0 && outputChannels <= 128 && outputAnchors > outputChannels;
        SecureBasketballModelManager.logInfo("stage=tflite_init result=ok elapsedMs=" + elapsedSince(startMs) + ", input=" + inputWidth + "x" + inputHeight
                + ", inputType=" + inputDataType
                + ", output=[" + outputChannels + "," + outputAnchors + "]"
                + ", outputHasBatch=" + outputHasBatch
                + ", channelsFirst=" + outputChannelFirst
                + ", delegate=" + delegateName
                + ", modelSource=" + modelSource
                + ", modelVersion=" + modelVersion);
    }

    /** 返回当前检测器可用状态。 */
    public static boolean isModelAvailable(@NonNull Context context) {
        // The feature flag is checked first, so a disabled feature reports no model even when one
        // is stored.
        if (!RecordFeatureFlags.isBasketballAiEnabled(context)) {
            return false;
        }
        return SecureBasketballModelManager.isModelAvailable(context);
    }

    /** 是否已有可用于离线分析的模型。 */
    public static boolean isOfflineModelAvailable(@NonNull Context context) {
        // Unlike isModelAvailable, this check ignores the feature flag.
        return SecureBasketballModelManager.isModelAvailableForOfflineAnalysis(context);
    }

    /** 功能开启时异步预取模型。 */
    public static void prefetchModelIfEnabled(@NonNull Context context) {
        // Nothing is prefetched while the feature flag is off.
        if (!RecordFeatureFlags.isBasketballAiEnabled(context)) {
            return;
        }
        SecureBasketballModelManager.prefetchAsync(context);
    }

    /** 返回传入帧的篮球检测结果。 */
    @NonNull
    public List<BasketballDetection> detect(@NonNull Bitmap bitmap) {
        // Shapes the constructor could not decode turn detection into a no-op instead of an error.
        if (inputWidth <= 0 || inputHeight <= 0 || outputChannels <= 0 || outputAnchors <= 0) {
            return Collections.emptyList();
        }
        Bitmap inputBitmap = null;
        long traceId = traceIdCounter.incrementAndGet();
        // Sampling is decided once per call, so a trace's step lines are logged all together or
        // not at all, apart from the failure line.
        boolean sampledLog = shouldLogSample();
        try {
            logStep(sampledLog, traceId, "start", "source=" + bitmap.getWidth() + "x" + bitmap.getHeight());
            long preprocessStartMs = SystemClock.elapsedRealtime();
            // Draws into the shared letterbox bitmap, keeping the source aspect ratio and
            // returning the scale and padding needed to map boxes back.
            PreprocessResult result = letterbox(bitmap);
            inputBitmap = result.bitmap;
            long preprocessMs = SystemClock.elapsedRealtime() - preprocessStartMs;
            logStep(sampledLog, traceId, "preprocess_ok", "elapsedMs=" + preprocessMs);

            long inputStartMs = SystemClock.elapsedRealtime();
            ByteBuffer input = fillInputFromBitmap(inputBitmap);
            long inputMs = SystemClock.elapsedRealtime() - inputStartMs;
            logStep(sampledLog, traceId, "input_ok", "elapsedMs=" + inputMs + " bytes=" + input.capacity());

            long inferenceStartMs = SystemClock.elapsedRealtime();
            logStep(sampledLog, traceId, "inference_start", "delegate=" + delegateName);
            // May switch the detector to CPU after a GPU failure; the returned array belongs to
            // the detector and is reused by the next run.
            float[][] output = runWithFallback(input);
            long inferenceMs = SystemClock.elapsedRealtime() - inferenceStartMs;
            logStep(sampledLog, traceId, "inference_ok", "elapsedMs=" + inferenceMs);

            long parseStartMs = SystemClock.elapsedRealtime();
            // The score summary feeds only the log line; the detections come from the decoder.
            DetectionScoreSummary scoreSummary = summarizeScores(output);
            // The decoder output is copied into a new ArrayList because nonMaxSuppression sorts
            // the list it is given in place.
            List<BasketballDetection> detections = nonMaxSuppression(new ArrayList<>(decodeStandardOutput(output, result)));
            long parseMs = SystemClock.elapsedRealtime() - parseStartMs;
            logStep(sampledLog, traceId, "parse_ok", "elapsedMs=" + parseMs
                    + " detections=" + detections.size()
                    + " topBall=" + formatScore(scoreSummary.topBall)
                    + " topHoop=" + formatScore(scoreSummary.topHoop)
                    + " topPerson=" + formatScore(scoreSummary.topPerson)
                    + " thresholds=" + BALL_THRESHOLD + "," + HOOP_THRESHOLD + "," + PERSON_THRESHOLD);
            // Timing is recorded only for frames that succeed, so failures do not enter the
            // averages.
            recordTiming(preprocessMs, inputMs, inferenceMs, parseMs);
            return detections;
        } catch (Throwable throwable) {
            // Failures are logged even outside a sampled trace, then rethrown unchanged.
            logStep(true, traceId, "failed", "type=" + throwable.getClass().getSimpleName() + " message=" + throwable.getMessage());
            throw throwable;
        } finally {
            // 将入参 bitmap 与输出区分，避免重复回收
            if (inputBitmap != null && inputBitmap != bitmap && inputBitmap != letterboxBitmap && !inputBitmap.isRecycled()) {
                inputBitmap.recycle();
            }
            logStep(sampledLog, traceId, "finish", "inputBitmapReleased=true");
        }
    }

    /** 返回 YUV 帧的篮球检测结果。 */
    @NonNull
    public List<BasketballDetection> detectYuv(@NonNull BasketballYuvFrame frame) {
        // Same shape guard as detect.
        if (inputWidth <= 0 || inputHeight <= 0 || outputChannels <= 0 || outputAnchors <= 0) {
            return Collections.emptyList();
        }
        long traceId = traceIdCounter.incrementAndGet();
        boolean sampledLog = shouldLogSample();
        try {
            logStep(sampledLog, traceId, "start", "source=" + frame.getWidth() + "x" + frame.getHeight()
                    + " upright=" + frame.getDisplayWidth() + "x" + frame.getDisplayHeight()
                    + " rotation=" + frame.getRotation() + " format=yuv420");
            long preprocessStartMs = SystemClock.elapsedRealtime();
            // Preprocessing writes straight into inputBuffer through native code or the Java path,
            // so no intermediate bitmap needs releasing.
            PreprocessResult result = preprocessYuv(frame);
            long preprocessMs = SystemClock.elapsedRealtime() - preprocessStartMs;
            // Checked after preprocessing because ensureInputBuffer, called inside it, is what
            // allocates the buffer.
            if (inputBuffer == null) {
                return Collections.emptyList();
            }
            logStep(sampledLog, traceId, "preprocess_ok", "elapsedMs=" + preprocessMs
                    + " mode=" + describeMode(result.mode));

            // Only a rewind is needed here since the tensor is already filled; the Buffer cast
            // binds the call to java.nio.Buffer.rewind rather than ByteBuffer's covariant
            // override, which older runtimes lack.
            long inputStartMs = SystemClock.elapsedRealtime();
            ((Buffer) inputBuffer).rewind();
            long inputMs = SystemClock.elapsedRealtime() - inputStartMs;
            logStep(sampledLog, traceId, "input_ok", "elapsedMs=" + inputMs + " bytes=" + inputBuffer.capacity());

            long inferenceStartMs = SystemClock.elapsedRealtime();
            logStep(sampledLog, traceId, "inference_start", "delegate=" + delegateName);
            float[][] output = runWithFallback(inputBuffer);
            long inferenceMs = SystemClock.elapsedRealtime() - inferenceStartMs;
            logStep(sampledLog, traceId, "inference_ok", "elapsedMs=" + inferenceMs);

            long parseStartMs = SystemClock.elapsedRealtime();
            DetectionScoreSummary scoreSummary = summarizeScores(output);
            List<BasketballDetection> detections = nonMaxSuppression(new ArrayList<>(decodeStandardOutput(output, result)));
            long parseMs = SystemClock.elapsedRealtime() - parseStartMs;
            logStep(sampledLog, traceId, "parse_ok", "elapsedMs=" + parseMs
                    + " detections=" + detections.size()
                    + " topBall=" + formatScore(scoreSummary.topBall)
                    + " topHoop=" + formatScore(scoreSummary.topHoop)
                    + " topPerson=" + formatScore(scoreSummary.topPerson)
                    + " thresholds=" + BALL_THRESHOLD + "," + HOOP_THRESHOLD + "," + PERSON_THRESHOLD);
            // Passes the preprocessing mode so the perf log can count native and Java frames
            // separately.
            recordTimingWithMode(preprocessMs, inputMs, inferenceMs, parseMs, result.mode);
            return detections;
        } catch (Throwable throwable) {
            logStep(true, traceId, "failed", "type=" + throwable.getClass().getSimpleName() + " message=" + throwable.getMessage());
            throw throwable;
        } finally {
            logStep(sampledLog, traceId, "finish", "inputBitmapReleased=false");
        }
    }

    /** 返回缩放图像的篮球检测结果。 */
    @NonNull
    public final List<BasketballDetection> detectScaled(@NonNull Bitmap bitmap) {
        // Runs the colour-blob search, not the model, after capping the longest side at
        // MAX_IMAGE_SIZE.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= 0 || height <= 0) {
            return Collections.emptyList();
        }
        // Only downscales: 1920x1080 gives scale 0.25 and a 480x270 copy, while a 400x300 bitmap
        // keeps scale 1 and is searched as is.
        float scale = Math.min(1f, (float) MAX_IMAGE_SIZE / Math.max(width, height));
        Bitmap source = bitmap;
        if (scale < 1f) {
            source = Bitmap.createScaledBitmap(
                    bitmap,
                    Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)),
                    true);
        }
        try {
            return findBlobDetections(source);
        } finally {
            // Only the temporary scaled copy is recycled; the caller's bitmap is left untouched.
            if (source != bitmap && !source.isRecycled()) {
                source.recycle();
            }
        }
    }

    /** 按颜色连通域查找篮球候选，最多返回 8 个。 */
    @NonNull
    public final List<BasketballDetection> findBlobDetections(@NonNull Bitmap bitmap) {
        // Boxes are normalised to the searched bitmap's size, so results from a downscaled copy
        // still line up with the original frame.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The mask marks candidate pixels; collectComponent clears it as it visits them, so each
        // remaining true entry met by the scan starts a new component.
        boolean[] mask = new boolean[pixelCount];
        for (int i = 0; i < pixelCount; i++) {
            mask[i] = isBallColor(pixels[i]);
        }
        // One queue the size of the image serves every component; it cannot overflow because a
        // pixel is enqueued at most once.
        int[] queue = new int[pixelCount];
        ArrayList<BasketballDetection> detections = new ArrayList<>();
        for (int i = 0; i < pixelCount; i++) {
            if (mask[i]) {
                BasketballDetection detection = detectionFromComponent(
                        collectComponent(mask, queue, width, height, i), width, height);
                if (detection != null) {
                    detections.add(detection);
                }
            }
        }
        if (detections.isEmpty()) {
            return Collections.emptyList();
        }
        // Highest score first, after which the list is cut down to its eight best entries.
        Collections.sort(detections, new Comparator<BasketballDetection>() {
            @Override
            public int compare(BasketballDetection first, BasketballDetection second) {
                return Float.compare(second.score, first.score);
            }
        });
        while (detections.size() > 8) {
            detections.remove(detections.size() - 1);
        }
        return detections;
    }

    /** 从起点像素做四邻域广度优先搜索，收集同一连通域并清除掩码。 */
    @NonNull
    public final Component collectComponent(@NonNull boolean[] mask, @NonNull int[] queue, int width, int height,
                                            int start) {
        // The start pixel is cleared before the loop and each neighbour when it is enqueued, not
        // when dequeued, so no pixel enters the queue twice.
        queue[0] = start;
        mask[start] = false;
        Component component = new Component();
        int tail = 1;
        for (int head = 0; head < tail; head++) {
            int index = queue[head];
            // Indices are row-major, index = y * width + x.
            int x = index % width;
            int y = index / width;
            component.addPixel(x, y);
            int left = index - 1;
            int right = index + 1;
            int up = index - width;
            int down = index + width;
            // The x checks stop left and right steps from wrapping onto the previous or next row;
            // the y checks keep up and down steps inside the array.
            if (x > 0 && mask[left]) {
                mask[left] = false;
                queue[tail] = left;
                tail++;
            }
            if (x < width - 1 && mask[right]) {
                mask[right] = false;
                queue[tail] = right;
                tail++;
            }
            if (y > 0 && mask[up]) {
                mask[up] = false;
                queue[tail] = up;
                tail++;
            }
            if (y < height - 1 && mask[down]) {
                mask[down] = false;
                queue[tail] = down;
                tail++;
            }
        }
        return component;
    }

    /** 按尺寸、长宽比与填充率筛选连通域，并换算为归一化的篮球候选框。 */
    public final BasketballDetection detectionFromComponent(@NonNull Component component, int width, int height) {
        // Components under five pixels are rejected before any geometry is computed.
        if (component.pixelCount < 5) {
            return null;
        }
        int boxWidth = component.maxX - component.minX + 1;
        int boxHeight = component.maxY - component.minY + 1;
        // Components narrower or shorter than three pixels fall through to null.
        if (boxWidth >= 3 && boxHeight >= 3) {
            int longSide = Math.max(boxWidth, boxHeight);
            int shortSide = Math.min(boxWidth, boxHeight);
            float longSideLength = longSide;
            // Balls are expected to be small: the long side may not exceed 18% of the larger image
            // side, about 86 pixels in a 480x270 bitmap.
            if (longSideLength > Math.max(width, height) * 0.18f) {
                return null;
            }
            // Aspect is short side over long side, so 1 means square; below 0.52 the blob is too
            // elongated.
            float aspect = shortSide / longSideLength;
            if (aspect < 0.52f) {
                return null;
            }
            int pixelCount = component.pixelCount;
            // Fill ratio is component pixels over box area; a filled disc covers about 0.785 of
            // its square box, and values below 0.18 or above 0.92 are rejected.
            float fillRatio = (float) pixelCount / (boxWidth * boxHeight);
            if (!(fillRatio < 0.18f) && !(fillRatio > 0.92f)) {
                // Example: a 10x10 box holding 78 pixels has aspect 1 and fill 0.78, so score =
                // 0.16 + 0.1 + 0.1404 + 0.0223 ≈ 0.42, inside the 0.08..0.56 clamp.
                float score = clamp(aspect * 0.16f + 0.1f + fillRatio * 0.18f
                        + Math.min(0.12f, pixelCount / 420.0f * 0.12f), 0.08f, 0.56f);
                // Each side grows by 12% of the box size, at least one pixel, before normalising
                // and clamping to 0..1; a 10-pixel side gets 1.2 pixels of padding.
                float padX = Math.max(1f, boxWidth * 0.12f);
                float padY = Math.max(1f, boxHeight * 0.12f);
                float imageWidth = width;
                float imageHeight = height;
                RectF box = new RectF(clamp01((component.minX - padX) / imageWidth),
                        clamp01((component.minY - padY) / imageHeight),
                        clamp01((component.maxX + 1 + padX) / imageWidth),
                        clamp01((component.maxY + 1 + padY) / imageHeight));
                // Blob results use kind 0, the class the model decoders score with the ball
                // threshold.
                return new BasketballDetection(0, score, box);
            }
        }
        return null;
    }

    /** 判断像素是否接近篮球的橙色。 */
    public final boolean isBallColor(int color) {
        // Channels come from packed ARGB; alpha is ignored.
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        int max = Math.max(red, Math.max(green, blue));
        int min = Math.min(red, Math.min(green, blue));
        boolean result = false;
        // Cheap brightness and channel bounds run before the saturation and hue arithmetic.
        if (max >= 70 && red >= 75 && green >= 32 && blue <= 135) {
            // HSV-style saturation, (max - min) / max; greyish pixels below 0.3 are rejected.
            float saturation = max == 0 ? 0f : (float) (max - min) / max;
            if (saturation < 0.3f) {
                return false;
            }
            float hue = hueDegrees(red, green, blue, max, min);
            float greenValue = green;
            // Example: RGB (200, 100, 40) has saturation 0.8 and hue 22.5 degrees, with red 200 >
            // 108 and green 100 > 43.2, so it counts as ball colour.
            if (hue >= 4f && hue <= 46f
                    && red > greenValue * 1.08f && greenValue > blue * 1.08f && hue >= 0f && hue <= 56f) {
                result = true;
            }
        }
        return result;
    }

    /** 计算 RGB 色相，单位为度。 */
    public final float hueDegrees(int red, int green, int blue, int max, int min) {
        // Grey pixels have no hue and get 0, which fails the 4 degree lower bound in isBallColor.
        if (max == min) {
            return 0f;
        }
        float delta = max - min;
        float hue;
        if (max == red) {
            // Java's % keeps the sign of its left operand, so a negative sector stays negative
            // here and is wrapped by the +360 below.
            hue = (green - blue) / delta % 6.0f;
        } else if (max == green) {
            hue = (blue - red) / delta + 2.0f;
        } else {
            hue = (red - green) / delta + 4.0f;
        }
        // Sector times 60 gives degrees; red 200, green 100, blue 40 gives (60 / 160) * 60 = 22.5.
        float degrees = hue * 60f;
        return degrees < 0f ? degrees + 360f : degrees;
    }

    /** 返回模型输入的最大边长。 */
    public int getInputSize() {
        // Larger side of the model input, e.g. 320 for a 320x320 model.
        return Math.max(inputWidth, inputHeight);
    }

    public final void recordTiming(long preprocessMs, long fillMs, long inferenceMs, long parseMs) {
        // Bitmap detection is always counted as Java preprocessing.
        recordTimingWithMode(preprocessMs, fillMs, inferenceMs, parseMs, PREPROCESS_MODE_JAVA);
    }

    public final void recordTimingWithMode(long preprocessMs, long fillMs, long inferenceMs, long parseMs, int mode) {
        // Fallback frames increment both the fallback and the Java counters, so the Java count
        // includes them.
        frameCount++;
        if (mode == PREPROCESS_MODE_NATIVE) {
            nativePreprocessCount++;
        } else if (mode == PREPROCESS_MODE_NATIVE_FALLBACK_JAVA) {
            fallbackPreprocessCount++;
            javaPreprocessCount++;
        } else {
            javaPreprocessCount++;
        }
        totalPreprocessMs += preprocessMs;
        totalInputMs += fillMs;
        totalInferenceMs += inferenceMs;
        totalParseMs += parseMs;
        // Example: after 30 frames with 450 ms of total inference the log shows avgInferenceMs=15;
        // other frames only add to the sums.
        if (frameCount % LOG_INTERVAL != 0) {
            return;
        }
        SecureBasketballModelManager.logDebug("perf"
                + " count=" + frameCount
                + ", delegate=" + delegateName
                + ", preprocessNative=" + nativePreprocessCount
                + ", preprocessJava=" + javaPreprocessCount
                + ", preprocessFallback=" + fallbackPreprocessCount
                + ", avgPreprocessMs=" + Math.round((float) totalPreprocessMs / frameCount)
                + ", avgInputMs=" + Math.round((float) totalInputMs / frameCount)
                + ", avgInferenceMs=" + Math.round((float) totalInferenceMs / frameCount)
                + ", avgParseMs=" + Math.round((float) totalParseMs / frameCount));
    }

    public final boolean shouldLogSample() {
        long nowMs = SystemClock.elapsedRealtime();
        // Only one trace per DETECT_SAMPLE_INTERVAL_MS is logged in full; the call that passes the
        // check moves the window forward.
        if (nowMs - lastSampledAtMs < DETECT_SAMPLE_INTERVAL_MS) {
            return false;
        }
        lastSampledAtMs = nowMs;
        return true;
    }

    public final void logStep(boolean sampledLog, long traceId, @NonNull String step, @NonNull String detail) {
        if (!sampledLog) {
            return;
        }
        SecureBasketballModelManager.logDetectionMonitor("stage=tflite_detect_step"
                + " traceId=" + traceId
                + " step=" + step
                + " " + detail);
    }

    @NonNull
    public static String formatScore(float score) {
        // Negative means no score was seen for the class, matching the -1 start in
        // DetectionScoreSummary.
        if (score < 0f) {
            return "none";
        }
        // Locale.US keeps a dot as decimal separator in logs whatever the device locale.
        return String.format(Locale.US, "%.3f", score);
    }

    @NonNull
    public static String describeMode(int mode) {
        // Any unknown mode is labelled java.
        if (mode == PREPROCESS_MODE_NATIVE) {
            return "native";
        }
        if (mode == PREPROCESS_MODE_NATIVE_FALLBACK_JAVA) {
            return "native_fallback_java";
        }
        return "java";
    }

    public static int threadCount() {
        // One core fewer than available, bounded to 1..2 threads: 8 cores give 2, 2 cores give 1.
        return Math.max(1, Math.min(2, Runtime.getRuntime().availableProcessors() - 1));
    }

    @NonNull
    public static String deviceSummary() {
        return "manufacturer=" + sanitize(Build.MANUFACTURER)
                + " model=" + sanitize(Build.MODEL)
                + " hardware=" + sanitize(Build.HARDWARE)
                + " board=" + sanitize(Build.BOARD)
                + " sdk=" + Build.VERSION.SDK_INT
                + " abi=" + sanitize(primaryAbi());
    }

    @NonNull
    public static String primaryAbi() {
        // Handles a missing or empty ABI list, or a null first entry, by reporting unknown.
        if (Build.SUPPORTED_ABIS == null || Build.SUPPORTED_ABIS.length == 0 || Build.SUPPORTED_ABIS[0] == null) {
            return "unknown";
        }
        return Build.SUPPORTED_ABIS[0];
    }

    @NonNull
    public static String sanitize(String value) {
        // Null or empty becomes none, and spaces and line breaks become underscores so each value
        // stays a single token on one log line.
        if (value == null || value.length() == 0) {
            return "none";
        }
        return value.replace(' ', '_').replace('\n', '_').replace('\r', '_');
    }

    public static long elapsedSince(long startedAtMs) {
        // Clamped at zero so a start time later than now never yields a negative duration.
        return Math.max(0L, SystemClock.elapsedRealtime() - startedAtMs);
    }

    /**
     * Pixel count and bounding box of one colour component, built by collectComponent; the
     * sentinel extremes let the first addPixel set all four bounds.
     */
    public static final class Component {
        public int pixelCount;
        public int minX = Integer.MAX_VALUE;
        public int minY = Integer.MAX_VALUE;
        public int maxX = Integer.MIN_VALUE;
        public int maxY = Integer.MIN_VALUE;

        private Component() {
        }

        public void addPixel(int x, int y) {
            if (x < minX) {
                minX = x;
            }
            if (y < minY) {
                minY = y;
            }
            if (x > maxX) {
                maxX = x;
            }
            if (y > maxY) {
                maxY = y;
            }
            pixelCount++;
        }
    }

    /**
     * Highest score seen per class in one output, for logging only; -1 means the class never
     * produced a score.
     */
    public static final class DetectionScoreSummary {
        public float topBall = -1f;
        public float topHoop = -1f;
        public float topPerson = -1f;

        private DetectionScoreSummary() {
        }

        /**
         * Ids other than 0, 1 and 2 are ignored.
         */
        public void update(int clsId, float score) {
            if (clsId == 0) {
                topBall = Math.max(topBall, score);
            } else if (clsId == 1) {
                topHoop = Math.max(topHoop, score);
            } else if (clsId == 2) {
                topPerson = Math.max(topPerson, score);
            }
        }
    }

    @NonNull
    public final PreprocessResult letterbox(@NonNull Bitmap src) {
        // Recreated after recycling, e.g. after close; its size follows the model input, not the
        // source.
        if (letterboxBitmap == null || letterboxBitmap.isRecycled()) {
            letterboxBitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888);
            letterboxCanvas = new Canvas(letterboxBitmap);
        }
        // Clears the previous frame with the padding grey before drawing the new one.
        letterboxCanvas.drawColor(Color.rgb(114, 114, 114));
        // Example: 1280x720 into 320x320 gives scale min(0.25, 0.444) = 0.25, a 320x180 image,
        // padX 0 and padY 70.
        float scale = Math.min((float) inputWidth / src.getWidth(),
                (float) inputHeight / src.getHeight());
        float scaledWidth = src.getWidth() * scale;
        float scaledHeight = src.getHeight() * scale;
        float padX = (inputWidth - scaledWidth) * 0.5f;
        float padY = (inputHeight - scaledHeight) * 0.5f;
        letterboxCanvas.drawBitmap(src, null,
                new RectF(padX, padY, scaledWidth + padX, scaledHeight + padY), paint);
        // Returns the shared bitmap itself, so its pixels are only valid until the next letterbox
        // call.
        return new PreprocessResult(letterboxBitmap, scale, padX, padY, src.getWidth(), src.getHeight());
    }

    @Nullable
    public final PreprocessResult tryNativePreprocess(@NonNull BasketballYuvFrame f, float scale, float padX, float padY,
                                                      int uprightWidth, int uprightHeight) {
        // Native code writes into the shared input buffer, so it must already exist from
        // ensureInputBuffer.
        ByteBuffer out = inputBuffer;
        if (out == null) {
            return null;
        }
        ((Buffer) out).rewind();
        try {
            // Hands over plane offsets, lengths and strides together with the rotation, target
            // size, layout, scale and padding computed in preprocessYuv.
            boolean ok = BasketballNativePreprocessor.yuv420ToFloatTensor(
                    out,
                    f.getData(),
                    f.getWidth(),
                    f.getHeight(),
                    f.getRotation(),
                    f.getYOffset(),
                    f.getUOffset(),
                    f.getVOffset(),
                    f.getYLength(),
                    f.getULength(),
                    f.getVLength(),
                    f.getYRowStride(),
                    f.getYPixelStride(),
                    f.getURowStride(),
                    f.getUPixelStride(),
                    f.getVRowStride(),
                    f.getVPixelStride(),
                    inputWidth,
                    inputHeight,
                    channelsFirst,
                    scale,
                    padX,
                    padY);
            // A false result disables the native path for the rest of this instance's life and
            // lets preprocessYuv use the Java path.
            if (!ok) {
                nativePreprocessDisabled = true;
                SecureBasketballModelManager.logWarn("stage=tflite_preprocess result=native_unavailable fallback=java");
                return null;
            }
            ((Buffer) out).rewind();
            // No bitmap is produced; boxes are mapped with the upright frame sizes because scale
            // and padding were computed from them.
            return new PreprocessResult(null, scale, padX, padY, uprightWidth, uprightHeight,
                    PREPROCESS_MODE_NATIVE);
        } catch (Throwable throwable) {
            // Any throwable, native errors included, also disables the native path permanently.
            nativePreprocessDisabled = true;
            SecureBasketballModelManager.logWarn("stage=tflite_preprocess result=native_failed fallback=java"
                    + " throwable=" + throwable.getClass().getSimpleName()
                    + " message=" + sanitize(throwable.getMessage()), throwable);
            return null;
        }
    }

    @NonNull
    public final ByteBuffer fillInputFromBitmap(@NonNull Bitmap bitmap) {
        // The bitmap must be exactly the model input size, as letterbox produces, because
        // getPixels reads inputWidth x inputHeight pixels.
        int pixels = inputWidth * inputHeight;
        ensureInputBuffer(pixels);
        if (inputBuffer == null) {
            throw new IllegalStateException("input buffer unavailable");
        }
        ((Buffer) inputBuffer).rewind();
        bitmap.getPixels(pixelBuffer, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        return fillInputBuffer(pixels);
    }

    @NonNull
    public final ByteBuffer fillInputBuffer(int pixels) {
        if (inputBuffer == null) {
            throw new IllegalStateException("input buffer unavailable");
        }
        ((Buffer) inputBuffer).rewind();
        // Float input goes through the bulk scratch path; other types are written element by
        // element.
        if (inputDataType == DataType.FLOAT32) {
            fillFloatInput(inputBuffer, pixels);
            ((Buffer) inputBuffer).rewind();
            return inputBuffer;
        }
        if (channelsFirst) {
            // Planar layout: all red values first, then all green, then all blue.
            for (int channel = 0; channel < 3; channel++) {
                for (int value : pixelBuffer) {
                    int pixelComponent = channel == 0 ? (value >> 16)
                            : channel == 1 ? (value >> 8) : value;
                    putPixelComponent(inputBuffer, pixelComponent & 255);
                }
            }
        } else {
            for (int value : pixelBuffer) {
                putPixelComponent(inputBuffer, (value >> 16) & 255);
                putPixelComponent(inputBuffer, (value >> 8) & 255);
                putPixelComponent(inputBuffer, value & 255);
            }
        }
        ((Buffer) inputBuffer).rewind();
        return inputBuffer;
    }

    /**
     * Encoding follows the input type: FLOAT32 as 0..1 floats, UINT8 as raw bytes, INT32 as raw
     * 0..255 ints; other types get scaled floats, matching the 4 bytes dataTypeSize gives them.
     */
    public final void putPixelComponent(@NonNull ByteBuffer buffer, int value) {
        if (inputDataType == DataType.FLOAT32) {
            buffer.putFloat(value / 255f);
        } else if (inputDataType == DataType.UINT8) {
            buffer.put((byte) (value & 0xFF));
        } else if (inputDataType == DataType.INT32) {
            buffer.putInt(value);
        } else {
            buffer.putFloat(value / 255f);
        }
    }

    @NonNull
    public final PreprocessResult preprocessYuv(@NonNull BasketballYuvFrame frame) {
        // Scale and padding are computed on the upright display size, so boxes map onto the frame
        // as shown rather than as stored.
        int pixels = inputWidth * inputHeight;
        ensureInputBuffer(pixels);
        int srcWidth = frame.getDisplayWidth();
        int srcHeight = frame.getDisplayHeight();
        // Example: a 720x1280 portrait frame into 320x320 gives scale 0.25, padX 70 and padY 0.
        float scale = Math.min((float) inputWidth / srcWidth, (float) inputHeight / srcHeight);
        float padX = (inputWidth - srcWidth * scale) * 0.5f;
        float padY = (inputHeight - srcHeight * scale) * 0.5f;
        if (canUseNativePreprocess()) {
            PreprocessResult nativeResult = tryNativePreprocess(frame, scale, padX, padY, srcWidth, srcHeight);
            if (nativeResult != null) {
                return nativeResult;
            }
        }
        // Every Java YUV path is tagged as native fallback, even when native preprocessing was
        // never eligible.
        return letterboxFrameJava(frame, pixels, srcWidth, srcHeight, scale, padX, padY, PREPROCESS_MODE_NATIVE_FALLBACK_JAVA);
    }

    @NonNull
    public final PreprocessResult letterboxFrameJava(@NonNull BasketballYuvFrame frame, int pixels,
                                                     int srcWidth, int srcHeight,
                                                     float scale, float padX, float padY, int mode) {
        int fillColor = Color.rgb(114, 114, 114);
        int index = 0;
        for (int y = 0; y < inputHeight; y++) {
            // Maps pixel centres back into the source: output row y samples (y + 0.5 - padY) /
            // scale - 0.5, so with scale 0.25 and padY 0 row 0 samples source row 1.5.
            float sourceY = (y + 0.5f - padY) / scale - 0.5f;
            boolean yOutside = sourceY < 0f || sourceY > srcHeight - 1;
            for (int x = 0; x < inputWidth; x++) {
                float sourceX = (x + 0.5f - padX) / scale - 0.5f;
                // Samples outside the scaled image take the same grey that letterbox uses for
                // padding.
                boolean outside = yOutside || sourceX < 0f || sourceX > srcWidth - 1;
                pixelBuffer[index++] = outside ? fillColor : frame.getRotatedRgbAt(sourceX, sourceY);
            }
        }
        // Converts pixelBuffer into inputBuffer in the model's element type.
        fillInputBuffer(pixels);
        return new PreprocessResult(null, scale, padX, padY, srcWidth, srcHeight, mode);
    }

    public final boolean canUseNativePreprocess() {
        // The native routine only fills float tensors, so non-float models, and any instance whose
        // native path has failed, use Java.
        return !nativePreprocessDisabled
                && inputDataType == DataType.FLOAT32
                && bytesPerElement == 4
                && inputWidth > 0
                && inputHeight > 0;
    }

    public final void fillFloatInput(@NonNull ByteBuffer buffer, int pixels) {
        int componentCount = pixels * 3;
        // Scratch array and view are reused while sizes match; replacing inputBuffer has already
        // set the view to null.
        if (floatScratch == null || floatScratch.length != componentCount) {
            floatScratch = new float[componentCount];
        }
        if (floatInputView == null || floatInputView.capacity() != componentCount) {
            // The view shares inputBuffer's memory and byte order, so writes through it fill the
            // tensor; its position is separate from the ByteBuffer's.
            floatInputView = buffer.asFloatBuffer();
        }
        if (channelsFirst) {
            int greenOffset = pixels;
            int blueOffset = pixels * 2;
            for (int i = 0; i < pixels; i++) {
                int value = pixelBuffer[i];
                floatScratch[i] = ((value >> 16) & 255) * INV_255;
                floatScratch[greenOffset + i] = ((value >> 8) & 255) * INV_255;
                floatScratch[blueOffset + i] = (value & 255) * INV_255;
            }
        } else {
            int writeIndex = 0;
            for (int value : pixelBuffer) {
                floatScratch[writeIndex++] = ((value >> 16) & 255) * INV_255;
                floatScratch[writeIndex++] = ((value >> 8) & 255) * INV_255;
                floatScratch[writeIndex++] = (value & 255) * INV_255;
            }
        }
        ((Buffer) floatInputView).rewind();
        // One bulk put copies every component instead of one ByteBuffer call per value.
        floatInputView.put(floatScratch, 0, componentCount);
    }

    public final void ensureInputBuffer(int pixels) {
        // Size is pixels times three channels times element size, e.g. a 320x320 float input needs
        // 1,228,800 bytes.
        int requiredBytes = pixels * 3 * bytesPerElement;
        if (inputBuffer == null || inputBuffer.capacity() != requiredBytes) {
            inputBuffer = ByteBuffer.allocateDirect(requiredBytes);
            // TFLite reads direct buffers in native byte order, so the order is set before
            // anything is written.
            inputBuffer.order(ByteOrder.nativeOrder());
            floatInputView = null;
        }
        if (pixelBuffer == null || pixelBuffer.length != pixels) {
            pixelBuffer = new int[pixels];
        }
    }

    public final int dataTypeSize(@NonNull DataType type) {
        // INT32 and any other type share the 4-byte default.
        switch (type) {
            case UINT8:
                return 1;
            case FLOAT32:
            default:
                return 4;
        }
    }

    @NonNull
    public final List<BasketballDetection> decodeStandardOutput(@NonNull float[][] output,
                                                                @NonNull PreprocessResult result) {
        // Restores the model's meaning of channels and anchors when the output is anchor-major.
        int channels = outputChannelFirst ? outputChannels : outputAnchors;
        int anchors = outputChannelFirst ? outputAnchors : outputChannels;
        // Fewer than six channels cannot hold four box values plus class scores.
        if (channels < 6 || anchors <= 0) {
            return Collections.emptyList();
        }
        // Exactly 64 + 3 = 67 channels selects the DFL grid decoder; any other count is read as
        // cx, cy, w, h followed by class scores.
        if (isDflLayout(channels)) {
            return decodeStridedGrid(output, result, anchors);
        }
        int classes = channels - 4;
        ArrayList<BasketballDetection> raw = new ArrayList<>();
        for (int anchor = 0; anchor < anchors; anchor++) {
            int bestClass = -1;
            float bestScore = 0f;
            // Class scores are used as probabilities without sigmoid; bestScore starts at 0, so an
            // anchor whose scores are all 0 or below is skipped.
            for (int clsId = 0; clsId < classes; clsId++) {
                float score = outputValue(output, clsId + 4, anchor);
                if (score > bestScore) {
                    bestScore = score;
                    bestClass = clsId;
                }
            }
            // Ids above 2 are dropped even when they pass, since classThreshold would give them
            // the ball value.
            if (bestClass < 0 || bestScore < classThreshold(bestClass)
                    || bestClass != 0 && bestClass != 1 && bestClass != 2) {
                continue;
            }
            RectF box = boxFromXywh(outputValue(output, 0, anchor), outputValue(output, 1, anchor),
                    outputValue(output, 2, anchor), outputValue(output, 3, anchor), result);
            // Boxes that collapse after clamping to 0..1, such as ones lying entirely in the
            // padding, are dropped.
            if (!(box.width() <= 0f) && !(box.height() <= 0f)) {
                raw.add(new BasketballDetection(bestClass, bestScore, box));
            }
        }
        // Returns already suppressed boxes; detect and detectYuv run suppression once more on the
        // result.
        return nonMaxSuppression(raw);
    }

    public final boolean isDflLayout(int channels) {
        return channels == CLASS_CHANNEL_OFFSET + CLASS_COUNT;
    }

    @NonNull
    public final List<BasketballDetection> decodeStridedGrid(@NonNull float[][] output,
                                                             @NonNull PreprocessResult result,
                                                             int maxAnchors) {
        ArrayList<BasketballDetection> raw = new ArrayList<>();
        int anchor = 0;
        for (int stride : STRIDES) {
            // Grid sizes come from integer division of the input size, e.g. 320 / 32 = 10 cells
            // per row.
            int gridWidth = inputWidth / stride;
            int gridHeight = inputHeight / stride;
            for (int y = 0; y < gridHeight; y++) {
                for (int x = 0; x < gridWidth; x++) {
                    // Stops early when the output holds fewer anchors than the grids describe.
                    if (anchor >= maxAnchors) {
                        return nonMaxSuppression(raw);
                    }
                    float bestLogit = -Float.MAX_VALUE;
                    int bestClass = -1;
                    for (int clsId = 0; clsId < CLASS_COUNT; clsId++) {
                        float logitValue = outputValue(output, clsId + CLASS_CHANNEL_OFFSET, anchor);
                        if (logitValue > bestLogit) {
                            bestLogit = logitValue;
                            bestClass = clsId;
                        }
                    }
                    // Only the winning logit is compared, in logit space, and sigmoid runs only on
                    // survivors.
                    if (bestClass >= 0 && bestLogit >= CLASS_LOGIT_THRESHOLDS[bestClass]) {
                        float score = sigmoid(bestLogit);
                        // Anchor centre in grid cells; the side distances are in cells as well and
                        // are multiplied by the stride to get input pixels.
                        float cx = x + 0.5f;
                        float cy = y + 0.5f;
                        float left = dflExpectation(output, anchor, 0);
                        float top = dflExpectation(output, anchor, 1);
                        float right = dflExpectation(output, anchor, 2);
                        float bottom = dflExpectation(output, anchor, 3);
                        // Example: stride 8, x = 10 and a left distance of 3 give a left edge of
                        // (10.5 - 3) * 8 = 60 input pixels.
                        RectF box = boxFromCorners((cx - left) * stride, (cy - top) * stride,
                                (cx + right) * stride, (cy + bottom) * stride, result);
                        if (box.width() > 0f && box.height() > 0f) {
                            raw.add(new BasketballDetection(bestClass, score, box));
                        }
                    }
                    anchor++;
                }
            }
        }
        return nonMaxSuppression(raw);
    }

    public final float dflExpectation(@NonNull float[][] output, int anchor, int side) {
        // Bins for side s occupy channels s*16 to s*16+15, in the order left, top, right, bottom.
        int base = side * DFL_BINS;
        float max = -Float.MAX_VALUE;
        // Subtracting the maximum before exp keeps the softmax from overflowing on large logits.
        for (int i = 0; i < DFL_BINS; i++) {
            max = Math.max(max, outputValue(output, base + i, anchor));
        }
        double sum = 0d;
        double weighted = 0d;
        for (int i = 0; i < DFL_BINS; i++) {
            double expValue = Math.exp(outputValue(output, base + i, anchor) - max);
            sum += expValue;
            // Expected bin index: two equally strong bins 2 and 4 with the rest negligible give
            // about 3.
            weighted += expValue * i;
        }
        // The guard avoids dividing by zero; with the maximum subtracted, the sum is at least 1
        // for finite inputs.
        return sum <= 0d ? 0f : (float) (weighted / sum);
    }

    public final float sigmoid(float value) {
        // Bounds the input to plus or minus 80 before exp.
        double clamped = Math.max(-80f, Math.min(80f, value));
        return (float) (1d / (Math.exp(-clamped) + 1d));
    }

    public final float outputValue(@NonNull float[][] output, int row, int anchor) {
        // Row is the channel index in both layouts.
        return outputChannelFirst ? output[row][anchor] : output[anchor][row];
    }

    /** 统计每个类别的最高得分，仅用于日志。 */
    @NonNull
    public final DetectionScoreSummary summarizeScores(@NonNull float[][] output) {
        int channels = outputChannelFirst ? outputChannels : outputAnchors;
        int anchors = outputChannelFirst ? outputAnchors : outputChannels;
        if (anchors > 0 && channels >= 6) {
            DetectionScoreSummary summary = new DetectionScoreSummary();
            if (isDflLayout(channels)) {
                // DFL logits go through sigmoid so the summary compares with the probability
                // thresholds in the log.
                int classes = Math.min(CLASS_COUNT, channels - CLASS_CHANNEL_OFFSET);
                for (int anchor = 0; anchor < anchors; anchor++) {
                    for (int clsId = 0; clsId < classes; clsId++) {
                        summary.update(clsId, sigmoid(outputValue(output, clsId + CLASS_CHANNEL_OFFSET, anchor)));
                    }
                }
                return summary;
            }
            int classes = channels - 4;
            for (int anchor = 0; anchor < anchors; anchor++) {
                for (int clsId = 0; clsId < classes; clsId++) {
                    // Plain-layout scores are logged as the model emits them.
                    summary.update(clsId, outputValue(output, clsId + 4, anchor));
                }
            }
            return summary;
        }
        // Outputs too small to decode give an all -1 summary, logged as none.
        return new DetectionScoreSummary();
    }

    @NonNull
    public final RectF boxFromXywh(float cx, float cy, float w, float h,
                                   @NonNull PreprocessResult result) {
        // If every value is within ±2 the box is treated as normalised and scaled to input pixels;
        // otherwise it is taken as pixels already.
        float maxValue = Math.max(Math.max(Math.abs(cx), Math.abs(cy)),
                Math.max(Math.abs(w), Math.abs(h)));
        if (maxValue <= 2f) {
            cx *= inputWidth;
            cy *= inputHeight;
            w *= inputWidth;
            h *= inputHeight;
        }
        float left = cx - w * 0.5f;
        float top = cy - h * 0.5f;
        float right = cx + w * 0.5f;
        float bottom = cy + h * 0.5f;
        // Undoes the letterbox, then normalises: with scale 0.25, padY 70 and a 720-pixel source,
        // y = 160 maps to (160 - 70) / 0.25 / 720 = 0.5.
        left = clamp01((left - result.padX) / result.scale / result.srcWidth);
        top = clamp01((top - result.padY) / result.scale / result.srcHeight);
        right = clamp01((right - result.padX) / result.scale / result.srcWidth);
        bottom = clamp01((bottom - result.padY) / result.scale / result.srcHeight);
        return new RectF(left, top, right, bottom);
    }

    @NonNull
    public final RectF boxFromCorners(float left, float top, float right, float bottom,
                                      @NonNull PreprocessResult result) {
        // Same inverse letterbox mapping as boxFromXywh, for corners already in input pixels.
        left = clamp01((left - result.padX) / result.scale / result.srcWidth);
        top = clamp01((top - result.padY) / result.scale / result.srcHeight);
        right = clamp01((right - result.padX) / result.scale / result.srcWidth);
        bottom = clamp01((bottom - result.padY) / result.scale / result.srcHeight);
        return new RectF(left, top, right, bottom);
    }

    @NonNull
    public final List<BasketballDetection> nonMaxSuppression(@NonNull List<BasketballDetection> detections) {
        if (detections.isEmpty()) {
            return Collections.emptyList();
        }
        // Sorts the caller's list in place, highest score first.
        Collections.sort(detections, new Comparator<BasketballDetection>() {
            @Override
            public int compare(BasketballDetection first, BasketballDetection second) {
                return Float.compare(second.score, first.score);
            }
        });
        ArrayList<BasketballDetection> kept = new ArrayList<>();
        for (BasketballDetection detection : detections) {
            boolean overlaps = false;
            for (BasketballDetection existing : kept) {
                // Suppression is per kind, so a ball box overlapping a person box is kept.
                if (detection.kind == existing.kind && iou(detection.box, existing.box) > NMS_IOU_THRESHOLD) {
                    overlaps = true;
                    break;
                }
            }
            if (!overlaps) {
                kept.add(detection);
                // Stops once MAX_DETECTIONS boxes are kept, across all kinds.
                if (kept.size() >= MAX_DETECTIONS) {
                    break;
                }
            }
        }
        return kept;
    }

    public final float iou(@NonNull RectF first, @NonNull RectF second) {
        float left = Math.max(first.left, second.left);
        float top = Math.max(first.top, second.top);
        float right = Math.min(first.right, second.right);
        float bottom = Math.min(first.bottom, second.bottom);
        // Example: [0,0,0.2,0.2] and [0.1,0,0.3,0.2] intersect in 0.02 with union 0.06, IoU 0.33,
        // below 0.45, so both survive.
        float intersection = Math.max(0f, right - left) * Math.max(0f, bottom - top);
        float union = first.width() * first.height() + second.width() * second.height() - intersection;
        // Zero-area boxes give IoU 0 instead of dividing by zero.
        return union <= 0f ? 0f : intersection / union;
    }

    /**
     * Any id other than 1 or 2, negatives included, gets the ball threshold.
     */
    public static float classThreshold(int clsId) {
        if (clsId == 1) {
            return HOOP_THRESHOLD;
        }
        if (clsId == 2) {
            return PERSON_THRESHOLD;
        }
        return BALL_THRESHOLD;
    }

    public final float classScoreThreshold(int clsId) {
        return classThreshold(clsId);
    }

    public final float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public final float clamp01(float value) {
        if (value < 0f) {
            return 0f;
        }
        if (value > 1f) {
            return 1f;
        }
        return value;
    }

    /**
     * Runs inference, and after the first GPU failure switches to CPU and retries the same input
     * once.
     */
    @NonNull
    public final float[][] runWithFallback(@NonNull ByteBuffer input) {
        try {
            return runInterpreter(input);
        } catch (Throwable throwable) {
            // Rethrows when the CPU backend is already active or the single fallback was used.
            if (!isGpuDelegate() || gpuFailed) {
                throw throwable;
            }
            gpuFailed = true;
            SecureBasketballModelManager.logWarn("stage=inference result=gpu_failed fallback=CPU_XNNPACK"
                    + " throwable=" + throwable.getClass().getSimpleName()
                    + " message=" + sanitize(throwable.getMessage()), throwable);
            // The input is rewound after the failed run so the retry reads the tensor from its
            // start.
            fallbackToCpu();
            ((Buffer) input).rewind();
            return runInterpreter(input);
        }
    }

    public final boolean isGpuDelegate() {
        return delegateName != null && delegateName.startsWith("GPU");
    }

    public final void fallbackToCpu() {
        long fallbackStartMs = SystemClock.elapsedRealtime();
        try {
            // The interpreter is closed before the delegate it was built with.
            interpreter.close();
        } catch (Throwable ignored) {
        }
        if (gpuDelegate != null) {
            try {
                gpuDelegate.close();
            } catch (Throwable ignored) {
            }
            gpuDelegate = null;
        }
        interpreter = createInterpreter();
        delegateName = "CPU_XNNPACK";
        // Output arrays are dropped and reallocated on the next run.
        output2d = null;
        output3d = null;
        SecureBasketballModelManager.logInfo("stage=tflite_fallback result=ok delegate=CPU_XNNPACK elapsedMs=" + elapsedSince(fallbackStartMs));
    }

    @NonNull
    public final Interpreter createInterpreter() {
        Interpreter.Options options = new Interpreter.Options();
        // XNNPACK CPU path with threadCount threads over the same model buffer.
        options.setNumThreads(threadCount());
        options.setUseXNNPACK(true);
        return new Interpreter(modelBuffer, options);
    }

    @NonNull
    public final float[][] runInterpreter(@NonNull ByteBuffer input) {
        // With a batch dimension only the first batch element is returned.
        if (outputHasBatch) {
            if (output3d == null) {
                output3d = new float[1][outputChannels][outputAnchors];
            }
            interpreter.run(input, output3d);
            // Returns the detector-owned array; callers must finish with it before the next run
            // overwrites it.
            return output3d[0];
        }
        if (output2d == null) {
            output2d = new float[outputChannels][outputAnchors];
        }
        interpreter.run(input, output2d);
        return output2d;
    }

    public void close() {
        // Each resource is closed on its own, so an error closing one does not skip the others.
        if (interpreter != null) {
            try {
                interpreter.close();
            } catch (Throwable ignored) {
            }
            interpreter = null;
        }
        if (gpuDelegate != null) {
            try {
                gpuDelegate.close();
            } catch (Throwable ignored) {
            }
            gpuDelegate = null;
        }
        // Native model memory is released only after the interpreter using it is closed.
        if (nativeOwned) {
            SecureModelNativeBridge.release(modelBuffer);
        }
        if (letterboxBitmap != null && !letterboxBitmap.isRecycled()) {
            letterboxBitmap.recycle();
        }
        letterboxBitmap = null;
        letterboxCanvas = null;
        // Buffers are dropped and the interpreter is null from here on, so the instance must not
        // run inference again.
        inputBuffer = null;
        floatInputView = null;
        pixelBuffer = null;
        floatScratch = null;
        output2d = null;
        output3d = null;
    }

    /**
     * Carries what is needed to map model coordinates back: scale and padding describe the
     * letterbox, srcWidth and srcHeight the upright source used to normalise boxes.
     */
    public static final class PreprocessResult {
        @Nullable
        public final Bitmap bitmap;
        public final float scale;
        public final float padX;
        public final float padY;
        public final int srcWidth;
        public final int srcHeight;
        /**
         * One of the PREPROCESS_MODE values, used by the perf counters and logs.
         */
        public final int mode;

        public PreprocessResult(@Nullable Bitmap bitmap, float scale, float padX, float padY, int srcWidth, int srcHeight) {
            // Bitmap results default to Java mode.
            this(bitmap, scale, padX, padY, srcWidth, srcHeight, PREPROCESS_MODE_JAVA);
        }

        public PreprocessResult(@Nullable Bitmap bitmap, float scale, float padX, float padY,
                                int srcWidth, int srcHeight, int mode) {
            this.bitmap = bitmap;
            this.scale = scale;
            this.padX = padX;
            this.padY = padY;
            this.srcWidth = srcWidth;
            this.srcHeight = srcHeight;
            this.mode = mode;
        }
    }

    /**
     * Mode codes stored in PreprocessResult.mode and counted by recordTimingWithMode.
     */
    public static final int PREPROCESS_MODE_JAVA = 0;
    public static final int PREPROCESS_MODE_NATIVE = 1;
    public static final int PREPROCESS_MODE_NATIVE_FALLBACK_JAVA = 2;
    public static final boolean PREPROCESS_NATIVE_ENABLED = true;
}
