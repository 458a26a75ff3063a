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
 * scenarios; a job fails naming every check the runner reported failed.
 */
class ClientJobsTest {

    @ParameterizedTest(name = "{0}")
    @CsvSource({"J10 adaptive scroller, scroller_adaptive_size"})
    void jobScenariosPass(String job, String scenarios) throws Exception {
        var process = startClient(scenarios);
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
        var process = startClient("no_such_scenario");
        var out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(5, TimeUnit.MINUTES));
        assertEquals(1, process.exitValue(), out);
        assertTrue(out.contains("FAILED no_such_scenario") && out.contains("0 passed, 1 failed"), out);
    }

    private static Process startClient(String scenarios) throws Exception {
        var java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        return new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dldlib2.uitest=" + scenarios, "net.minecraft.client.main.Main").redirectErrorStream(true).start();
    }
}
