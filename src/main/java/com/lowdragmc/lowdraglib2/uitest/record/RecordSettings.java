package com.lowdragmc.lowdraglib2.uitest.record;

/**
 * Encoder settings.
 *
 * @param fps     capture and output frames per second; must be positive
 * @param ffmpeg  the {@code ffmpeg} binary
 * @param codec   the codec
 * @param quality the encoding quality level
 */
public record RecordSettings(int fps, String ffmpeg, String codec, int quality) {

    public RecordSettings {
        // Zero and negative fps are rejected before the record exists. No other component is
        // checked.
        if (fps <= 0) throw new IllegalArgumentException("fps must be positive, got " + fps);
    }
}
