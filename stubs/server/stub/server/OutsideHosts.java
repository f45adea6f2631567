package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.server.StubServer.Reply;
import stub.server.StubServer.Req;
import stub.server.Store.StoredFile;

/**
 * Plain stand-ins for the outside hosts the app names, served by the stub server under their own
 * prefixes and reached through settings (see {@link StubServer#TENCENT_CLOUD_PROPERTY} and
 * {@link StubServer#CHAT_MODEL_PROPERTY}):
 * <ul>
 * <li>Tencent Cloud TTS API (tts.tencentcloudapi.com, actions TextToVoice, CreateTtsTask,
 * DescribeTtsTaskStatus). No speech is synthesised: the audio is silence of the text's reading
 * length ({@link SilentMp3}) and the subtitles time each character over it. The signature is
 * checked for its form only, since the stand-in holds no secret key. Realtime speech to text
 * (asr.cloud.tencent.com, a WebSocket) is served beside it by {@link RealtimeAsr}, and realtime
 * speech synthesis (tts.cloud.tencent.com, a WebSocket) by {@link RealtimeTts}.</li>
 * <li>The chat model API (api.deepseek.com /chat/completions). No language model runs here: a request
 * whose system prompt asks for a JSON array of subtitle lines gets the user's text cut into lines of
 * the asked length; one that asks for {"segments":[…]} gets the user's text cut, every character kept, into
 * segments of the asked length that split none of the given player names nor numbers; any other request gets a
 * JSON object whose "summary" is the start of the last section of the user's text, with empty "timeline",
 * "playerStats" and "candidates".</li>
 * </ul>
 */
final class OutsideHosts {

    static final String TENCENT_PREFIX = "/tencentcloud";
    static final String CHAT_PREFIX = "/chatmodel";

    private static final Pattern MAX_PER_LINE = Pattern.compile("每行不超过\\s*(\\d+)\\s*个字");
    private static final Pattern MAX_PER_SEGMENT = Pattern.compile("单条最多(\\d+)个字符[\\s\\S]*球员姓名：\\[(.*)]");

    private OutsideHosts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.route("POST", TENCENT_PREFIX + "/?", req -> Reply.ok(tencent(store, req)));
        server.route("POST", CHAT_PREFIX + "/chat/completions", req -> {
            if (req.token() == null || req.token().isEmpty()) {
                return Reply.error(401, "invalid_api_key", "Authentication Fails");
            }
            JsonArray messages = req.json().getAsJsonArray("messages");
            if (messages == null || messages.isEmpty()) return Reply.error(400, "invalid_request_error", "messages is required");
            String system = "";
            String user = "";
            for (JsonElement element : messages) {
                JsonObject message = element.getAsJsonObject();
                String role = Store.text(message, "role");
                if ("system".equals(role)) system = Store.text(message, "content");
                if ("user".equals(role)) user = Store.text(message, "content");
            }
            Matcher perLine = MAX_PER_LINE.matcher(system);
            Matcher perSegment = MAX_PER_SEGMENT.matcher(system);
            String content = system.contains("JSON 数组") && perLine.find()
                    ? StubServer.GSON.toJson(subtitleLines(user, Integer.parseInt(perLine.group(1))))
                    : system.contains("{\"segments\"") && perSegment.find()
                    ? StubServer.GSON.toJson(segments(user, Integer.parseInt(perSegment.group(1)), perSegment.group(2).split(", ")))
                    : StubServer.GSON.toJson(summaryObject(user));
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", content);
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("message", message);
            choice.addProperty("finish_reason", "stop");
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", "chatcmpl-" + Store.randomHex(8));
            reply.addProperty("object", "chat.completion");
            reply.addProperty("created", System.currentTimeMillis() / 1000);
            reply.addProperty("model", req.str("model"));
            reply.add("choices", choices);
            return Reply.ok(reply);
        });
    }

    // ------------------------------------------------------------------ Tencent Cloud API

    private static JsonObject tencent(Store store, Req req) {
        String action = req.header("X-TC-Action");
        String auth = req.header("Authorization");
        JsonObject response = new JsonObject();
        response.addProperty("RequestId", Store.randomHex(16));
        JsonObject body = req.json();
        if (auth == null || !auth.startsWith("TC3-HMAC-SHA256 Credential=") || !auth.contains("Signature=")) {
            tencentError(response, "AuthFailure.SignatureFailure", "The provided credentials could not be validated.");
        } else if ("TextToVoice".equals(action) || "CreateTtsTask".equals(action)) {
            String text = Store.text(body, "Text");
            if (text == null || text.isBlank()) {
                tencentError(response, "InvalidParameterValue.TextEmpty", "Text is empty.");
            } else {
                double factor = speedFactor(body.has("Speed") ? body.get("Speed").getAsDouble() : 0);
                byte[] audio = SilentMp3.forText(text, factor);
                if (action.equals("TextToVoice")) {
                    response.addProperty("Audio", Base64.getEncoder().encodeToString(audio));
                    response.addProperty("SessionId", Store.text(body, "SessionId"));
                    response.add("Subtitles", subtitles(text, factor));
                } else {
                    StoredFile file = store.storeBytes("tts.mp3", "audio/mpeg", audio, 0);
                    JsonObject data = new JsonObject();
                    data.addProperty("TaskId", file.id);
                    response.add("Data", data);
                }
            }
        } else if ("DescribeTtsTaskStatus".equals(action)) {
            StoredFile file = store.fileFor(Store.text(body, "TaskId"));
            if (file == null) {
                tencentError(response, "InvalidParameterValue.TaskId", "TaskId not found.");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("TaskId", file.id);
                data.addProperty("Status", 2);
                data.addProperty("StatusStr", "success");
                data.addProperty("ResultUrl", store.fileUrl(file));
                data.addProperty("ErrorMsg", "");
                response.add("Data", data);
            }
        } else {
            tencentError(response, "InvalidAction", "The action " + action + " is not supported.");
        }
        JsonObject root = new JsonObject();
        root.add("Response", response);
        return root;
    }

    private static void tencentError(JsonObject response, String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        response.add("Error", error);
    }

    /** How much faster than the usual pace a request's Speed (-2 to 6) reads. */
    static double speedFactor(double speed) {
        return Math.max(0.6, 1 + 0.2 * speed);
    }

    /** One cue per character, timed as {@link SilentMp3#forText} reads it. */
    static JsonArray subtitles(String text, double factor) {
        JsonArray cues = new JsonArray();
        double perChar = 1000 / (4.0 * factor);
        int index = 0;
        for (int offset = 0; offset < text.length(); ) {
            int codePoint = text.codePointAt(offset);
            JsonObject cue = new JsonObject();
            cue.addProperty("Text", new String(Character.toChars(codePoint)));
            cue.addProperty("BeginTime", Math.round(index * perChar));
            cue.addProperty("EndTime", Math.round((index + 1) * perChar));
            cue.addProperty("BeginIndex", index);
            cue.addProperty("EndIndex", index + 1);
            cues.add(cue);
            offset += Character.charCount(codePoint);
            index++;
        }
        return cues;
    }

    // ------------------------------------------------------------------ chat model

    /**
     * The text cut at its punctuation into phrases, packed into the fewest lines of at most {@code max}
     * characters; a longer phrase is cut into even parts. Punctuation and spaces are dropped.
     */
    static JsonArray subtitleLines(String text, int max) {
        JsonArray lines = new JsonArray();
        StringBuilder line = new StringBuilder();
        for (String phrase : text.split("[\\p{P}\\p{S}\\s]+")) {
            int length = phrase.codePointCount(0, phrase.length());
            if (length == 0) continue;
            if (line.codePointCount(0, line.length()) + length <= max) {
                line.append(phrase);
                continue;
            }
            if (line.length() > 0) lines.add(line.toString());
            line.setLength(0);
            int[] codePoints = phrase.codePoints().toArray();
            int parts = (length + max - 1) / max;
            int start = 0;
            for (int i = 1; i <= parts; i++) {
                int end = (int) Math.round((double) length * i / parts);
                if (i < parts) lines.add(new String(codePoints, start, end - start));
                else line.append(new String(codePoints, start, end - start));
                start = end;
            }
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    /**
     * The text, every character kept, packed into segments of at most {@code max} characters; a segment ends
     * after punctuation once half full, and never inside a given name or a number (3投2中, 10比8, 50%).
     */
    static JsonObject segments(String text, int max, String[] names) {
        StringBuilder words = new StringBuilder();
        for (String name : names) if (!name.isEmpty()) words.append(Pattern.quote(name)).append('|');
        Matcher word = Pattern.compile(words + "\\d+(?:[.比:：/投]\\d+)*[%％中]?|\\X").matcher(text);
        JsonArray segments = new JsonArray();
        StringBuilder segment = new StringBuilder();
        while (word.find()) {
            int length = segment.codePointCount(0, segment.length());
            if (length + word.group().codePointCount(0, word.group().length()) > max
                    || length * 2 >= max && segment.toString().matches("(?s).*\\p{P}\\s*")) {
                if (!segment.toString().isBlank()) segments.add(segment.toString());
                segment.setLength(0);
            }
            segment.append(word.group());
        }
        if (!segment.toString().isBlank()) segments.add(segment.toString());
        JsonObject object = new JsonObject();
        object.add("segments", segments);
        return object;
    }

    private static JsonObject summaryObject(String user) {
        String section = user.trim();
        section = section.substring(section.lastIndexOf('\n') + 1).trim();
        JsonObject object = new JsonObject();
        object.addProperty("summary", section.length() > 100 ? section.substring(0, 100) : section);
        object.add("timeline", new JsonArray());
        object.add("playerStats", new JsonArray());
        object.add("candidates", new JsonArray());
        return object;
    }
}
