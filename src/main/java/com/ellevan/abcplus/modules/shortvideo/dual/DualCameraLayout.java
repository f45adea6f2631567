/*
 * Holds the dual-camera layout settings and turns them into boxes: the main pane, the second
 * camera's box (picture-in-picture, half of a split, or none), its border and margin, and the
 * encoded output size. layoutMode values follow the order of layoutNames, with 0 as
 * picture-in-picture. offsetX, offsetY and pipScale are fractions of the container, kept inside a
 * 2% margin by applyDrag and clampOffset.
 */
package com.ellevan.abcplus.modules.shortvideo.dual;

/** 双摄画面布局：画中画、分屏与单画面的几何计算。 */
public final class DualCameraLayout {
    public static final String[] layoutNames = {"画中画", "左右分屏", "上下分屏", "单画面"};
    public static final String[] shapeNames = {"方形", "竖矩形", "横矩形", "长竖矩形", "圆形"};
    public static final String[] ratioNames = {"全屏", "1:1", "4:3", "16:9"};
    public int layoutMode;
    public int ratioIndex = 1;
    public int sizeIndex = 2;
    public int shapeIndex = 1;
    public boolean dragLocked;
    public boolean autoShrink;
    public float offsetX = 0.66f;
    public float offsetY = 0.03f;
    public float pipScale = 0.3f;
    public float pipAspect = 0.46153846f;

    /**
     * Field-by-field copy; a new field has to be added here too, or copies lose it.
     */
    public DualCameraLayout copy() {
        DualCameraLayout copy = new DualCameraLayout();
        copy.layoutMode = layoutMode;
        copy.ratioIndex = ratioIndex;
        copy.sizeIndex = sizeIndex;
        copy.shapeIndex = shapeIndex;
        copy.dragLocked = dragLocked;
        copy.autoShrink = autoShrink;
        copy.offsetX = offsetX;
        copy.offsetY = offsetY;
        copy.pipScale = pipScale;
        copy.pipAspect = pipAspect;
        return copy;
    }

    /**
     * Main pane at the origin: left half in mode 1, top half in mode 2, the whole area otherwise.
     */
    public Box getPaneBox(float width, float height) {
        float paneW = layoutMode == 1 ? width / 2f : width;
        float paneH = layoutMode == 2 ? height / 2f : height;
        return new Box(0f, 0f, paneW, paneH);
    }

    /**
     * In picture-in-picture, the width is pipScale of the container, capped so that the height
     * stays within 55% of the container height; the height is width divided by getRatio. Example:
     * 1080x1920 with ratio 0.75 gives width min(324, 792) = 324, height 432, left 712.8 and top
     * 57.6.
     */
    public Box layoutBox(float width, float height) {
        if (layoutMode == 1) {
            float halfWidth = width / 2f;
            return new Box(halfWidth, 0f, halfWidth, height);
        }
        if (layoutMode == 2) {
            float halfHeight = height / 2f;
            return new Box(0f, halfHeight, width, halfHeight);
        }
        if (layoutMode == 3) return new Box(0f, 0f, 0f, 0f);
        float boxW = Math.min(pipScale * width, 0.55f * height * getRatio());
        float boxH = boxW / getRatio();
        // If the box is wider than 96% of the container, clamp returns the lower bound, pinning
        // the box at the 2% margin.
        float left = clamp(offsetX * width, width * 0.02f, width * 0.98f - boxW);
        float top = clamp(offsetY * height, 0.02f * height, height * 0.98f - boxH);
        return new Box(left, top, boxW, boxH);
    }

    public float getRatio() {
        // Width-over-height ratio indexed by ratioIndex; the table has five entries, so values
        // outside 0..4 throw.
        return new float[]{1f, 0.75f, 4f / 3f, 0.5625f, 1f}[ratioIndex];
    }

    public void applyDrag(float nextScale, float centerX, float centerY, float width, float height) {
        if (layoutMode != 0 || width <= 0f || height <= 0f || !Float.isFinite(nextScale)) return;
        // Largest scale before the 55% height cap binds, and never above 0.6; 1080x1920 with ratio
        // 0.75 gives min(0.6, 0.733) = 0.6. The lower bound drops to maxScale when needed, so the
        // range never inverts.
        float maxScale = Math.min(0.6f, 0.55f * height * getRatio() / width);
        pipScale = clamp(nextScale, Math.min(0.16f, maxScale), maxScale);
        Box box = layoutBox(width, height);
        // Turns the touch centre into a top-left fraction using the resized box.
        clampOffset((centerX - box.width / 2f) / width,
                (centerY - box.height / 2f) / height, width, height);
    }

    public void clampOffset(float x, float y, float width, float height) {
        Box box = layoutBox(width, height);
        // Keeps the box 2% inside each edge of the container.
        offsetX = clamp(x, 0.02f, 0.98f - box.width / width);
        offsetY = clamp(y, 0.02f, 0.98f - box.height / height);
    }

    public float edgeMargin(float width, float height) {
        // Only picture-in-picture with autoShrink gets a margin, 0.3% of the shorter side.
        return layoutMode == 0 && autoShrink ? Math.min(width, height) * 0.003f : 0f;
    }

    public float borderWidth(Box box) {
        // ratioIndex 4 gives half the shorter side, otherwise 8.5%; for example, 27.54 for a
        // 324-wide box.
        return layoutMode != 0 ? 0f : Math.min(box.width, box.height)
                * (ratioIndex == 4 ? 0.5f : 0.085f);
    }

    public float getAspect(boolean landscape) {
        float aspect = new float[]{
                Math.max(0.4f, Math.min(1f, pipAspect)), 1f, 0.75f, 0.5625f}[sizeIndex];
        return landscape ? 1f / aspect : aspect;
    }

    /**
     * The shorter side equals maxDimension and the longer one follows the aspect. When codecCap is
     * positive, both shrink so the longer side fits it, then each is rounded down to an even
     * number. Example: 720 with aspect 0.75 and cap 0 gives 720x960.
     */
    public int[] computeOutputSize(int maxDimension, boolean landscape, int codecCap) {
        float aspect = getAspect(landscape);
        float width = maxDimension * (aspect >= 1f ? aspect : 1f);
        float height = maxDimension / (aspect >= 1f ? 1f : aspect);
        float scale = codecCap > 0 ? Math.min(1f, codecCap / Math.max(width, height)) : 1f;
        return new int[]{(int) Math.floor(width * scale / 2f) * 2,
                (int) Math.floor(height * scale / 2f) * 2};
    }

    public static float clamp(float value, float min, float max) {
        // When max is below min, min wins.
        return Math.max(min, Math.min(value, max));
    }

    public static final class Box {
        public final float left;
        public final float top;
        public final float width;
        public final float height;

        public Box(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public boolean contains(float pointX, float pointY) {
            // Points on the edges count as inside.
            return pointX >= left && pointY >= top
                    && pointX <= left + width && pointY <= top + height;
        }
    }
}
