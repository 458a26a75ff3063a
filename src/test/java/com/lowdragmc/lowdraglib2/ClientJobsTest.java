package com.lowdragmc.lowdraglib2;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the game client (it needs an X display) with the UI test runner on each client job's
 * scenarios, and the multiplayer runner on each multiplayer job's; a job fails naming every check
 * the runner reported failed.
 */
class ClientJobsTest {

    @ParameterizedTest(name = "{0}")
    @CsvSource({
            "adaptive scroller, uitest, scroller_adaptive_size",
            "video clock, uitest, video_clock",
            "recorder outputs, uitest, recorder_outputs",
            "form demo, uitest, demo_form",
            "menu focus, uitest, menu_close_focus",
            "graph demo, uitest, demo_graph",
            "editor layouts, uitest, editor_layout_anchors",
            "window GUI scale, uitest, os_window_gui_scale",
            "editor hosts, uitest, editor_dock_menu_host",
            "scene compile, uitest, scene_compile_cancel",
            "batch sync over the wire, mptest, mp_block_entity_batch_sync",
            "unwatched sync, mptest, mp_block_entity_unwatched_sync"})
    void jobScenariosPass(String job, String runner, String scenarios) throws Exception {
        var process = start(runner, scenarios);
        var out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(5, TimeUnit.MINUTES), job + " did not end");
        var failed = out.lines().filter(line -> line.startsWith("FAILED ")).toList();
        assertEquals(List.of(), failed, job);
        assertEquals(0, process.exitValue(), job + ":\n" + out);
        assertTrue(out.lines().anyMatch(line -> line.matches("[1-9]\\d* passed, 0 failed")), job + " ran no check:\n" + out);
    }

    /** A name that matches no scenario, recording or tag is a failure, not an empty pass. */
    @Test
    void anUnknownNameFailsTheRun() throws Exception {
        var process = start("uitest", "no_such_scenario");
        var out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(5, TimeUnit.MINUTES));
        assertEquals(1, process.exitValue(), out);
        assertTrue(out.contains("FAILED no_such_scenario") && out.contains("0 passed, 1 failed"), out);
    }

    /** The client start for {@code uitest}, the multiplayer runner's for {@code mptest}. */
    private static Process start(String runner, String scenarios) throws Exception {
        var java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        var main = runner.equals("uitest") ? "net.minecraft.client.main.Main" : "com.lowdragmc.lowdraglib2.uitest.mp.MPTestRunner";
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dldlib2." + runner + "=" + scenarios, main).redirectErrorStream(true).start();
    }
}
