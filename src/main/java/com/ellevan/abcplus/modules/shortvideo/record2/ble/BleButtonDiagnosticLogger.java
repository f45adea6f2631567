/*
 * Sends diagnostic lines to logcat and appends them to a per-process file under the app's files
 * directory. The file writes run on one daemon thread, so lines are appended one at a time in the
 * order they were submitted. The file is created lazily on the first write, given a header line,
 * and cached in logFile using a double-checked lock. Formatting helpers build event lines with a
 * timestamp and a process-wide increasing sequence number. They also quote and escape strings, and
 * render byte payloads as hex, as printable text or as unsigned values.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.clj.fastble.data.BleDevice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class BleButtonDiagnosticLogger {
  public static final String TAG = "BleButtonRaw";
  /**
   * Guards the one-time creation of the log file.
   */
  public static final Object lock = new Object();
  /**
   * Incremented by each formatEventLine call, so sequence numbers are unique and increasing across
   * threads.
   */
  public static final AtomicLong sequence = new AtomicLong();
  public static final Map<String, Long> lastEventTimes = new LinkedHashMap<>();
  /**
   * A single worker means file appends never interleave and keep their submission order.
   */
  public static final ExecutorService logExecutor =
      Executors.newSingleThreadExecutor(BleButtonDiagnosticLogger::createWriterThread);

  /**
   * Volatile so a file set by one thread is seen by other threads on the lock-free fast path.
   */
  @Nullable
  public static volatile File logFile;

  public static Thread createWriterThread(Runnable runnable) {
    Thread thread = new Thread(runnable, "BleButtonLogWriter");
    // A daemon thread does not keep the process alive just to finish pending log writes.
    thread.setDaemon(true);
    return thread;
  }

  public static void logDeviceDataAt(
      @Nullable Context context,
      @NonNull String source,
      @Nullable BleDevice device,
      @Nullable byte[] data,
      long uptimeMs,
      long receivedAtMs) {
  }

  public static void logDeviceFlag(
      @Nullable Context context,
      @NonNull String source,
      @Nullable BleDevice device,
      boolean flag,
      @Nullable String reason) {
  }

  public static void logDeviceData(
      @Nullable Context context,
      @NonNull String source,
      @Nullable BleDevice device,
      @Nullable byte[] data) {
    // Stamps the data with both the monotonic uptime and the wall-clock time at the moment of the
    // call.
    logDeviceDataAt(
        context,
        source,
        device,
        data,
        SystemClock.uptimeMillis(),
        System.currentTimeMillis());
  }

  public static void logEventDetail(
      @Nullable Context context,
      @NonNull String source,
      @Nullable String eventName,
      int clickCount,
      @NonNull String detail) {
  }

  public static void logTimingSnapshot(
      @Nullable Context context,
      @NonNull String source,
      long nowMs,
      long lastClickTimeMs,
      long remainWindowMs,
      int clickCount,
      boolean debounced) {
  }

  public static void logAsync(@Nullable Context context, @NonNull String line) {
    // Logcat output is written synchronously and always; the file write needs a context and is
    // queued.
    Log.i(TAG, line);
    if (context == null) {
      return;
    }
    // Capturing the application context keeps the queued task from holding on to a shorter-lived
    // context such as an activity.
    Context applicationContext = context.getApplicationContext();
    logExecutor.execute(() -> writeLineSync(applicationContext, line));
  }

  public static void writeLineSync(Context context, String line) {
    writeLine(context, line);
  }

  public static void writeLine(@NonNull Context context, @NonNull String line) {
    try {
      File file = getOrCreateLogFile(context);
      // Opens in append mode and closes the file for every line. Any failure, from file creation
      // or from writing, is logged and swallowed, so callers never see it.
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
        writer.write(line);
        writer.newLine();
      }
    } catch (Exception ex) {
      Log.e(TAG, "Unable to persist BLE button diagnostic", ex);
    }
  }

  @NonNull
  public static File getOrCreateLogFile(@NonNull Context context) throws Exception {
    // Reads the volatile field once, so the null check and the return use the same value.
    File cached = logFile;
    if (cached != null) {
      return cached;
    }
    synchronized (lock) {
      // Checks again under the lock, because another thread may have created the file while this
      // one waited.
      if (logFile != null) {
        return logFile;
      }
      File dir = new File(context.getFilesDir(), "ble_diagnostics");
      if (!dir.exists() && !dir.mkdirs()) {
        throw new IllegalStateException("Cannot create " + dir.getAbsolutePath());
      }
      String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
      // The second-resolution timestamp plus the process id give each process its own file.
      File newFile = new File(dir, "ble_button_" + timestamp + "_pid" + android.os.Process.myPid() + ".log");
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(newFile, true))) {
        // The header is written before the file is published, so every appended line follows it.
        writer.write("# BLE button diagnostic session app=1.8.5(185)"
            + " device=" + emptyIfNull(Build.MANUFACTURER) + "/" + emptyIfNull(Build.MODEL)
            + " sdk=" + Build.VERSION.SDK_INT
            + " process=" + android.os.Process.myPid());
        writer.newLine();
      }
      // Publishing only after the header is complete means no thread can append to a
      // half-initialized file.
      logFile = newFile;
      Log.i(TAG, "Persistent log file=" + newFile.getAbsolutePath());
      return newFile;
    }
  }

  @NonNull
  public static String formatEventLine(
      @NonNull String eventName,
      @NonNull String source,
      @NonNull String mac) {
    // The line's shape is "<timestamp> seq=N event=NAME source=\"...\" mac=\"...\"".
    return formatTimestamp(System.currentTimeMillis())
        + " seq=" + sequence.incrementAndGet()
        + " event=" + eventName
        + " source=" + quoteForLog(source)
        + " mac=" + quoteForLog(mac);
  }

  @NonNull
  public static String formatTimestamp(long timestampMs) {
    // Creates a new formatter on every call because SimpleDateFormat is not thread-safe and this
    // may run on several threads.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(timestampMs));
  }

  @Nullable
  public static File getLogFile() {
    return logFile;
  }

  @NonNull
  public static String quoteForLog(@Nullable String value) {
    // Backslashes are escaped first, so those added by the later replacements are not doubled; a"b
    // becomes "a\"b", and a newline becomes the two characters \n.
    return "\"" + emptyIfNull(value)
        .replace("\\", "\\\\")
        .replace("\r", "\\r")
        .replace("\n", "\\n")
        .replace("\"", "\\\"")
        + "\"";
  }

  @NonNull
  public static String emptyIfNull(@Nullable String value) {
    // TextUtils.isEmpty treats null and "" alike, so both yield "".
    return TextUtils.isEmpty(value) ? "" : value;
  }

  // Space-separated upper-case hex bytes, e.g. "0A FF 01".
  @NonNull
  public static String toHexString(@Nullable byte[] data) {
    if (data == null) {
      return "null";
    }
    StringBuilder builder = new StringBuilder(data.length * 3);
    for (byte value : data) {
      if (builder.length() > 0) {
        builder.append(' ');
      }
      // Masking makes a negative byte print as two digits, so -1 gives FF rather than FFFFFFFF.
      builder.append(String.format(Locale.US, "%02X", value & 0xFF));
    }
    return builder.toString();
  }

  // UTF-8 text with control characters replaced by '.'.
  @NonNull
  public static String toPrintableText(@Nullable byte[] data) {
    if (data == null) {
      return "null";
    }
    // Malformed UTF-8 sequences decode to the replacement character rather than throwing.
    String text = new String(data, StandardCharsets.UTF_8);
    StringBuilder builder = new StringBuilder(text.length());
    for (int index = 0; index < text.length(); index++) {
      char ch = text.charAt(index);
      // A line feed between two letters, for example, comes out as a dot between them.
      if (ch < ' ' || ch == '\u007f') {
        ch = '.';
      }
      builder.append(ch);
    }
    return builder.toString();
  }

  // Unsigned byte values as a bracketed list, e.g. "[10,255,1]".
  @NonNull
  public static String toUnsignedByteList(@Nullable byte[] data) {
    if (data == null) {
      return "null";
    }
    StringBuilder builder = new StringBuilder(data.length * 4 + 2);
    builder.append('[');
    for (int index = 0; index < data.length; index++) {
      if (index > 0) {
        builder.append(',');
      }
      // Masking prints -1 as 255.
      builder.append(data[index] & 0xFF);
    }
    return builder.append(']').toString();
  }
}
