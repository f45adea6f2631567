/*
 * Image helpers for single-channel masks stored row-major with one byte per pixel: dilation,
 * erosion, opening and closing with disk or rectangle structuring elements, and 8-connected
 * component labeling. A structuring element is an array of horizontal radii, one per row.
 * applyKernel performs all the morphology by taking a row-wise max or min for each distinct radius
 * and then combining rows at vertical offsets. labelComponents returns a label for each pixel and
 * a pixel count for each label.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * 形态学与连通域工具：圆盘/矩形结构元素的膨胀、腐蚀、开闭运算，
 * 以及 8 邻域连通域标记。
 */
final class BasketballCourtImageOps {
    public BasketballCourtImageOps() {
    }

    /**
     * 圆盘结构元素的闭运算（先膨胀后腐蚀）。
     */
    @NonNull
    public static byte[] closeDisk(@NonNull byte[] mask, int width, int height, int size) {
        // Dilation then erosion fills gaps and holes smaller than the disk; both passes build the
        // same kernel.
        return applyKernel(applyKernel(mask, width, height, diskKernel(size), true), width, height, diskKernel(size), false);
    }

    /**
     * 8 邻域连通域标记，返回每个像素的标签和各标签的像素数。
     */
    @NonNull
    public static Components labelComponents(@NonNull byte[] mask, int width, int height) {
        // Labels start at 1 and 0 marks background, so sizes[0] stays 0 and sizes.length - 1 is
        // the number of components.
        int[] labels = new int[mask.length];
        int[] sizes = new int[64];
        // Used as a FIFO queue: head walks forward while size appends, so the fill is
        // breadth-first and queued pixels are never removed. At the end, size equals the
        // component's pixel count.
        int[] stack = new int[4096];
        int nextLabel = 1;
        for (int start = 0; start < mask.length; start++) {
            if (mask[start] == 0 || labels[start] != 0) {
                continue;
            }
            int current = nextLabel++;
            // sizes doubles whenever a new label reaches its length.
            if (current >= sizes.length) {
                sizes = Arrays.copyOf(sizes, sizes.length * 2);
            }
            int size = 0;
            // A pixel is labeled when it is queued, not when it is visited, so it can never be
            // queued twice.
            labels[start] = current;
            stack[size++] = start;
            for (int head = 0; head < size; head++) {
                int index = stack[head];
                int centerX = index % width;
                int centerY = index / width;
                // Checks all eight neighbours; the center is already labeled and is skipped, as
                // are neighbours outside the image.
                for (int offsetY = -1; offsetY <= 1; offsetY++) {
                    int ny = centerY + offsetY;
                    if (ny < 0 || ny >= height) {
                        continue;
                    }
                    for (int offsetX = -1; offsetX <= 1; offsetX++) {
                        int nx = centerX + offsetX;
                        if (nx < 0 || nx >= width) {
                            continue;
                        }
                        int neighbour = ny * width + nx;
                        if (mask[neighbour] == 0 || labels[neighbour] != 0) {
                            continue;
                        }
                        labels[neighbour] = current;
                        if (size == stack.length) {
                            stack = Arrays.copyOf(stack, stack.length * 2);
                        }
                        stack[size++] = neighbour;
                    }
                }
            }
            sizes[current] = size;
        }
        // Trims sizes to the labels actually used.
        return new Components(labels, Arrays.copyOf(sizes, nextLabel));
    }

    /**
     * 圆盘结构元素的膨胀。
     */
    @NonNull
    public static byte[] dilateDisk(@NonNull byte[] mask, int width, int height, int size) {
        return applyKernel(mask, width, height, diskKernel(size), true);
    }

    /**
     * 生成圆盘结构元素：每一行的水平半径。
     */
    @NonNull
    public static int[] diskKernel(int size) {
        // Example: size 5 gives half 2. Row dy 0 has radius 2, dy ±1 has round(2·√(1−0.4²)) = 2,
        // and dy ±2 has round(2·0.6) = 1, giving {1,2,2,2,1}. Dividing by half + 0.5 keeps the
        // outer rows at radius 1 instead of 0.
        int half = size / 2;
        if (half <= 0) {
            // For sizes below 2 the kernel is a single pixel, and applyKernel then returns a copy
            // of the mask.
            return new int[]{0};
        }
        int[] offsets = new int[half * 2 + 1];
        for (int dy = -half; dy <= half; dy++) {
            double value = (double) dy / (half + 0.5);
            offsets[dy + half] = (int) Math.round(half * Math.sqrt(Math.max(0D, 1D - value * value)));
        }
        return offsets;
    }

    /**
     * 圆盘结构元素的腐蚀。
     */
    @NonNull
    public static byte[] erodeDisk(@NonNull byte[] mask, int width, int height, int size) {
        return applyKernel(mask, width, height, diskKernel(size), false);
    }

    /**
     * 矩形结构元素的腐蚀。
     */
    @NonNull
    public static byte[] erodeRect(@NonNull byte[] mask, int width, int height, int size) {
        return applyKernel(mask, width, height, rectKernel(size), false);
    }

    /**
     * 先按每种水平半径做行内极值，再按各行的垂直偏移合并；
     * dilation 为 true 时取最大值，否则取最小值。
     */
    @NonNull
    public static byte[] applyKernel(@NonNull byte[] mask, int width, int height, @NonNull int[] offsets, boolean dilation) {
        // Entry index sits at vertical offset index - half, so an odd-length kernel spans
        // -half..+half.
        int half = offsets.length / 2;
        int maxOffset = 0;
        for (int offset : offsets) {
            maxOffset = Math.max(maxOffset, offset);
        }
        // Horizontal results are cached by radius, so the disk {1,2,2,2,1} needs only two
        // horizontal passes.
        byte[][] rows = new byte[maxOffset + 1][];
        for (int offset : offsets) {
            if (rows[offset] != null) {
                continue;
            }
            byte[] output = new byte[mask.length];
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    // Starts at 0 for max and 255 for min, so the first pixel in the window always
                    // replaces it.
                    int selected = dilation ? 0 : 255;
                    // The window is clipped at the left and right edges, so pixels outside the
                    // image play no part instead of counting as 0 or 255.
                    int left = Math.max(0, x - offset);
                    int right = Math.min(width - 1, x + offset);
                    for (int source = left; source <= right; source++) {
                        int value = mask[row + source] & 0xff;
                        if (dilation ? value > selected : value < selected) {
                            selected = value;
                        }
                    }
                    output[row + x] = (byte) selected;
                }
            }
            rows[offset] = output;
        }
        byte[] result = new byte[mask.length];
        // Starts at 255 for erosion and 0 for dilation, so the first row combined always sets the
        // value.
        if (!dilation) {
            Arrays.fill(result, (byte) 255);
        }
        for (int index = 0; index < offsets.length; index++) {
            int verticalOffset = index - half;
            byte[] source = rows[offsets[index]];
            for (int y = 0; y < height; y++) {
                // Rows above or below the image are replaced by the nearest edge row, as if the
                // border were repeated.
                int sourceY = y + verticalOffset;
                if (sourceY < 0) {
                    sourceY = 0;
                } else if (sourceY >= height) {
                    sourceY = height - 1;
                }
                int row = y * width;
                int sourceRow = sourceY * width;
                for (int x = 0; x < width; x++) {
                    int value = source[sourceRow + x] & 0xff;
                    int selected = result[row + x] & 0xff;
                    if (dilation ? value > selected : value < selected) {
                        result[row + x] = (byte) value;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 按比例计算结构元素尺寸，结果为不小于 3 的奇数。
     */
    public static int kernelSize(double measuredWidth, double oneInch) {
        // Example: measuredWidth 4 with oneInch 2.5 gives round(5)·2+1 = 11, and 0.5 with 2 gives
        // round(0.5)·2+1 = 3. Results below 3 are raised to 3.
        return Math.max(3, (int) Math.round(measuredWidth * oneInch / 2D) * 2 + 1);
    }

    /**
     * 矩形结构元素的开运算（先腐蚀后膨胀）。
     */
    @NonNull
    public static byte[] openRect(@NonNull byte[] mask, int width, int height, int size) {
        // Erosion removes specks narrower than the rectangle, then dilation restores the size of
        // what survives.
        return applyKernel(applyKernel(mask, width, height, rectKernel(size), false), width, height, rectKernel(size), true);
    }

    @NonNull
    public static int[] rectKernel(int size) {
        int[] offsets = new int[size];
        for (int index = 0; index < size; index++) {
            offsets[index] = size / 2;
        }
        return offsets;
    }

    /**
     * 连通域标记结果：每个像素的标签与各标签的像素数。
     */
    public static final class Components {
        /**
         * labels has one entry per mask pixel, indexed the same way; sizes[label] is that label's
         * pixel count, and sizes[0] is 0.
         */
        public final int[] labels;
        public final int[] sizes;

        public Components(int[] labels, int[] sizes) {
            this.labels = labels;
            this.sizes = sizes;
        }
    }
}
