// Stand-in for FFmpegKit (not served): runs each command with the machine's ffmpeg (Debian's, on PATH) in a
// separate process, so that cuts, concatenations and burn-ins really happen; logs and progress come from its output.
package com.arthenica.ffmpegkit;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegKit {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<Long, FFmpegSession> RUNNING = new ConcurrentHashMap<>();
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    public static FFmpegSession executeWithArguments(String[] arguments) {
        FFmpegSession session = new FFmpegSession(arguments);
        run(session, null, null);
        return session;
    }

    public static FFmpegSession executeWithArgumentsAsync(String[] arguments, FFmpegSessionCompleteCallback completeCallback,
                                                          LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(arguments);
        RUNNING.put(session.getSessionId(), session);
        EXECUTOR.execute(() -> {
            run(session, logCallback, statisticsCallback);
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }

    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        return executeWithArgumentsAsync(parseArguments(command), completeCallback, logCallback, statisticsCallback);
    }

    public static void cancel(long sessionId) {
        FFmpegSession session = RUNNING.get(sessionId);
        if (session != null) {
            session.cancelled = true;
            Process process = session.process;
            if (process != null) {
                process.destroy();
            }
        }
    }

    /** Splits a command line into arguments; single or double quotes keep spaces inside one argument. */
    static String[] parseArguments(String command) {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        boolean inArgument = false;
        for (char c : command.toCharArray()) {
            if (quote != 0) {
                if (c == quote) quote = 0;
                else current.append(c);
            } else if (c == '\'' || c == '"') {
                quote = c;
                inArgument = true;
            } else if (Character.isWhitespace(c)) {
                if (inArgument) {
                    arguments.add(current.toString());
                    current.setLength(0);
                    inArgument = false;
                }
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (inArgument) arguments.add(current.toString());
        return arguments.toArray(new String[0]);
    }

    private static void run(FFmpegSession session, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        RUNNING.put(session.getSessionId(), session);
        try {
            List<String> command = new ArrayList<>();
            command.add("ffmpeg");
            command.add("-nostdin");
            for (String argument : session.getArguments()) {
                command.add(argument);
            }
            if (session.cancelled) {
                session.complete(new ReturnCode(ReturnCode.CANCEL), null);
                return;
            }
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            session.process = process;
            process.getOutputStream().close();
            Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        handleLine(session, line.toString(), logCallback, statisticsCallback);
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) handleLine(session, line.toString(), logCallback, statisticsCallback);
            int exit = process.waitFor();
            if (session.cancelled) {
                session.complete(new ReturnCode(ReturnCode.CANCEL), null);
            } else {
                if (exit == 0) FFmpegKitConfig.publishOutputs(session.getArguments());
                session.complete(new ReturnCode(exit), null);
            }
        } catch (IOException | RuntimeException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            session.complete(new ReturnCode(1), trace.toString());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            session.complete(new ReturnCode(ReturnCode.CANCEL), null);
        } finally {
            RUNNING.remove(session.getSessionId());
        }
    }

    private static void handleLine(FFmpegSession session, String line, LogCallback logCallback, StatisticsCallback statisticsCallback) {
        session.appendLog(line);
        if (logCallback != null) {
            logCallback.apply(new Log(session.getSessionId(), line));
        }
        // Statistics come only from output lines with a time= field and carry only that time in
        // milliseconds, e.g. time=00:01:02.50 gives (0*3600 + 1*60 + 2.5) * 1000 = 62500.
        // FFmpegKit's statistics also carry the frame number, fps, size, bitrate and speed.
        Matcher time = TIME.matcher(line);
        if (statisticsCallback != null && time.find()) {
            double millis = (Integer.parseInt(time.group(1)) * 3600 + Integer.parseInt(time.group(2)) * 60
                    + Double.parseDouble(time.group(3))) * 1000;
            statisticsCallback.apply(new Statistics(session.getSessionId(), millis));
        }
    }
}
