/*
 * Each job pairs a display name with a predicate over test methods, and the GameTest server runs
 * only the methods that predicate accepts. A job passes only with an empty failure list and at
 * least one passed test. A separate test switches on the sync benchmark flag, runs two of its
 * methods, and checks the markdown report they leave in the game directory.
 */
package com.lowdragmc.lowdraglib2;

import com.lowdragmc.lowdraglib2.test.UIElementTreeTest;
import com.lowdragmc.lowdraglib2.test.syncdata.AsyncPersistenceTest;
import com.lowdragmc.lowdraglib2.test.syncdata.AsyncThreadDataTest;
import com.lowdragmc.lowdraglib2.test.syncdata.MarkStrategyTest;
import com.lowdragmc.lowdraglib2.test.syncdata.PersistedCustomDataTest;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncChangeDetectionTest;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncPacketBatchTest;
import com.lowdragmc.lowdraglib2.test.syncdata.bench.SyncBenchmark;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTestServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the GameTest server in-process and runs the GameTests of each job; a job fails naming
 * every GameTest of it that failed.
 */
class GameTestJobsTest {

    /**
     * SyncPacketBatchTest is split by method name into two jobs, so any of its methods left off
     * both lists runs in neither.
     */
    static Stream<Arguments> jobs() {
        return Stream.of(
                Arguments.of("mark strategies", holder(MarkStrategyTest.class)),
                Arguments.of("field sync", holder(SyncChangeDetectionTest.class)),
                Arguments.of("persistence", holder(PersistedCustomDataTest.class)),
                Arguments.of("async thread", holder(AsyncThreadDataTest.class)),
                Arguments.of("async persistence", holder(AsyncPersistenceTest.class)),
                Arguments.of("batched packet", methods(SyncPacketBatchTest.class,
                        "batchedPacketRoundTrips", "packingKeepsOrderAndSize", "clientAppliesEachEntryToItsBlockEntity")),
                Arguments.of("server batching", methods(SyncPacketBatchTest.class,
                        "serverBatchesDefaultPacketsAndSkipsBrokenUpdates", "serverSendsWhatEachPlayerSupports")),
                Arguments.of("UI element tree", holder(UIElementTreeTest.class)));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("jobs")
    void jobGameTestsPass(String job, Predicate<Method> filter) throws Exception {
        // Each job starts its own run with its filter.
        var result = GameTestServer.run(filter);
        // On a failure, the assertion message names the job and shows the failures that came back.
        assertEquals(List.of(), result.failures(), job);
        // A filter that matches nothing returns no failures, so this check is what catches a wrong
        // class or method name.
        assertTrue(result.passed() > 0, job + " ran no GameTest");
    }

    /**
     * The flag is read when SyncBenchmark is first used, so nothing else here may run it. The
     * two short benches stand for the four.
     */
    @Test
    void syncBenchWritesItsReport() throws Exception {
        // Nothing clears this property, so it stays set for every test that runs later in this
        // JVM.
        System.setProperty("ldlib2.syncBench", "true");
        var report = Platform.getGamePath().resolve("ldlib2-syncbench").resolve("report.md");
        // Removing an old report first makes the read below throw if this run wrote none, rather
        // than passing on a stale file.
        Files.deleteIfExists(report);
        var result = GameTestServer.run(methods(SyncBenchmark.class, "asyncAttachAndDetach", "wireSize"));
        assertEquals(List.of(), result.failures());
        var text = Files.readString(report);
        assertTrue(text.contains("## Lifecycle") && text.contains("## Wire size"), text);
    }

    /**
     * This compares the declaring class by identity, so a method inherited from a superclass is
     * not selected.
     */
    private static Predicate<Method> holder(Class<?> holder) {
        return method -> method.getDeclaringClass() == holder;
    }

    /**
     * Set.of rejects a repeated name with an exception. Matching is by name only, so every
     * overload of a listed name is selected.
     */
    private static Predicate<Method> methods(Class<?> holder, String... names) {
        var set = Set.of(names);
        return method -> method.getDeclaringClass() == holder && set.contains(method.getName());
    }
}
