package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;

/**
 * Callback for the concatSmart attempt that follows a failed fast concatenation.
 */
class LocalVideoSelectFragment$19$1 extends CommonCallBack {
    public final LocalVideoSelectFragment$19 outer;

    public LocalVideoSelectFragment$19$1(LocalVideoSelectFragment$19 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void onComplete() {
        LocalVideoSelectFragment.onExportComplete(outer.fragment, outer.outputFile, outer.segmentPaths);
    }

    @Override
    public void onError(int errorCode, @Nullable String errorMsg) {
        // The segment files are deleted first. The failure is shown only if the fragment still has
        // a host activity.
        LocalVideoSelectFragment.deleteSegments(outer.fragment, outer.segmentPaths);
        if (LocalVideoSelectFragment.getHostActivityOrNull(outer.fragment) != null) {
            LocalVideoSelectFragment
                    .getHostActivity(outer.fragment)
                    .runOnUiThread(this::showExportFailed);
        }
    }

    private void showExportFailed() {
        LocalVideoSelectFragment.finishExport(outer.fragment, false, "导出失败");
    }
}
