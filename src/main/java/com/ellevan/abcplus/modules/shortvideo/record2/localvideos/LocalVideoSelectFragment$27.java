package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;

import java.util.Comparator;

/**
 * Orders subtitles by index, then by text. A null entry counts as index 0, and a null entry or
 * null text counts as "".
 */
class LocalVideoSelectFragment$27 implements Comparator<FFBuildUtil.SubtitleInfo> {
    public final LocalVideoSelectFragment fragment;

    public LocalVideoSelectFragment$27(LocalVideoSelectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(FFBuildUtil.SubtitleInfo a, FFBuildUtil.SubtitleInfo b) {
        int ai = 0;
        int indexCompare;
        if (a == null) {
            indexCompare = 0;
        } else {
            indexCompare = a.getIndex();
        }
        if (b != null) {
            ai = b.getIndex();
        }
        if (indexCompare != ai) {
            // Integer.compare avoids the overflow that subtracting indices could cause.
            return Integer.compare(indexCompare, ai);
        }
        String at = a == null ? "" : a.getText();
        String bt = b == null ? "" : b.getText();
        if (at == null) {
            at = "";
        }
        if (bt == null) {
            bt = "";
        }
        return at.compareTo(bt);
    }
}
