package com.lowdragmc.lowdraglib2.uitest.record;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * One {@code ffmpeg} run: raw I420 frames reach its standard input from a writer thread, its
 * messages go to the log. Frames travel in a fixed pool of arrays, so {@link #acquire} blocks
 * while all of them wait for the encoder.
 */
final class FfmpegEncoder {
    private static final byte[] END = new byte[0];

    private final Process process;
    private final Path log;
    private final BlockingQueue<byte[]> free;
    private final BlockingQueue<byte[]> queued = new LinkedBlockingQueue<>();
    private final Thread writer = new Thread(this::write, "LDLib2 ffmpeg writer");
    @Nullable
    private volatile IOException failure;
    private long waitNanos;

    private FfmpegEncoder(Process process, Path log, int buffers, int frameBytes) {
        this.process = process;
        this.log = log;
        free = new ArrayBlockingQueue<>(buffers);
        for (int i = 0; i < buffers; i++) free.add(new byte[frameBytes]);
        writer.setDaemon(true);
        writer.start();
    }

    /** Starts ffmpeg encoding {@code width x height} frames at {@code fps} into the output, and the poster PNG of frame {@code posterFrame} when asked. */
    static FfmpegEncoder start(RecordSettings settings, int fps, int width, int height, Path output, Path log,
                               int buffers, @Nullable Path poster, long posterFrame) throws IOException {
        var command = new ArrayList<>(List.of(settings.ffmpeg(), "-hide_banner", "-y", "-f", "rawvideo",
                "-pix_fmt", "yuv420p", "-s", width + "x" + height, "-framerate", String.valueOf(fps), "-i", "-",
                "-map", "0:v", "-c:v", settings.codec(), "-crf", String.valueOf(settings.quality()),
                "-pix_fmt", "yuv420p", output.toString()));
        if (poster != null) {
            command.addAll(List.of("-map", "0:v", "-vf", "select=eq(n\\," + posterFrame + ")",
                    "-frames:v", "1", "-update", "1", poster.toString()));
        }
        var process = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(log.toFile()).start();
        return new FfmpegEncoder(process, log, buffers, width * height * 3 / 2);
    }

    private void write() {
        try (var in = process.getOutputStream()) {
            for (byte[] frame; (frame = queued.take()) != END; ) {
                in.write(frame);
                free.add(frame);
            }
        } catch (IOException e) {
            failure = e;
        } catch (InterruptedException ignored) {
        }
    }

    /** A free frame array; blocks while all are queued for the encoder. */
    byte[] acquire() throws IOException {
        long start = System.nanoTime();
        try {
            byte[] frame;
            while ((frame = free.poll(100, TimeUnit.MILLISECONDS)) == null) {
                if (failure != null || !process.isAlive()) {
                    throw new IOException("ffmpeg stopped taking frames, see " + log, failure);
                }
            }
            return frame;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } finally {
            waitNanos += System.nanoTime() - start;
        }
    }

    /** Queues a frame from {@link #acquire} for the encoder. */
    void submit(byte[] frame) {
        queued.add(frame);
    }

    /** Ends the input once the queued frames are written, so ffmpeg finishes the files. */
    void closeInput() {
        queued.add(END);
    }

    void kill() {
        process.destroyForcibly();
        writer.interrupt();
    }

    boolean isFinished() {
        return !process.isAlive();
    }

    /** ffmpeg's exit status; -1 while it runs. */
    int exitCode() {
        return process.isAlive() ? -1 : process.exitValue();
    }

    Path log() {
        return log;
    }

    /** Total time {@link #acquire} spent blocked. */
    long acquireWaitNanos() {
        return waitNanos;
    }
}
