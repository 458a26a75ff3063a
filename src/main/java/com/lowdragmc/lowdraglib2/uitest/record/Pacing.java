package com.lowdragmc.lowdraglib2.uitest.record;

import java.util.Random;

/**
 * Human timing for the input motor: seeded, bounded randomness for inter-action gaps and
 * the travel curve. One {@code Random} drives every gap and every path, so a seeded take
 * reproduces its pacing and its strokes.
 *
 * <p>Values are plain millisecond gaps chosen per type of pause.
 */
public final class Pacing {

    /** The pacing random — also passed to {@link CursorPath} for stroke shaping. */
    private final Random random;

    public Pacing(long seed) {
        // The same seed reproduces a take only if the same calls come in the same order. Every
        // call consumes values, so adding or reordering a call shifts everything after it.
        this.random = new Random(seed);
    }

    /** The travel stroke (curve or elbow); advances the shared randomness. */
    public CursorPath travel(float fromX, float fromY, float toX, float toY, float targetSize, float screenHeight, boolean elbow, float slowdown) {
        // Both stroke kinds draw from the shared random, so choosing elbow or curve changes every
        // later gap.
        return elbow ? CursorPath.elbow(fromX, fromY, toX, toY, targetSize, screenHeight, random) : CursorPath.curve(fromX, fromY, toX, toY, targetSize, screenHeight, slowdown, random);
    }

    /** Uniform in [min, max) ms from this take's seeded generator. */
    private long between(long min, long max) {
        // nextDouble is in [0, 1), so max is never reached. The cast truncates: between(90, 150)
        // at 0.5 gives 120.
        return min + (long) (random.nextDouble() * (max - min));
    }

    /** Pause after an element came to a stop — the eye reads before the hand moves on. */
    public long beforePress() {
        return between(90, 150);
    }

    /** Default mouse-button hold. */
    public long pressHold() {
        return between(70, 105);
    }

    /** Quick tap hold. */
    public long quickHold() {
        return between(55, 75);
    }

    /** The beat between two clicks of one double-click. */
    public long doubleClickGap() {
        return between(60, 85);
    }

    /** After release: the result is inspected before the next action starts. */
    public long afterRelease() {
        return between(110, 170);
    }

    /** Before a shortcut chord. */
    public long beforeKey() {
        return between(80, 140);
    }

    /** Modifiers lead the press they change (~50-90ms). */
    public long modifierLead() {
        return between(50, 90);
    }

    /** Non-modifier key hold. */
    public long keyHold() {
        return between(60, 95);
    }

    /** Let a shortcut's result register before anything else happens. */
    public long afterKey() {
        return between(100, 160);
    }

    /** Keystroke gap — longer after a space, and longer still after punctuation. */
    public long beforeChar(char previous) {
        long gap = between(55, 110);
        if (previous == ' ') gap += between(30, 80);
        // The extra draws happen only after a space or punctuation, so the text typed changes how
        // many values are consumed.
        if (".,;:!?".indexOf(previous) >= 0) gap += between(90, 160);
        return gap;
    }

    /** Linger after the last character, so the finished text reads before the next action. */
    public long afterTyping() {
        return between(160, 260);
    }

    /** Between wheel ticks of one scroll burst. */
    public long scrollGap() {
        return between(80, 120);
    }

    /** Hold before releasing a grab. */
    public long beforeDrop() {
        return between(110, 170);
    }
}
