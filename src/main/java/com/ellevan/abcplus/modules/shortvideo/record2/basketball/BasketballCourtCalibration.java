/*
 * Stores four normalized calibration points and a standing position per camera role in one private
 * SharedPreferences file. It also maps normalized frame coordinates onto a unit court square
 * through the perspective transform those points define. Points are saved as text, then reread,
 * validated and clamped on every load, so mapToCourt always works from the stored copy. Positions
 * are the integers -2 to 2, every read and write passes through normalizePosition, and a role with
 * no stored value falls back to a side derived from the role.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 球场标定：保存四个归一化标定点与各机位的站位，
 * 并把画面坐标映射到球场单位坐标。
 */
public final class BasketballCourtCalibration {
    /**
     * Positions run from left corner -2 to right corner 2; normalizePosition clamps any other
     * value into that range.
     */
    public static final int POSITION_LEFT_CORNER = -2;
    public static final int POSITION_LEFT_WING = -1;
    public static final int POSITION_CENTER = 0;
    public static final int POSITION_RIGHT_WING = 1;
    public static final int POSITION_RIGHT_CORNER = 2;
    public static final int POINT_COUNT = 4;

    public static final String PREFS_NAME = "basketball_court_calibration";
    /**
     * Stored as "x,y;x,y;x,y;x,y" with six decimals per value.
     */
    public static final String KEY_POINTS = "points_v4";
    public static final String KEY_STAND_POSITION = "stand_position";
    public static final String KEY_HOST_STAND_POSITION = "host_stand_position";
    public static final String KEY_SUB_STAND_POSITION = "sub_stand_position";
    /**
     * A mapped point may fall up to 0.6 outside the unit square and is then clamped; a point
     * farther out is rejected.
     */
    public static final float BOUNDS_MARGIN = 0.60F;
    /**
     * Target corners in order (0,0), (1,0), (0,1), (1,1), so the first saved point maps to (0,0),
     * the second to (1,0), the third to (0,1) and the fourth to (1,1).
     */
    public static final float[] UNIT_SQUARE = new float[]{0F, 0F, 1F, 0F, 0F, 1F, 1F, 1F};

    public static float clamp01(float value) {
        return value < 0F ? 0F : (value > 1F ? 1F : value);
    }

    /**
     * Removes only the points; standing positions stay stored.
     */
    public static void clearPoints(@Nullable Context context) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit().remove(KEY_POINTS).apply();
    }

    /**
     * Role 1 defaults to the right wing; any other role defaults to the left wing.
     */
    public static int sideFromRole(long role) {
        return role == 1L ? POSITION_RIGHT_WING : POSITION_LEFT_WING;
    }

    /**
     * True only if four well-formed points are stored; it parses the stored string on each call.
     */
    public static boolean hasPoints(@Nullable Context context) {
        return loadPoints(context) != null;
    }

    public static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    @NonNull
    public static String keyForRole(long role) {
        // Role 1 has its own key, and every other role shares the host key.
        return role == 1L ? KEY_SUB_STAND_POSITION : KEY_HOST_STAND_POSITION;
    }

    @Nullable
    public static List<PointF> loadPoints(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        String raw = getPrefs(context).getString(KEY_POINTS, null);
        // Any malformed part discards the whole set and returns null rather than a partial list.
        // This covers a wrong group count, a group without exactly two numbers, and an unparseable
        // or non-finite value.
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        String[] groups = raw.split(";");
        if (groups.length != POINT_COUNT) {
            return null;
        }
        ArrayList<PointF> points = new ArrayList<>(POINT_COUNT);
        for (String group : groups) {
            String[] parts = group.split(",");
            if (parts.length != 2) {
                return null;
            }
            try {
                float x = Float.parseFloat(parts[0]);
                float y = Float.parseFloat(parts[1]);
                if (!isFinite(x) || !isFinite(y)) {
                    return null;
                }
                // Clamped into 0..1, so a stored 1.2 loads as 1.0.
                points.add(new PointF(clamp01(x), clamp01(y)));
            } catch (NumberFormatException error) {
                return null;
            }
        }
        return points;
    }

    public static int getPosition(@Nullable Context context) {
        return getPositionForRole(context, currentRecordRole(context));
    }

    /**
     * Lookup order is the role's own key, then the shared stand_position key for roles other than
     * 1, then the side default. Without a context it returns the side default directly.
     */
    public static int getPositionForRole(@Nullable Context context, long role) {
        if (context == null) {
            return sideFromRole(role);
        }
        SharedPreferences prefs = getPrefs(context);
        String key = keyForRole(role);
        if (prefs.contains(key)) {
            // Normalized on read as well, so an out-of-range stored value still yields one of the
            // five positions.
            return normalizePosition(prefs.getInt(key, sideFromRole(role)));
        }
        if (role != 1L && prefs.contains(KEY_STAND_POSITION)) {
            return normalizePosition(prefs.getInt(KEY_STAND_POSITION, sideFromRole(role)));
        }
        return sideFromRole(role);
    }

    /**
     * 用四个标定点的透视变换把归一化画面坐标映射到单位正方形；
     * 结果超出边界过多时返回 null。
     */
    @Nullable
    public static PointF mapToCourt(@Nullable Context context, float xNorm, float yNorm) {
        // The points are reread from preferences and the transform rebuilt on every call.
        List<PointF> points = loadPoints(context);
        if (points == null) {
            return null;
        }
        float[] src = new float[8];
        for (int index = 0; index < POINT_COUNT; index++) {
            src[index * 2] = points.get(index).x;
            src[index * 2 + 1] = points.get(index).y;
        }
        Matrix matrix = new Matrix();
        // With four point pairs setPolyToPoly builds a perspective mapping. When it cannot build
        // one from these points, no court position is reported.
        if (!matrix.setPolyToPoly(src, 0, UNIT_SQUARE, 0, POINT_COUNT)) {
            return null;
        }
        float[] pt = new float[]{xNorm, yNorm};
        matrix.mapPoints(pt);
        // Example: a point mapping to (1.3, 0.5) is returned as (1.0, 0.5), while (1.7, 0.5) or a
        // NaN coordinate returns null.
        if (!isFinite(pt[0]) || !isFinite(pt[1])
                || pt[0] < 0F - BOUNDS_MARGIN || pt[0] > 1F + BOUNDS_MARGIN
                || pt[1] < 0F - BOUNDS_MARGIN || pt[1] > 1F + BOUNDS_MARGIN) {
            return null;
        }
        return new PointF(clamp01(pt[0]), clamp01(pt[1]));
    }

    /**
     * Left corner gives -1, left wing 0, center 1 and right wing 2; the right corner reaches the
     * default branch and gives -2.
     */
    public static int positionToIndex(int position) {
        switch (normalizePosition(position)) {
            case POSITION_LEFT_CORNER:
                return -1;
            case POSITION_LEFT_WING:
                return 0;
            case POSITION_CENTER:
                return 1;
            case POSITION_RIGHT_WING:
                return 2;
            default:
                return -2;
        }
    }

    /**
     * Values of -2 or less become left corner and 2 or more become right corner; -1 and 1 are
     * kept, and only 0 is left for center. For example, 7 gives 2 and -5 gives -2.
     */
    public static int normalizePosition(int position) {
        if (position <= POSITION_LEFT_CORNER) {
            return POSITION_LEFT_CORNER;
        }
        if (position == POSITION_LEFT_WING) {
            return POSITION_LEFT_WING;
        }
        if (position == POSITION_RIGHT_WING) {
            return POSITION_RIGHT_WING;
        }
        if (position >= POSITION_RIGHT_CORNER) {
            return POSITION_RIGHT_CORNER;
        }
        return POSITION_CENTER;
    }

    public static SharedPreferences getPrefs(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long currentRecordRole(@Nullable Context context) {
        // Without a context the role is 0, which reads and writes the host key.
        return context == null ? 0L : RecordTimeHelper.getCameraRole(context);
    }

    public static void savePoints(@Nullable Context context, @NonNull List<PointF> points) {
        // A list of any size other than four is ignored, and nothing is saved.
        if (context == null || points.size() != POINT_COUNT) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < POINT_COUNT; index++) {
            PointF point = points.get(index);
            if (index > 0) {
                builder.append(';');
            }
            // Locale.US keeps '.' as the decimal separator so Float.parseFloat in loadPoints reads
            // the value back under any device locale.
            builder.append(String.format(Locale.US, "%.6f,%.6f", clamp01(point.x), clamp01(point.y)));
        }
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // an immediate loadPoints sees the new value.
        getPrefs(context).edit().putString(KEY_POINTS, builder.toString()).apply();
    }

    public static void savePosition(@Nullable Context context, int position) {
        savePositionForRole(context, currentRecordRole(context), position);
    }

    public static void savePositionForRole(@Nullable Context context, long role, int position) {
        if (context == null) {
            return;
        }
        // Writes only under the role's key; the shared stand_position key is never written here.
        getPrefs(context).edit().putInt(keyForRole(role), normalizePosition(position)).apply();
    }

    /**
     * Returns a Chinese label for the normalized position; center is the default branch.
     */
    public static String describePosition(int position) {
        switch (normalizePosition(position)) {
            case POSITION_LEFT_CORNER:
                return "左底角";
            case POSITION_LEFT_WING:
                return "左侧45°";
            case POSITION_RIGHT_WING:
                return "右侧45°";
            case POSITION_RIGHT_CORNER:
                return "右底角";
            default:
                return "垂直篮筐";
        }
    }
}
