package com.lowdragmc.lowdraglib2.uitest.record;

import java.util.Random;

import org.jetbrains.annotations.Nullable;

/**
 * One timed pointer stroke: where the pointer is at each moment of a move. Its length follows
 * Fitts' law (longer for far and small targets); {@link #curve} bows slightly and slows down near
 * the target, {@link #elbow} goes across first and then up or down.
 */
public final class CursorPath {
    /** Quadratic Bézier start, control and end points: x0, y0, cx, cy, x1, y1. */
    private final float[] points;
    private final long ms;
    private final float slowdown;
    /** The stroke that follows this one (the elbow's second leg). */
    @Nullable
    private final CursorPath next;

    private CursorPath(float[] points, long ms, float slowdown, @Nullable CursorPath next) {
        this.points = points;
        this.ms = ms;
        this.slowdown = slowdown;
        this.next = next;
    }

    /** An L-shaped move: horizontally to the target's column, then vertically onto it. */
    public static CursorPath elbow(float fromX, float fromY, float toX, float toY, float targetSize, float screenHeight, Random random) {
        var second = new CursorPath(line(toX, fromY, toX, toY), fittsMs(Math.abs(toY - fromY), targetSize, random), 1, null);
        return new CursorPath(line(fromX, fromY, toX, fromY), fittsMs(Math.abs(toX - fromX), targetSize, random), 1, second);
    }

    /** A slightly bowed move that eases out more the larger {@code slowdown} is (1 = normal). */
    public static CursorPath curve(float fromX, float fromY, float toX, float toY, float targetSize, float screenHeight, float slowdown, Random random) {
        float dx = toX - fromX, dy = toY - fromY;
        float distance = (float) Math.hypot(dx, dy);
        // The bow is off the straight line, across it, by up to 12% of the distance.
        float bow = Math.min(distance * 0.12f, screenHeight * 0.08f) * (random.nextFloat() * 2 - 1);
        float nx = distance == 0 ? 0 : -dy / distance, ny = distance == 0 ? 0 : dx / distance;
        float[] points = {fromX, fromY, (fromX + toX) / 2 + nx * bow, (fromY + toY) / 2 + ny * bow, toX, toY};
        return new CursorPath(points, fittsMs(distance, targetSize, random), slowdown, null);
    }

    private static float[] line(float fromX, float fromY, float toX, float toY) {
        return new float[]{fromX, fromY, (fromX + toX) / 2, (fromY + toY) / 2, toX, toY};
    }

    /** Movement time: 90 ms + 110 ms per bit of difficulty, ±15%; no time for no distance. */
    private static long fittsMs(float distance, float targetSize, Random random) {
        if (distance < 0.5f) return 0;
        double bits = Math.log(1 + distance / Math.max(4, targetSize)) / Math.log(2);
        return Math.round((90 + 110 * bits) * (0.85 + 0.3 * random.nextDouble()));
    }

    public long durationMs() {
        return ms + (next == null ? 0 : next.durationMs());
    }

    /** The pointer position {x, y} at {@code t} ms into the stroke (the end once it is over). */
    public float[] at(double t) {
        if (next != null && t >= ms) return next.at(t - ms);
        float u = ms == 0 ? 1 : (float) Math.min(1, Math.max(0, t / ms));
        // decelerating towards the end, with a soft start
        float e = 1 - (float) Math.pow(1 - u, 1 + slowdown);
        float s = e * e * (3 - 2 * e);
        float a = (1 - s) * (1 - s), b = 2 * (1 - s) * s, c = s * s;
        return new float[]{a * points[0] + b * points[2] + c * points[4], a * points[1] + b * points[3] + c * points[5]};
    }
}
