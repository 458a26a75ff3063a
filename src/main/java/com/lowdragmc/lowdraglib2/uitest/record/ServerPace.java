package com.lowdragmc.lowdraglib2.uitest.record;

import java.util.concurrent.locks.LockSupport;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps the server's tick count in step with the recording's video clock at 20 ticks per second.
 *
 * <p>On the first call, while the game is paused and when the server falls too far behind, the
 * clock is re-anchored on the server's current tick instead of waiting. Each wait is bounded by
 * {@link #MAX_WAIT_NANOS} and ends early once the server stops running.
 */
final class ServerPace {
    /**
     * Ticks behind the video clock beyond which the clock is re-anchored.
     */
    private static final long MAX_BEHIND = 10;

    /**
     * Ticks of lag accepted without waiting at all.
     */
    private static final long TOLERANCE = 2;
    /**
     * Longest a single call may block.
     */
    private static final long MAX_WAIT_NANOS = 100_000_000; // 0.1 s

    /**
     * -1 until the first rebase.
     */
    private long baseTicks = -1;
    private double baseSeconds;

    /**
     * Blocks until the server has reached {@code videoSeconds} of the video clock (to within
     * {@link #TOLERANCE} ticks), the server stops running, or the wait times out.
     *
     * @param server the active server, or {@code null} to return at once
     */
    void await(@Nullable MinecraftServer server, boolean paused, double videoSeconds) {
        if (server == null) return;
        // Example: 1.5 s past the anchor expects baseTicks + 30.
        long expectedTick = baseTicks + (long) ((videoSeconds - baseSeconds) * 20);
        // The first call, a paused game or more than 10 ticks behind means re-anchor and return,
        // not block.
        if (baseTicks < 0 || paused || expectedTick - server.m_129921_() > MAX_BEHIND) {
            rebase(server, videoSeconds);
            return;
        }
        long deadline = System.nanoTime() + MAX_WAIT_NANOS;
        while (expectedTick - server.m_129921_() > TOLERANCE
                && server.m_130010_()
                && System.nanoTime() < deadline) {
            // A 0.2 ms poll interval keeps the wait short and cheap.
            LockSupport.parkNanos(200_000); // short sleep between polls
        }
    }

    private void rebase(MinecraftServer server, double videoSeconds) {
        baseTicks = server.m_129921_();
        baseSeconds = videoSeconds;
    }
}
