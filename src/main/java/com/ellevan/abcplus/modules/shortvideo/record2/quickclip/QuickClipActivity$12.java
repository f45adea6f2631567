package com.ellevan.abcplus.modules.shortvideo.record2.quickclip;

import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.evratix.common.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * FFmpeg callback for cutting one clip record. It captures the whole export state, so completion
 * can continue the chain with this record's result.
 */
class QuickClipActivity$12 implements IFFmpegCallBack {
    public final QuickClipActivity this$0;
    public final int recordIndex;
    public final ArrayList records;
    public final QuickClipRepository.ClipRecord record;
    public final long durationMs;
    public final File clipFile;
    public final String sourceKey;
    public final ArrayList clipPaths;
    public final long sessionTimeMs;
    public final String exportName;
    public final File outputFile;
    public final ArrayList segmentPaths;
    public final LinkedHashMap extraFields;
    public final boolean draftEnabled;
    public final boolean exportEnabled;

    public QuickClipActivity$12(
            QuickClipActivity quickClipActivity,
            int i,
            ArrayList arrayList,
            QuickClipRepository.ClipRecord clipRecord,
            long j,
            File file,
            String str,
            ArrayList arrayList2,
            long j2,
            String str2,
            File file2,
            ArrayList arrayList3,
            LinkedHashMap linkedHashMap,
            boolean z,
            boolean z2) {
        this.this$0 = quickClipActivity;
        this.recordIndex = i;
        this.records = arrayList;
        this.record = clipRecord;
        this.durationMs = j;
        this.clipFile = file;
        this.sourceKey = str;
        this.clipPaths = arrayList2;
        this.sessionTimeMs = j2;
        this.exportName = str2;
        this.outputFile = file2;
        this.segmentPaths = arrayList3;
        this.extraFields = linkedHashMap;
        this.draftEnabled = z;
        this.exportEnabled = z2;
    }

    /**
     * The source key is recorded as a produced clip path before draft-and-export runs, so that
     * step sees this segment.
     */
    public final void addSegmentAndContinue(
            ArrayList clipPaths,
            String sourceKey,
            long sessionTimeMs,
            String exportName,
            File clipFile,
            File outputFile,
            ArrayList records,
            ArrayList segmentPaths,
            LinkedHashMap extraFields,
            boolean draftEnabled,
            boolean exportEnabled,
            int recordIndex) {
        clipPaths.add(sourceKey);
        QuickClipActivity.saveDraftAndExport(
                this.this$0,
                sessionTimeMs,
                exportName,
                clipFile,
                outputFile,
                clipPaths,
                records,
                segmentPaths,
                extraFields,
                draftEnabled,
                exportEnabled,
                recordIndex);
    }

    /**
     * Runs on the UI thread after FFmpeg completes. If the source still matches, the record is
     * saved and the chain continues from the save callback. Otherwise the export step is called
     * with a fixed message, and this segment is not added.
     */
    public final void cutSegment(
            String sourceKey,
            int sourceIndex,
            QuickClipRepository.ClipRecord rec,
            ArrayList records,
            ArrayList clipPaths,
            long sessionTimeMs,
            String exportName,
            File clipFile,
            File outputFile,
            ArrayList segmentPaths,
            LinkedHashMap extraFields,
            boolean draftEnabled,
            boolean exportEnabled) {
        // The label only identifies the record in the check. For example, index 2 gives "cut
        // record index=2".
        if (QuickClipActivity.isSourceMatch(
                this.this$0,
                sourceKey,
                "cut record index=" + sourceIndex)) {
            QuickClipActivity.saveClipRecord(
                    this.this$0,
                    sourceKey,
                    rec,
                    sourceIndex,
                    records.size(),
                    () -> addSegmentAndContinue(
                            clipPaths,
                            sourceKey,
                            sessionTimeMs,
                            exportName,
                            clipFile,
                            outputFile,
                            records,
                            segmentPaths,
                            extraFields,
                            draftEnabled,
                            exportEnabled,
                            sourceIndex));
        } else {
            QuickClipActivity.exportClipFiles(
                    this.this$0,
                    sessionTimeMs,
                    exportName,
                    clipFile,
                    outputFile,
                    clipPaths,
                    records,
                    segmentPaths,
                    extraFields,
                    draftEnabled,
                    exportEnabled,
                    sourceIndex,
                    sourceKey,
                    "\u7247\u6bb5\u8f93\u51fa\u65e0\u6548");
        }
    }

    /**
     * Leaves fullscreen and resets the editor before reloading the file and clearing the dialogs,
     * then shows a toast.
     */
    public final void handleCancel(File clipFile) {
        QuickClipActivity.setFullscreenState(this.this$0, false);
        QuickClipActivity.resetEditor(this.this$0);
        QuickClipActivity.loadDraftFile(this.this$0, clipFile);
        QuickClipActivity.clearDialogViews(this.this$0);
        ToastUtils.showToast(this.this$0, "\u5df2\u53d6\u6d88\u5feb\u526a");
    }

    /**
     * Builds "...code=<returnCode> error=<resolved name>" and passes it to the same export step
     * used for a mismatched source, so a failed cut adds no segment.
     */
    public final void reportClipFailure(
            int returnCode,
            String rc,
            long sessionTimeMs,
            String exportName,
            File clipFile,
            File outputFile,
            ArrayList clipPaths,
            ArrayList records,
            ArrayList segmentPaths,
            LinkedHashMap extraFields,
            boolean draftEnabled,
            boolean exportEnabled,
            int recordIndex,
            String sourceKey) {
        StringBuilder sb = new StringBuilder();
        sb.append("\u5feb\u901f\u88c1\u526a\u5931\u8d25 code=");
        sb.append(returnCode);
        sb.append(" error=");
        sb.append(QuickClipActivity.resolveDisplayName(this.this$0, rc));
        String message = sb.toString();
        QuickClipActivity.exportClipFiles(
                this.this$0,
                sessionTimeMs,
                exportName,
                clipFile,
                outputFile,
                clipPaths,
                records,
                segmentPaths,
                extraFields,
                draftEnabled,
                exportEnabled,
                recordIndex,
                sourceKey,
                message);
    }

    @Override
    public void onCancel() {
        // Activity.runOnUiThread runs the action at once when already on the main thread, and
        // posts it otherwise.
        this.this$0.runOnUiThread(() -> handleCancel(this.clipFile));
    }

    @Override
    public void onComplete() {
        this.this$0.runOnUiThread(
                () -> cutSegment(
                        this.sourceKey,
                        this.recordIndex,
                        this.record,
                        this.records,
                        this.clipPaths,
                        this.sessionTimeMs,
                        this.exportName,
                        this.outputFile,
                        this.clipFile,
                        this.segmentPaths,
                        this.extraFields,
                        this.draftEnabled,
                        this.exportEnabled));
    }

    @Override
    public void onError(int returnCode, String rc) {
        this.this$0.runOnUiThread(
                () -> reportClipFailure(
                        returnCode,
                        rc,
                        this.sessionTimeMs,
                        this.exportName,
                        this.outputFile,
                        this.clipFile,
                        this.clipPaths,
                        this.records,
                        this.segmentPaths,
                        this.extraFields,
                        this.draftEnabled,
                        this.exportEnabled,
                        this.recordIndex,
                        this.sourceKey));
    }

    @Override
    public void onProgress(int procSingle, long progress) {
        // Fraction of the clip processed, capped at 1.0. Progress 4500 of durationMs 9000 gives
        // 0.5, and 12000 gives 1.0.
        float f = Math.min(1.0f, (((float) progress) * 1.0f) / ((float) this.durationMs));
        QuickClipActivity quickClipActivity = this.this$0;
        int recordIndex = this.recordIndex;
        // Called directly on the callback's thread, not through runOnUiThread.
        QuickClipActivity.showClipInfo(
                quickClipActivity,
                recordIndex,
                this.records.size(),
                f,
                QuickClipActivity.formatClipRecord(
                        this.this$0,
                        recordIndex,
                        this.records.size(),
                        this.record));
    }

    @Override
    public void onStart() {
        QuickClipActivity quickClipActivity = this.this$0;
        int recordIndex = this.recordIndex;
        // Shows the record's info with zero progress before any progress arrives.
        QuickClipActivity.showClipInfo(
                quickClipActivity,
                recordIndex,
                this.records.size(),
                0.0f,
                QuickClipActivity.formatClipRecord(
                        this.this$0,
                        recordIndex,
                        this.records.size(),
                        this.record));
    }
}
