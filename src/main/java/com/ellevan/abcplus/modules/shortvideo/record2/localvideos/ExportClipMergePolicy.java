/*
 * Allows a merge only for two non-marker clips of the same file where the candidate starts within
 * maxGapMs of the source's end; a negative gap counts as zero, and overlaps merge.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

final class ExportClipMergePolicy {
    public ExportClipMergePolicy() {
    }

    public static boolean shouldMerge(
            String sourcePath,
            boolean markerSource,
            long sourceEndMs,
            String candidatePath,
            boolean markerCandidate,
            long candidateStartMs,
            long maxGapMs
    ) {
        return !markerSource
                && !markerCandidate
                && sourcePath != null
                && sourcePath.equals(candidatePath)
                && candidateStartMs <= sourceEndMs + Math.max(0L, maxGapMs);
    }
}
