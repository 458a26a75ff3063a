package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.async.AsyncThreadData;
import com.lowdragmc.lowdraglib2.async.IAsyncLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Guarantees of {@link AsyncThreadData}, the loop that runs async logic off the server thread.
 */
@GameTestHolder("ldlib2")
public class AsyncThreadDataTest {

    // how long to wait after the last removal
    private static final long PERIODS_NANOS = 250_000_000L;

    /** How long a step may take before the test fails. */
    private static final long GIVE_UP_NANOS = 5_000_000_000L;

    /**
     * How long each tick is stretched to while the steps wait.
     */
     private static final long TICK_NANOS = 2_000_000L;

    /**
     * Records one entry per tick, holding the period ID, so counting entries per ID gives the runs
     * per period.
     */
    private static final class CountingLogic implements IAsyncLogic {

        // asyncTick appends on the async thread while the test reads on the server thread, so the
        // list is synchronized and copied under its lock
        private final List<Long> periods = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void asyncTick(long periodID) {
            periods.add(periodID);
        }

        private List<Long> snapshot() {
            synchronized (periods) {
                // The copy is taken under the list's lock, so later appends from the async thread
                // cannot change a list already being checked.
                return List.copyOf(periods);
            }
        }

    }

    /**
     * Runs {@code steps} one after another in real time, each done once it returns true; the test
     * fails if a step is not done within {@link #GIVE_UP_NANOS}. A failure runs {@code cleanup} before
     * it ends the test.
     */
    private static void inRealTime(GameTestHelper helper, List<BooleanSupplier> steps, Runnable cleanup) {
        final int[] step = new int[1];
        final long[] since = new long[1];
        since[0] = System.nanoTime();
        Runnable tick = () -> {
            long now = System.nanoTime();
            // Measured from the last finished step, since since is reset at each step, not from
            // the start of the test.
            if (now - since[0] >= GIVE_UP_NANOS) {
                helper.m_177284_("step " + step[0] + " never got done");
            }
            else if (steps.get(step[0]).getAsBoolean()) {
                since[0] = now;
                // The step index is advanced only when a step returns true; after the last one the
                // test ends and no further step is read.
                if (++step[0] == steps.size()) {
                    helper.m_177412_();
                    return;
                }
            }
            // parkNanos may return early, so sleep to the deadline
            long wait;
            // At least 2 ms per tick, so GIVE_UP_NANOS is at least 2,500 ticks per step, well
            // within the 12,000-tick timeout.
            while ((wait = now + TICK_NANOS - System.nanoTime()) > 0L) {
                LockSupport.parkNanos(wait);
            }
        };
        helper.m_177423_(() -> {
            try {
                tick.run();
            } catch (RuntimeException e) {
                cleanup.run();
                throw e;
            }
        });
    }

    /**
     * A logic added twice runs twice per period; removed once it runs once per period, and removed
     * again it stops running.
     */
    @GameTest(template = "empty", batch = "ldlib2_async_thread", timeoutTicks = 12000)
    @PrefixGameTestTemplate(false)
    public static void logicRunsOncePerAddUntilRemovedAsOften(GameTestHelper helper) {
        var data = AsyncThreadData.getOrCreate(helper.m_177100_());
        var logic = new CountingLogic();
        // added twice, so it is ticked twice per period
        data.addAsyncLogic(logic);
        data.addAsyncLogic(logic);
        final int[] mark = new int[1];
        final long[] waitStart = new long[1];
        inRealTime(helper, List.of(
                () -> logic.snapshot().size() >= 10,
                () -> {
                    // every period runs the logic once per add
                    var runs = runsPerWholePeriod(logic.snapshot());
                    // An empty map fails too: ten entries at two per period span at least five
                    // periods, leaving at least three after the ends are trimmed.
                    if (runs.isEmpty() || runs.values().stream().anyMatch(count -> count != 2)) {
                        helper.m_177284_("a logic added twice did not run twice per period: " + runs);
                    }

                    // removed once, it should still run once per period
                    data.removeAsyncLogic(logic);
                    // Only entries after this mark are checked next, so runs from before the
                    // removal are not counted.
                    mark[0] = logic.snapshot().size();
                    return true;
                },
                () -> logic.snapshot().size() >= mark[0] + 6,
                () -> {
                    var all = logic.snapshot();
                    // A period running while the removal happened may still show two runs; it is
                    // the first period after the mark and gets trimmed.
                    var runs = runsPerWholePeriod(all.subList(mark[0], all.size()));
                    if (runs.isEmpty() || runs.values().stream().anyMatch(count -> count != 1)) {
                        helper.m_177284_("removed once, the logic should run once per period: " + runs);
                    }

                    data.removeAsyncLogic(logic);
                    mark[0] = logic.snapshot().size();
                    waitStart[0] = System.nanoTime();
                    return true;
                },
                () -> System.nanoTime() - waitStart[0] >= PERIODS_NANOS,
                () -> {
                    // One extra run is allowed for a period already under way when the last
                    // removal happened.
                    if (logic.snapshot().size() > mark[0] + 1) {
                        helper.m_177284_("the logic kept running after its last removal: "
                                + logic.snapshot().size() + " runs, " + mark[0] + " before");
                    }
                    return true;
                }), () -> {
                    // removed as often as it was added
                    data.removeAsyncLogic(logic);
                    data.removeAsyncLogic(logic);
                });
    }

    /** Per-period run counts, the two end periods left out since they may be cut short. */
    private static Map<Long, Long> runsPerWholePeriod(List<Long> periods) {
        // Maps each period ID to how many entries it has, for example [7, 7, 8] gives {7=2, 8=1}.
        var runs = periods.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        if (!runs.isEmpty()) {
            // With one or two periods all are dropped, leaving an empty map, which the callers
            // treat as a failure.
            runs.keySet().removeAll(List.of(Collections.min(runs.keySet()), Collections.max(runs.keySet())));
        }
        return runs;
    }

    /**
     * A period task that throws leaves the other tasks and the next periods alone: the counting
     * task keeps running while the failing one keeps throwing.
     */
    @GameTest(template = "empty", batch = "ldlib2_async_thread", timeoutTicks = 12000)
    @PrefixGameTestTemplate(false)
    public static void failingPeriodTaskLeavesTheOthersAndTheNextPeriods(GameTestHelper helper) {
        var data = AsyncThreadData.getOrCreate(helper.m_177100_());
        var ranAfterFailure = new AtomicInteger();
        var logic = new IAsyncLogic() {
            @Override
            public void asyncTick(long periodID) {
                // Both tasks are registered on every tick, so the failing one throws in the same
                // periods the counter runs.
                AsyncThreadData.periodTask("failing", () -> server -> {
                    throw new IllegalStateException("expected by the test");
                });
                AsyncThreadData.periodTask("counting", () -> server -> ranAfterFailure.incrementAndGet());
            }
        };
        data.addAsyncLogic(logic);
        inRealTime(helper, List.of(
                () -> ranAfterFailure.get() >= 5,
                () -> {
                    // The data comes from getOrCreate, so the logic is removed before the test
                    // ends to stop it ticking afterwards.
                    data.removeAsyncLogic(logic);
                    return true;
                }), () -> data.removeAsyncLogic(logic));
    }

}
