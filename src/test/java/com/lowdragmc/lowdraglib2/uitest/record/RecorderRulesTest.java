package com.lowdragmc.lowdraglib2.uitest.record;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import net.minecraft.client.server.IntegratedServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/** The caption cue rules, the server pacing and the encoder's failure path that takes rest on. */
class RecorderRulesTest {

    @Test
    void cuesEndAtTheNextCaptionAnEmptyOneOrTheEndOfTheTake() {
        var captions = new Captions();
        captions.caption("en", "Hello", 0.5);
        captions.caption("en", "World", 1.25);
        captions.caption("en", "", 2);
        captions.caption("zh", "你好", 3);
        // An empty caption in a language with none yet makes no track.
        captions.caption("de", "", 1);
        assertEquals(Map.of(
                "en", "WEBVTT\n\n00:00:00.500 --> 00:00:01.250\nHello\n\n00:00:01.250 --> 00:00:02.000\nWorld\n",
                "zh", "WEBVTT\n\n00:00:03.000 --> 00:00:04.000\n你好\n"), captions.toVtt(4));
    }

    /** The first call anchors the clock on a server already ticking, and a paused game is not waited for. */
    @Test
    void serverPaceAnchorsOnTheFirstCallAndSkipsPausedFrames() throws Exception {
        var server = new IntegratedServer();
        server.start();
        while (server.m_129921_() < 10) Thread.sleep(10);
        var pace = new ServerPace();
        pace.await(server, false, 0);
        long start = System.nanoTime();
        // A quarter second past the anchor expects 5 more ticks, so the server is waited for.
        pace.await(server, false, 0.25);
        assertTrue(System.nanoTime() - start > 50_000_000L);
        start = System.nanoTime();
        pace.await(server, true, 0.5);
        assertTrue(System.nanoTime() - start < 50_000_000L);
        server.m_7570_(true);
    }

    /** An encoder that is gone must fail acquire, not leave the take waiting for a free frame. */
    @Test
    void acquireFailsOnceFfmpegIsGone() throws Exception {
        var dir = Files.createTempDirectory("ldlib2-encoder");
        var encoder = FfmpegEncoder.start(new RecordSettings(30, "false", "libx264", 20), 30, 1920, 1080,
                dir.resolve("out.mp4"), dir.resolve("out.log"), 1, null, 0);
        encoder.submit(encoder.acquire());
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(IOException.class, encoder::acquire));
        encoder.kill();
    }
}
