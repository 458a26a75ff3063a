package com.lowdragmc.lowdraglib2.uitest.record;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lowdragmc.lowdraglib2.uitest.input.InputDriver;
import com.lowdragmc.lowdraglib2.uitest.input.InputListener;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * One recording take in flight.
 *
 * <p>A take owns the {@link VideoRecorder}, the {@link RecordingOverlay}, the
 * caption tracks ({@code <name>.<lang>.vtt}), the timeline JSON, the poster and
 * the animated camera. While open it is the input driver's listener, so every
 * press, release, scroll and key is drawn by the overlay and logged on the
 * timeline.
 *
 * <p>The camera is a crop rectangle in logical screen units that glides between
 * framings with smootherstep easing; each captured frame applies it to both the
 * recorder's crop and the overlay.
 */
@OnlyIn(Dist.CLIENT)
public final class Take implements InputListener {

    private final String name;
    private final TakeOptions options;
    private final InputDriver driver;
    private final RecordingOverlay overlay;
    private final VideoRecorder recorder;
    private final Path directory;

    /** {@code <name>.png}, or {@code null} when the poster is disabled. */
    @Nullable
    private final Path poster;

    /** GUI scale captured when the take opened; overlay geometry is logical units. */
    private final double guiScale;
    /** Logical screen size, captured at open. */
    private final float screenWidth;
    private final float screenHeight;
    /** The take's home framing, x/y/w/h logical, and the fixed output aspect. */
    private final float[] home;
    private final float aspect;

    /** Current animated crop rectangle, x/y/w/h logical. */
    private final float[] camera;
    /** Animation interpolation endpoints, x/y/w/h logical. */
    private final float[] cameraFrom = new float[4];
    private final float[] cameraTo = new float[4];
    private long cameraStart;
    private long cameraNanos;

    private final Captions captions = new Captions();
    private final ServerPace serverPace = new ServerPace();
    private final JsonArray timeline = new JsonArray();

    /** Extra artifacts written at finish (caption tracks + timeline). */
    private final List<Path> files = new ArrayList<>();

    private boolean finished;

    private Take(String name, TakeOptions options, InputDriver driver, RecordingOverlay overlay,
            VideoRecorder recorder, Path directory, @Nullable Path poster, double guiScale,
            float screenWidth, float screenHeight, float[] home, float aspect) {
        this.name = name;
        this.options = options;
        this.driver = driver;
        this.overlay = overlay;
        this.recorder = recorder;
        this.directory = directory;
        this.poster = poster;
        this.guiScale = guiScale;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.home = home;
        this.aspect = aspect;
        // The camera must be its own copy, because moveCamera writes into it every frame. Sharing
        // the array would overwrite the home framing that zoomOut returns to.
        this.camera = home.clone();
    }

    /**
     * Opens a take: computes the framing, starts the recorder and installs the
     * take as the driver's input listener.
     */
    public static Take open(RecordSettings settings, TakeOptions options, String name, Path directory,
                            InputDriver driver, RenderTarget source, double guiScale,
                            @Nullable float[] target) throws IOException {
        // Dividing the source size by the GUI scale gives logical units. For example, 1920 at
        // scale 2.0 gives 960. The overlay and the camera work in these units.
        float screenWidth = (float) (source.f_83915_ / guiScale);
        float screenHeight = (float) (source.f_83916_ / guiScale);
        float[] home = Framing.region(options, target, screenWidth, screenHeight);
        int[] out = Framing.outputSize(options, home, guiScale);
        // Framing.outputSize returns null when there is nothing to record. The take refuses to
        // open before anything is allocated.
        if (out == null) {
            throw new IllegalStateException("take '" + name + "' has nothing to record");
        }
        // An fps of zero or below means the settings default is used.
        int fps = options.fps > 0 ? options.fps : settings.fps();
        Path poster = options.poster ? directory.resolve(name + ".png") : null;

        RecordingOverlay overlay = new RecordingOverlay(driver);
        overlay.show(options.cursor, options.clicks, options.keys);
        // The overlay is framed on the home rectangle in logical units. The recorder below gets
        // the same rectangle scaled to framebuffer pixels.
        overlay.setRegion(home[0], home[1], home[2], home[3]);

        VideoRecorder recorder;
        try {
            // The poster time becomes a frame index with integer division. For example, 1500 ms at
            // 30 fps is frame 45, and 1010 ms at 30 fps truncates to frame 30.
            recorder = VideoRecorder.open(settings, fps, directory.resolve(name + ".mp4"), poster,
                    options.posterAtMs * fps / 1000, source, overlay,
                    scaled(home, guiScale), out[0], out[1]);
        } catch (IOException | RuntimeException e) {
            // The overlay already exists at this point, so it is closed here if the recorder
            // cannot open.
            overlay.close();
            throw e;
        }
        Take take = new Take(name, options, driver, overlay, recorder, directory, poster, guiScale,
                screenWidth, screenHeight, home, (float) out[0] / out[1]);
        // The listener is installed last, so a failed open never leaves the driver pointing at a
        // half-built take.
        driver.setListener(take);
        return take;
    }

    private static float[] scaled(float[] rect, double factor) {
        return new float[]{(float) (rect[0] * factor), (float) (rect[1] * factor),
                (float) (rect[2] * factor), (float) (rect[3] * factor)};
    }

    public String name() {
        return name;
    }

    public float[] home() {
        // A copy is returned, so callers cannot move the home framing.
        return home.clone();
    }

    // ----- capture -----

    /**
     * Captures one video frame: advances the animated camera, hands the frame to
     * the recorder and then paces the integrated server against video time.
     */
    public void captureFrame(RenderTarget source) throws IOException {
        // The camera moves before the capture, so this frame is cropped at the new position.
        moveCamera();
        recorder.captureFrame(source);
        // Let the integrated server keep up with the video time recorded so far.
        Minecraft minecraft = Minecraft.m_91087_();
        // Pacing runs after the capture, so the video time already includes this frame.
        serverPace.await(minecraft.m_91092_(), minecraft.m_91104_(), recorder.videoSeconds());
    }

    private void moveCamera() {
        // A cameraNanos of zero means the camera is idle, and the region is left untouched.
        if (cameraNanos <= 0) {
            return;
        }
        // Util.m_137569_ reads the video clock. While a take records, that clock advances exactly
        // 1/fps per captured frame, so a glide spans a fixed number of frames. For example, 500 ms
        // at 30 fps takes about 15 frames, however slowly they render. The fraction is capped at
        // 1.
        float t = Math.min(1f, (float) (Util.m_137569_() - cameraStart) / cameraNanos);
        // Smootherstep easing.
        float eased = t * t * t * (10f - 15f * t + 6f * t * t);
        for (int i = 0; i < 4; i++) {
            camera[i] = cameraFrom[i] + (cameraTo[i] - cameraFrom[i]) * eased;
        }
        // Because eased is exactly 1 here, the last frame lands on cameraTo before the animation
        // stops.
        if (t >= 1f) {
            cameraNanos = 0;
        }
        // The recorder crops in framebuffer pixels, while the overlay works in logical units.
        float[] pixels = scaled(camera, guiScale);
        recorder.setRegion(pixels[0], pixels[1], pixels[2], pixels[3]);
        overlay.setRegion(camera[0], camera[1], camera[2], camera[3]);
    }

    // ----- camera -----

    /** Glides the camera to frame a logical rectangle with the given padding. */
    public void zoomTo(float[] rect, float padding, long durationMs) {
        // Room is reserved when the key strip or burned-in captions will be drawn.
        float[] frame = Framing.zoom(rect, padding, options.keys || options.burnCaptions != null,
                aspect, screenWidth, screenHeight);
        glide(frame, durationMs);
        event("zoom", String.format(Locale.ROOT, "%.0f,%.0f %.0fx%.0f",
                frame[0], frame[1], frame[2], frame[3]));
    }

    public void zoomOut(long durationMs) {
        glide(home, durationMs);
        event("zoom", "home");
    }

    public boolean isCameraMoving() {
        return cameraNanos > 0;
    }

    private void glide(float[] to, long durationMs) {
        // Each glide starts from wherever the camera is now. A glide that interrupts another
        // continues from there without a jump.
        System.arraycopy(camera, 0, cameraFrom, 0, 4);
        System.arraycopy(to, 0, cameraTo, 0, 4);
        cameraStart = Util.m_137569_();
        // A duration of zero or below becomes 1 ms. The camera then lands as soon as the clock has
        // moved at least that far.
        cameraNanos = Math.max(1L, durationMs) * 1_000_000L;
    }

    // ----- spotlight -----

    /** Sets (or clears, for {@code null}) the spotlight cutout. */
    public void spotlight(@Nullable Supplier<float[]> bounds, String description) {
        overlay.setSpotlight(bounds);
        // Clearing the spotlight logs an empty detail.
        event("spotlight", bounds == null ? "" : description);
    }

    // ----- captions -----

    /** Adds a caption at the current video time: into the vtt track and, if
     *  it is the burned-in language, over the frame. */
    public void caption(String language, String text) {
        // The cue is stamped with the video time of the frames issued so far.
        captions.caption(language, text, recorder.videoSeconds());
        // When burnCaptions is null, no language matches, so captions stay sidecar-only.
        if (language.equals(options.burnCaptions)) {
            overlay.setCaption(text);
        }
        event("caption", language + ": " + text);
    }

    // ----- timeline -----

    /** A step boundary. */
    public void step(String stepName) {
        event("step", stepName);
    }

    private void event(String type, String detail) {
        JsonObject event = new JsonObject();
        // The time is rounded to milliseconds, e.g. 1.23456 s becomes 1.235.
        event.addProperty("t", Math.round(recorder.videoSeconds() * 1000) / 1000.0);
        event.addProperty("type", type);
        event.addProperty("detail", detail);
        timeline.add(event);
    }

    // ----- input recording (InputListener) -----

    @Override
    public void mouseDown(float x, float y, int button) {
        overlay.mouseDown(x, y, button);
        event("press", String.format(Locale.ROOT, "button %d at %.0f,%.0f", button, x, y));
    }

    @Override
    public void mouseUp(float x, float y, int button) {
        overlay.mouseUp(x, y, button);
        event("release", String.format(Locale.ROOT, "button %d at %.0f,%.0f", button, x, y));
    }

    @Override
    public void scroll(float x, float y, double amount) {
        overlay.scroll(x, y, amount);
        event("scroll", String.valueOf(amount));
    }

    @Override
    public void keyDown(int keyCode, int modifiers) {
        overlay.keyDown(keyCode, modifiers);
        // Modifiers are appended only when there are any.
        event("keyDown", keyCode + (modifiers == 0 ? "" : " mods " + modifiers));
    }

    @Override
    public void keyUp(int keyCode, int modifiers) {
        // Key releases are drawn by the overlay but are not logged on the timeline.
        overlay.keyUp(keyCode, modifiers);
    }

    @Override
    public void charTyped(char codePoint) {
        overlay.charTyped(codePoint);
        event("type", String.valueOf(codePoint));
    }

    // ----- finish / abort -----

    /** Ends the take: closes the video, writes the vtt tracks and the timeline. */
    public void finish() throws IOException {
        // A repeated call, or a call after abort, does nothing.
        if (finished) {
            return;
        }
        finished = true;
        // This end time bounds the caption tracks and gives the frame count. Finishing the
        // recorder does not change issued, so the value stays valid.
        double end = recorder.videoSeconds();
        // After this, no further input reaches the overlay or the timeline.
        release();
        try {
            // Caption tracks: the sidecar beside the output, <name>.<lang>.vtt.
            for (var track : captions.toVtt(end).entrySet()) {
                Path vtt = directory.resolve(name + "." + track.getKey() + ".vtt");
                Files.writeString(vtt, track.getValue(), StandardCharsets.UTF_8);
                files.add(vtt);
            }
            // Timeline: t, event type, detail.
            JsonObject root = new JsonObject();
            root.addProperty("take", name);
            root.addProperty("fps", recorder.fps());
            // This matches the issued frame count, since end is issued/fps. For example, 4.5 s at
            // 30 fps is 135 frames.
            root.addProperty("frames", Math.round(end * recorder.fps()));
            root.addProperty("seconds", end);
            root.add("events", timeline);
            Path json = directory.resolve(name + ".timeline.json");
            Files.writeString(json, new GsonBuilder().setPrettyPrinting().create().toJson(root),
                    StandardCharsets.UTF_8);
            files.add(json);
        } finally {
            // The recorder must always be finished, even if writing the sidecars failed.
            recorder.finish();
        }
    }

    /** Tears the take down after a mid-take failure. */
    public void abort() {
        // Marking the take finished makes a later finish() a no-op.
        finished = true;
        release();
        recorder.abort();
    }

    /** Detaches the listener and closes the overlay. */
    private void release() {
        driver.setListener(null);
        overlay.close();
    }

    public boolean isDone() {
        return recorder.isDone();
    }

    public int exitCode() {
        return recorder.exitCode();
    }

    public Path video() {
        return recorder.output();
    }

    public Path log() {
        return recorder.log();
    }

    /** Every extra artifact this take left on disk: the poster, caption tracks and timeline. */
    public List<Path> extras() {
        var out = new ArrayList<Path>();
        // The poster path is handed to the encoder. It is listed only once the file actually
        // exists.
        if (poster != null && Files.isRegularFile(poster)) {
            out.add(poster);
        }
        out.addAll(files);
        return out;
    }

    public boolean posterMissing() {
        // This is true only when a poster was requested and no file is there.
        return poster != null && !Files.isRegularFile(poster);
    }

    public String summary() {
        return recorder.summary();
    }
}
