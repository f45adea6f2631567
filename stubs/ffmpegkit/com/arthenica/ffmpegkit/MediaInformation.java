// Stand-in for FFmpegKit's MediaInformation (not served): what ffprobe reports about a media file.
package com.arthenica.ffmpegkit;

import org.json.JSONObject;

public class MediaInformation {
    private final JSONObject allProperties;

    MediaInformation(JSONObject allProperties) {
        this.allProperties = allProperties;
    }

    /** ffprobe's whole JSON report: "streams" and "format". */
    public JSONObject getAllProperties() {
        return allProperties;
    }
}
