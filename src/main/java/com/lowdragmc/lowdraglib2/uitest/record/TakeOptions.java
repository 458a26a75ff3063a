package com.lowdragmc.lowdraglib2.uitest.record;

import org.jetbrains.annotations.Nullable;

/** Per-take options. */
public final class TakeOptions {

    /** Selector of the region the take frames; {@code null} when none is set. */
    @Nullable
    String regionSelector;
    /** Explicit region rectangle (logical px); {@code null} when none is set. */
    @Nullable
    float[] regionRect;
    /** Padding around the framed region. */
    float padding = 12f;
    /** Whether room is kept for the key strip. */
    boolean keyStrip = true;
    /** Explicit output size in pixels, {@code 0} = derive from the region. */
    int width;
    /**
     * An output size of zero here and in width means the size is derived from the region.
     */
    int height;
    /** Output scale applied to the region. */
    float scale = 1f;
    /** Frames per second, {@code 0} = the settings default. */
    int fps;
    /** Overlay element toggles. */
    boolean cursor = true;
    boolean clicks = true;
    boolean keys = true;
    /** Caption language burned into the frame, {@code null} = captions stay sidecar-only. */
    @Nullable
    String burnCaptions;
    /** Poster frame time, ms into the video. */
    long posterAtMs;
    /** Whether the poster PNG is taken at all. */
    boolean poster = true;

    @Nullable public String regionSelector() { return regionSelector; }

    public TakeOptions region(String selector) {
        this.regionSelector = selector;
        // A selector and a rectangle exclude each other, and the last call wins.
        this.regionRect = null;
        return this;
    }

    public TakeOptions region(float x, float y, float width, float height) {
        // The region rectangle is x, y, width, height in logical pixels.
        this.regionRect = new float[]{x, y, width, height};
        this.regionSelector = null;
        return this;
    }

    public TakeOptions padding(float padding) {
        // Negative padding is treated as zero.
        this.padding = Math.max(0f, padding);
        return this;
    }

    public TakeOptions keyStrip(boolean keyStrip) {
        this.keyStrip = keyStrip;
        return this;
    }

    public TakeOptions size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public TakeOptions scale(float scale) {
        this.scale = scale;
        return this;
    }

    public TakeOptions fps(int fps) {
        // Zero or a negative value falls back to the settings fps.
        this.fps = fps;
        return this;
    }

    public TakeOptions cursor(boolean cursor) {
        this.cursor = cursor;
        return this;
    }

    public TakeOptions clicks(boolean clicks) {
        this.clicks = clicks;
        return this;
    }

    public TakeOptions keys(boolean keys) {
        this.keys = keys;
        return this;
    }

    public TakeOptions burnCaptions(String language) {
        // Passing null keeps captions sidecar-only.
        this.burnCaptions = language;
        return this;
    }

    public TakeOptions poster(long atMs) {
        // Negative times clamp to zero. This call also re-enables a poster turned off by
        // noPoster().
        this.posterAtMs = Math.max(0, atMs);
        this.poster = true;
        return this;
    }

    public TakeOptions noPoster() {
        this.poster = false;
        return this;
    }

}
