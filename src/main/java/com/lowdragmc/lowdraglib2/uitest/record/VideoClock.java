package com.lowdragmc.lowdraglib2.uitest.record;

import net.minecraft.Util;
import net.minecraft.util.TimeSource;

/**
 * The deterministic video clock: Minecraft's time source ({@code Util.f_137440_})
 * is replaced with one reading static fields, so everything timed through
 * {@code Util.m_137569_()} follows the take.
 *
 * <p><b>Fixed-step advancement.</b> {@link #beginStepping} pins the clock at the
 * current reading, and every advanced frame adds exactly {@code 1s / fps}, so
 * animations in the video do not depend on how fast the frames were rendered.
 *
 * <p>Outside a take, {@link #now()} is a fixed offset from real time, so the clock
 * stays monotonic and does not jump when a take ends.
 */
public final class VideoClock {

    private VideoClock() {
    }

    private static boolean installed;
    /** Read by the installed time source. */
    private static volatile boolean stepping;
    private static volatile long offsetNanos;
    private static volatile long frameNanos;
    private static long baseNanos;
    private static long frames;
    private static int fps;

    /** The installed time source: fixed step while a take records, offset real time otherwise. */
    private static long now() {
        // While stepping, real time is ignored entirely, and only advanceFrame moves the reading.
        return stepping ? frameNanos : System.nanoTime() + offsetNanos;
    }

    public static boolean isStepping() {
        return stepping;
    }

    /** Frames advanced by the current take; 0 outside a take. */
    public static long frames() {
        return stepping ? frames : 0;
    }

    /** Pins the clock for a take; installs the source on first use (never undone). */
    static void beginStepping(int fps) {
        // Only one take may step the clock at a time.
        if (stepping) {
            throw new IllegalStateException("a take is already stepping the clock");
        }
        if (!installed) {
            TimeSource.NanoTimeSource previous = Util.f_137440_;
            // Anchor to the previously installed source so the clock does not jump.
            offsetNanos = previous.getAsLong() - System.nanoTime();
            Util.f_137440_ = VideoClock::now;
            installed = true;
        }
        VideoClock.fps = fps;
        frames = 0;
        // Stepping is still false here, so this reads the offset real time. The pinned clock
        // starts exactly where real time was.
        baseNanos = now();
        frameNanos = baseNanos;
        stepping = true;
    }

    /** Advances one video frame; called once per recorded frame. */
    static void advanceFrame() {
        if (!stepping) {
            return;
        }
        frames++;
        // The time is computed from the base rather than summed, so rounding never drifts. At 30
        // fps, frame 3 is exactly base + 100,000,000 ns. fps must be positive, because it is the
        // divisor here.
        frameNanos = baseNanos + 1_000_000_000L * frames / fps;
    }

    /** Hands the clock back to real time, resuming exactly where the take left it. */
    static void endStepping() {
        if (!stepping) {
            return;
        }
        // Real time resumes from the last frame time, so readings do not jump.
        offsetNanos = frameNanos - System.nanoTime();
        stepping = false;
    }
}
