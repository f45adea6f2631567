package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.util.Log;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;

import java.io.File;
import java.util.ArrayList;

/**
 * Callback for the fast concatenation. On error it retries the same segments with concatSmart,
 * passing the size hints.
 */
class LocalVideoSelectFragment$19 extends CommonCallBack {
    public final LocalVideoSelectFragment fragment;
    public final long startTime;
    public final File outputFile;
    public final ArrayList segmentPaths;
    public final int widthHint;
    public final int heightHint;

    public LocalVideoSelectFragment$19(LocalVideoSelectFragment fragment, long startTime, File outputFile, ArrayList segmentPaths, int widthHint, int heightHint) {
        super();
        this.fragment = fragment;
        this.startTime = startTime;
        this.outputFile = outputFile;
        this.segmentPaths = segmentPaths;
        this.widthHint = widthHint;
        this.heightHint = heightHint;
    }

    @Override
    public void onProgress(int progress, long totalTime) {
        // Only totalTime and the export start time are forwarded; the progress value is ignored.
        LocalVideoSelectFragment.updateExportProgress(fragment, totalTime, startTime);
    }

    @Override
    public void onComplete() {
        LocalVideoSelectFragment.onExportComplete(fragment, outputFile, segmentPaths);
    }

    @Override
    public void onError(int errorCode, @Nullable String errorMsg) {
        // Partial output from the failed attempt is cleared before concatSmart writes to the same
        // path.
        LocalVideoSelectFragment.clearOutputFile(fragment, outputFile.getAbsolutePath());
        Log.w(
                "LocalVideoSelect",
                "fast concat failed, use smart concat. widthHint=" + widthHint + ", heightHint=" + heightHint
                        + ", code=" + errorCode + ", msg=" + errorMsg
        );
        // segmentPaths is a raw ArrayList. Every element must be a String, or toArray throws
        // ArrayStoreException.
        FFBuildUtil.INSTANCE.concatSmart(
                (String[]) segmentPaths.toArray(new String[0]),
                outputFile.getAbsolutePath(),
                widthHint,
                heightHint,
                true,
                new LocalVideoSelectFragment$19$1(this)
        );
    }
}
