package com.lowdragmc.lowdraglib2.uitest.record;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL32C;

/**
 * Frame source for one take: optionally composites the overlay onto a copy of
 * the frame, crops the region and converts it on the GPU with
 * {@link YuvConverter}, reads it back through a ring of pixel pack buffers and
 * streams it into {@code ffmpeg}.
 *
 * <p>A frame's fence is only waited on once all slots are in flight, so the
 * readback of older frames overlaps the conversion of newer ones. Backpressure
 * from the encoder shows up in {@link FfmpegEncoder#acquire()}.
 *
 * <p>The video clock is stepped for the lifetime of the recorder, so only one
 * recorder may be open at a time.
 */
@OnlyIn(Dist.CLIENT)
public final class VideoRecorder {

    /**
     * Up to three frames are in flight. A readback is waited on only when all three have been
     * issued.
     */
    private static final int SLOTS = 3;
    private static final int ENCODER_BUFFERS = 4;
    /** How long a frame's readback may take before the take fails. */
    private static final long FENCE_TIMEOUT_NANOS = 5_000_000_000L;

    private final int fps;
    private final Path output;
    /** Full source size at open; a {@link #captureFrame} at any other size is refused. */
    private final int sourceWidth;
    private final int sourceHeight;
    private float regionX;
    private float regionY;
    private float regionWidth;
    private float regionHeight;

    private final YuvConverter converter;
    private final FfmpegEncoder encoder;
    /** Cursor/key/caption overlay drawn onto the composite before conversion. */
    @Nullable
    private final RecordingOverlay overlay;
    /**
     * Off-screen framebuffer the overlay is drawn onto (copy of the source first),
     * so the overlay never lands on the live screen. Allocated lazily at the
     * source size.
     */
    @Nullable
    private TextureTarget composite;

    /** Per slot: a PIXEL_PACK_BUFFER holding the converted frame. */
    private final int[] pixelBuffers = new int[SLOTS];
    private final long[] fences = new long[SLOTS];
    /** Mapping object reused across readbacks. */
    private ByteBuffer mapped;

    private long issued;
    private long collected;
    private boolean finished;

    /** Open time; the summary's wall time counts from here. */
    private final long startedNanos = System.nanoTime();
    private long finishedNanos;
    private long convertNanos;
    private long collectNanos;

    private VideoRecorder(RecordSettings settings, int fps, Path output, @Nullable Path poster, long posterFrame,
                          RenderTarget source, @Nullable RecordingOverlay overlay, float[] region, int outWidth,
                          int outHeight) throws IOException {
        // The clock is process-global: two concurrent takes would corrupt each
        // other's frame time.
        if (VideoClock.isStepping()) {
            throw new IllegalStateException("another take is still open");
        }
        this.fps = fps;
        this.overlay = overlay;
        this.output = output;
        this.sourceWidth = source.f_83915_;
        this.sourceHeight = source.f_83916_;
        // The region is clamped against sourceWidth and sourceHeight, so those must be assigned
        // first.
        setRegion(region[0], region[1], region[2], region[3]);
        this.converter = new YuvConverter(outWidth, outHeight);
        try {
            Files.createDirectories(output.getParent());
            String name = output.getFileName().toString();
            // For example, "take.mp4" gets the log "take.ffmpeg.log". The output file name must
            // contain a dot, or substring throws.
            Path log = output.resolveSibling(name.substring(0, name.lastIndexOf('.')) + ".ffmpeg.log");
            encoder = FfmpegEncoder.start(settings, fps, outWidth, outHeight, output, log,
                    ENCODER_BUFFERS, poster, posterFrame);
        } catch (IOException | RuntimeException e) {
            // Only the converter exists yet, so it is the only thing released before rethrowing.
            converter.close();
            throw e;
        }
        for (int i = 0; i < SLOTS; i++) {
            pixelBuffers[i] = GL32C.glGenBuffers();
            GlStateManager._glBindBuffer(GL32C.GL_PIXEL_PACK_BUFFER, pixelBuffers[i]);
            // GL_STREAM_READ: written once by the GPU, read back once by the host.
            GL32C.glBufferData(GL32C.GL_PIXEL_PACK_BUFFER, converter.frameBytes, GL32C.GL_STREAM_READ);
        }
        // This unbinds the pack buffer. While one is bound, GL pixel reads write into that buffer
        // instead of client memory.
        GlStateManager._glBindBuffer(GL32C.GL_PIXEL_PACK_BUFFER, 0);
        // Pin virtual time last: everything above used real time.
        VideoClock.beginStepping(fps);
    }

    /** Opens a recorder for one take and starts stepping the video clock. */
    public static VideoRecorder open(RecordSettings settings, int fps, Path output, @Nullable Path poster,
                                     long posterFrame, RenderTarget source, @Nullable RecordingOverlay overlay,
                                     float[] region, int outWidth, int outHeight) throws IOException {
        return new VideoRecorder(settings, fps, output, poster, posterFrame, source, overlay, region, outWidth, outHeight);
    }

    /** Sets the crop rectangle in framebuffer pixels, clamped to the source. */
    public void setRegion(float x, float y, float width, float height) {
        // The size is clamped first, to between 2 and the source size, because the position clamp
        // uses the clamped size. For example, x=1800, w=400 on a 1920 source gives x=1520. A
        // 3000-wide region gives w=1920, x=0.
        this.regionWidth = Math.max(2, Math.min(width, sourceWidth));
        this.regionHeight = Math.max(2, Math.min(height, sourceHeight));
        this.regionX = Math.max(0, Math.min(x, sourceWidth - regionWidth));
        this.regionY = Math.max(0, Math.min(y, sourceHeight - regionHeight));
    }

    public int fps() {
        return fps;
    }

    /** Video time of the frames issued so far. */
    public double videoSeconds() {
        // This counts frames that are issued but not yet encoded.
        return (double) issued / fps;
    }

    /**
     * Converts the current crop of the source into the next slot and fences it;
     * the readback happens later in {@link #collectOldest()}.
     */
    public void captureFrame(RenderTarget source) throws IOException {
        if (finished) {
            throw new IllegalStateException("take already finished");
        }
        if (source.f_83915_ != sourceWidth || source.f_83916_ != sourceHeight) {
            // The crop was computed for the size at take open; a resized frame
            // would be framed wrongly.
            throw new IllegalStateException("the frame changed size during a take: "
                    + sourceWidth + "x" + sourceHeight + " -> " + source.f_83915_ + "x" + source.f_83916_);
        }
        // Every slot is in flight: collect the oldest before reusing its slot.
        if (issued - collected == SLOTS) {
            collectOldest();
        }
        long convertStart = System.nanoTime();
        RenderTarget frame = overlay == null ? source : composite(source);
        // Frames fill slots in issue order. collectOldest reads them back with collected % SLOTS
        // in the same order.
        int slot = (int) (issued % SLOTS);
        converter.convertInto(frame.m_83975_(), regionX, regionY, regionWidth, regionHeight, pixelBuffers[slot]);
        fences[slot] = GL32C.glFenceSync(GL32C.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
        issued++;
        convertNanos += System.nanoTime() - convertStart;
        // Advance the video clock by one frame.
        VideoClock.advanceFrame();
    }

    /**
     * Copies the source into the composite framebuffer and draws the overlay on
     * top. The source is bound for writing again afterwards.
     */
    private RenderTarget composite(RenderTarget source) {
        if (composite == null) {
            // The composite is allocated once. Captures at any other size are refused, so it never
            // needs resizing.
            composite = new TextureTarget(source.f_83915_, source.f_83916_, true, Minecraft.f_91002_);
        }
        // An active scissor would crop the blit; disable it and restore it afterwards.
        boolean scissor = GL32C.glIsEnabled(GL32C.GL_SCISSOR_TEST);
        try {
            GlStateManager._disableScissorTest();
            GlStateManager._glBindFramebuffer(GL32C.GL_READ_FRAMEBUFFER, source.f_83920_);
            GlStateManager._glBindFramebuffer(GL32C.GL_DRAW_FRAMEBUFFER, composite.f_83920_);
            GL32C.glBlitFramebuffer(0, 0, source.f_83915_, source.f_83916_,
                    0, 0, source.f_83915_, source.f_83916_, GL32C.GL_COLOR_BUFFER_BIT, GL32C.GL_NEAREST);
            composite.m_83947_(true);
            // Only color was copied; clear depth so the overlay draws on a fresh depth buffer.
            RenderSystem.clearDepth(1.0D);
            RenderSystem.clear(GL32C.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
            overlay.draw(composite);
        } finally {
            // This runs in finally so an overlay failure never leaves the composite bound.
            source.m_83947_(true);
            if (scissor) {
                GlStateManager._enableScissorTest();
            }
        }
        return composite;
    }

    /** Waits for the oldest in-flight frame, maps its converted pixels and feeds them to the encoder. */
    private void collectOldest() throws IOException {
        long start = System.nanoTime();
        int slot = (int) (collected % SLOTS);
        // The flush bit makes sure the fence reaches the GPU, so the wait cannot stall on
        // unsubmitted commands.
        int wait = GL32C.glClientWaitSync(fences[slot], GL32C.GL_SYNC_FLUSH_COMMANDS_BIT, FENCE_TIMEOUT_NANOS);
        // The sync is deleted before the result is checked, so a timeout does not leak it. A zero
        // fence tells releaseGl that nothing is left to delete.
        GL32C.glDeleteSync(fences[slot]);
        fences[slot] = 0;
        // GL_ALREADY_SIGNALED and GL_CONDITION_SATISFIED both count as success.
        if (wait == GL32C.GL_TIMEOUT_EXPIRED || wait == GL32C.GL_WAIT_FAILED) {
            throw new IOException("frame readback never completed (glClientWaitSync 0x"
                    + Integer.toHexString(wait) + ")");
        }
        // Acquire first: if the encoder is behind we wait here, not on the map.
        byte[] frame = encoder.acquire();
        GlStateManager._glBindBuffer(GL32C.GL_PIXEL_PACK_BUFFER, pixelBuffers[slot]);
        try {
            mapped = GL32C.glMapBufferRange(GL32C.GL_PIXEL_PACK_BUFFER, 0, converter.frameBytes,
                    GL32C.GL_MAP_READ_BIT, mapped);
            if (mapped == null) {
                throw new IOException("could not map the readback buffer");
            }
            // The absolute get leaves the position alone, so the reused buffer needs no rewind.
            mapped.get(0, frame, 0, converter.frameBytes);
            GL32C.glUnmapBuffer(GL32C.GL_PIXEL_PACK_BUFFER);
        } finally {
            GlStateManager._glBindBuffer(GL32C.GL_PIXEL_PACK_BUFFER, 0);
        }
        encoder.submit(frame);
        // The frame counts as collected only after the encoder has accepted it.
        collected++;
        collectNanos += System.nanoTime() - start;
    }

    /** Drains the pipeline, closes the encoder input and releases the GL resources. */
    public void finish() throws IOException {
        if (finished) {
            return;
        }
        // Hand the clock back to real time before draining.
        VideoClock.endStepping();
        try {
            while (collected < issued) {
                collectOldest();
            }
        } finally {
            // This runs in finally, so even a failed drain marks the recorder finished, closes the
            // encoder input and frees GL.
            finished = true;
            finishedNanos = System.nanoTime();
            encoder.closeInput();
            releaseGl();
        }
    }

    /** Tears down everything WITHOUT finalizing, then kills ffmpeg (failure path). */
    public void abort() {
        VideoClock.endStepping();
        // After finish() the GL objects are already gone, so they are not released twice. ffmpeg
        // is killed either way.
        if (!finished) {
            finished = true;
            finishedNanos = System.nanoTime();
            releaseGl();
        }
        encoder.kill();
    }

    /** Deletes the fences, pixel buffers, converter and composite framebuffer. */
    private void releaseGl() {
        for (int i = 0; i < SLOTS; i++) {
            // A zero value means the fence or buffer is already deleted or was never created.
            if (fences[i] != 0) {
                GL32C.glDeleteSync(fences[i]);
                fences[i] = 0;
            }
            if (pixelBuffers[i] != 0) {
                GL32C.glDeleteBuffers(pixelBuffers[i]);
                pixelBuffers[i] = 0;
            }
        }
        converter.close();
        if (composite != null) {
            composite.m_83930_();
            composite = null;
        }
    }

    public boolean isDone() {
        return encoder.isFinished();
    }

    public int exitCode() {
        return encoder.exitCode();
    }

    public Path output() {
        return output;
    }

    public Path log() {
        return encoder.log();
    }

    public long frames() {
        return collected;
    }

    /** One-line capture-stage stats for the take's result message. */
    public String summary() {
        // Per-frame averages divide by the collected frames; wall time runs from open to finish.
        long frames = Math.max(1, collected);
        double seconds = ((finished ? finishedNanos : System.nanoTime()) - startedNanos) / 1.0e9;
        double videoSeconds = (double) collected / fps;
        return "%d frames %dx%d (%.2fs of video) in %.2fs wall, %.1f fps, %.2fx real time; per frame: convert %.2fms, collect %.2fms (encoder backpressure %.2fms)".formatted(
                collected, converter.width, converter.height,
                videoSeconds, seconds,
                collected / Math.max(1.0e-9, seconds),
                videoSeconds / Math.max(1.0e-9, seconds),
                convertNanos / 1.0e6 / Math.max(1, issued),
                collectNanos / 1.0e6 / frames,
                encoder.acquireWaitNanos() / 1.0e6 / frames);
    }
}
