// Stand-in for FFmpegKit's FFprobeKit (not served): runs the machine's ffprobe and parses its JSON report.
package com.arthenica.ffmpegkit;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FFprobeKit {
    public static MediaInformationSession getMediaInformation(String path) {
        try {
            // Leaves out the -show_chapters flag that FFmpegKit passes, so the JSON report has no
            // chapters.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-hide_banner", "-print_format", "json",
                    "-show_format", "-show_streams", path).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            if (process.waitFor() != 0) {
                return new MediaInformationSession(null);
            }
            return new MediaInformationSession(new MediaInformation(new JSONObject(out.toString(StandardCharsets.UTF_8.name()))));
        } catch (IOException | JSONException e) {
            return new MediaInformationSession(null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new MediaInformationSession(null);
        }
    }
}
