package com.lowdragmc.lowdraglib2.uitest.record;

import org.jetbrains.annotations.Nullable;

/**
 * Pure (GL/AWT-free) helpers for a take's geometry: from the subject the region rect to
 * capture, through the aspect fit and even output size to the zoom camera.
 */
final class Framing {

    private Framing() {}

    /** On-screen display-overlay key height, scaled with the region height. */
    static float keyHeight(float regionH) {
        // Clamped to [14, 24]: a region 200 high gives 10, raised to 14; 400 gives 20; 600 gives
        // 30, capped at 24.
        return Math.max(14f, Math.min(24f, regionH * 0.05f));
    }

    /** Extra space under the region for the keys strip. */
    static float keySpace(float regionH) { return keyHeight(regionH) * 2f; }

    /** Extra space under the region for the caption row. */
    static float captionSpace(float regionH) { return keyHeight(regionH) * 1.7f; }

    /**
     * The region to capture: {@code target} or the manual region rect, expanded by the
     * padding, or the whole screen when neither is set. Space is reserved for the key
     * strip and (only when captions are burned) the caption row, and the result is
     * fitted to the output aspect and clamped to the screen.
     */
    static float[] region(TakeOptions options, @Nullable float[] target, float screenW, float screenH) {
        float[] rect = target != null ? target : options.regionRect;
        float[] region;
        if (rect == null) {
            region = new float[]{0, 0, screenW, screenH};
        } else {
            // Key and caption space are sized from the padded height, not the raw rect height.
            float h = rect[3] + options.padding * 2;
            float extra = 0;
            if (options.keys && options.keyStrip) extra += keySpace(h);
            if (options.burnCaptions != null) extra += captionSpace(h);
            region = new float[]{
                    rect[0] - options.padding, rect[1] - options.padding,
                    rect[2] + options.padding * 2, h + extra};
        }
        // The region is fitted to an aspect only when both output dimensions are set. Otherwise it
        // keeps its own shape and the output size follows from it.
        if (options.width > 0 && options.height > 0) {
            float outputAspect = (float) options.width / options.height;
            region = fitAspect(region, outputAspect, screenW, screenH);
        }
        return clamp(region, screenW, screenH);
    }

    /**
     * The output size (region x guiScale x scale, or the explicit output size), rounded
     * down to even. {@code null} when either dimension is below 2.
     */
    @Nullable
    static int[] outputSize(TakeOptions options, float[] region, double guiScale) {
        int w;
        int h;
        if (options.width > 0 && options.height > 0) {
            // Clearing the low bit rounds down to even, e.g. 1081 -> 1080. A dimension of 1
            // becomes 0, so the method returns null.
            w = options.width & ~1;
            h = options.height & ~1;
        } else {
            // The cast truncates before the even rounding: 300.7 x 2 x 1 = 601.4 -> 601 -> 600.
            w = (int) (region[2] * guiScale * options.scale) & ~1;
            h = (int) (region[3] * guiScale * options.scale) & ~1;
        }
        return w < 2 || h < 2 ? null : new int[]{w, h};
    }

    /**
     * The zoom camera: the element rect plus margin — with ~18% extra bottom space when
     * {@code reserveBottom} is set — fitted to the output aspect ratio and clamped to
     * the screen.
     */
    static float[] zoom(float[] rect, float padding, boolean reserveBottom,
                        float outputAspect, float screenW, float screenH) {
        float h = rect[3] + padding * 2;
        if (reserveBottom) h *= 1.18f;
        float[] camera = fitAspect(new float[]{
                rect[0] - padding, rect[1] - padding, rect[2] + padding * 2, h}, outputAspect, screenW, screenH);
        // fitAspect only scales about the center and can leave the camera partly off-screen. clamp
        // moves it back inside.
        return clamp(camera, screenW, screenH);
    }

    /**
     * Grow a region about its center to fit the output aspect ratio, then shrink it about
     * its center when it no longer fits the screen.
     */
    static float[] fitAspect(float[] region, float aspect, float screenW, float screenH) {
        float rx = region[0], ry = region[1];
        // The 0.001 floor keeps a zero or negative size from dividing by zero or flipping the
        // aspect test.
        float rw = Math.max(region[2], 0.001f), rh = Math.max(region[3], 0.001f);
        // Only the short side grows here. For example, a 100x100 region at 16/9 becomes 177.8
        // wide, with x moved left by 38.9.
        if (rw / rh < aspect) {
            float newW = rh * aspect;
            rx -= (newW - rw) / 2;
            rw = newW;
        } else {
            float newH = rw / aspect;
            ry -= (newH - rh) / 2;
            rh = newH;
        }
        // One factor scales both sides, so the fitted aspect survives. A width of 2000 on a
        // 1000-wide screen gives 0.5.
        float down = Math.min(1f, Math.min(screenW / rw, screenH / rh));
        if (down < 1f) {
            rx += rw * (1 - down) / 2;
            ry += rh * (1 - down) / 2;
            rw *= down;
            rh *= down;
        }
        return new float[]{rx, ry, rw, rh};
    }

    /** Keep a region inside the screen, shrinking it to the screen when it is larger. */
    static float[] clamp(float[] region, float screenW, float screenH) {
        float w = Math.min(region[2], screenW);
        float h = Math.min(region[3], screenH);
        // x is first pulled left so the right edge stays on screen, then floored at 0.
        float x = Math.max(0, Math.min(region[0], screenW - w));
        float y = Math.max(0, Math.min(region[1], screenH - h));
        return new float[]{x, y, w, h};
    }
}
