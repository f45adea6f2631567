package com.evratix.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Conversions of units, money, counts, bitmaps and server replies.
 */
public class ConvertUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Counts of ten thousand and more as "1.2万"; smaller counts as they are.
     */
    public static String numberConvert(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return new BigDecimal(number).divide(new BigDecimal(10000), 1, RoundingMode.DOWN).stripTrailingZeros().toPlainString() + "万";
    }

    /**
     * Fen to yuan: 1999 gives 19.99.
     */
    public static double fen2yuan(long fen) {
        return new BigDecimal(fen).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Yuan to fen, rounded: 19.99 gives 1999.
     */
    public static long yuan2fen(double yuan) {
        return new BigDecimal(String.valueOf(yuan)).multiply(new BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /**
     * Sets the text view's text with the links applied.
     *
     * @param onlyFirstMatch apply each link to its first match only
     */
    public static void stringLinkConvert(TextView textView, List<Link> links, boolean onlyFirstMatch) {
        if (links == null || links.isEmpty()) {
            return;
        }
        LinkBuilder.on(textView).addLinks(links).setFindOnlyFirstMatchesForAnyLink(onlyFirstMatch).build();
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The text of a reply body, un-gzipped when the encoding says so.
     */
    public static String praseBodyString(ResponseBody responseBody, String encoding, Buffer buffer) throws IOException {
        if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
            try (InputStream in = new GZIPInputStream(buffer.inputStream())) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        return buffer.readString(responseBody != null && responseBody.contentType() != null
                && responseBody.contentType().charset() != null ? responseBody.contentType().charset() : StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = in.read(chunk)) != -1) {
            out.write(chunk, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * The message of a server error reply: its "message" (or the first of "errors"/"message"
     * arrays); the text itself when it is not such JSON.
     */
    public static String praseErrorMessage(String body) {
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) {
                return body;
            }
            JsonObject object = element.getAsJsonObject();
            for (String key : new String[]{"message", "errors"}) {
                String message = firstText(object.get(key));
                if (message != null) {
                    return message;
                }
            }
            return body;
        } catch (RuntimeException e) {
            return body;
        }
    }

    private static String firstText(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsString();
        }
        if (element.isJsonArray()) {
            return element.getAsJsonArray().size() == 0 ? null : firstText(element.getAsJsonArray().get(0));
        }
        for (java.util.Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            String text = firstText(entry.getValue());
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    /**
     * The error body of a failed retrofit reply; "" when it has none.
     */
    public static String getResponseBodyString(retrofit2.Response<?> response) {
        if (response == null || response.errorBody() == null) {
            return "";
        }
        try {
            return response.errorBody().string();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Bytes in the fitting unit: "512B", "1.50KB", "3.20MB", "1.00GB".
     */
    public static String byte2FitMemorySizeUnit(long bytes) {
        if (bytes < 0) {
            return "";
        }
        if (bytes < 1024) {
            return String.format(Locale.US, "%dB", bytes);
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024));
    }

    /**
     * The bytes of a Base64 text (a "data:...;base64," prefix is dropped); null when empty.
     */
    public static byte[] file2Bytes(String base64) {
        if (TextUtils.isEmpty(base64)) {
            return null;
        }
        int comma = base64.indexOf("base64,");
        return Base64.decode(comma >= 0 ? base64.substring(comma + 7) : base64, Base64.DEFAULT);
    }

    /**
     * Escapes a text for use inside a quoted JavaScript function argument.
     */
    public static String escapeJavaScriptFunctionParameter(String parameter) {
        if (parameter == null) {
            return "";
        }
        return parameter.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The drawable on a white background; the picture defaultRes when drawable is null.
     */
    public static Bitmap drawable2BitmapWithWhiteBg(Context context, Drawable drawable, int defaultRes) {
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(context, defaultRes);
        }
        if (drawable == null) {
            return null;
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap drawn over a background of the given colour.
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * A deep copy through JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        if (object == null) {
            return null;
        }
        Gson gson = new Gson();
        return (T) gson.fromJson(gson.toJson(object), object.getClass());
    }
}
