// Stand-in for FFmpegKit's StatisticsCallback (not served).
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
