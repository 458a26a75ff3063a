/*
 * Benchmarks a sync system inside game tests; when the ldlib2.syncBench property is not true, each
 * test makes one helper call and returns. The micro test builds many probe holders per profile,
 * warms them up, then times repeated sync periods in fixed-length rounds and reports medians. The
 * macro test fills a grid with benchmark block entities and drives one in four every tick at a
 * wall-clock pace of 20 ticks per second. Meanwhile MacroRun alternates sync off and on and
 * samples server and async thread CPU. Two further tests measure encoded packet sizes and the cost
 * of adding and removing async logics, each writing its own SyncBenchReport section.
 */
package com.lowdragmc.lowdraglib2.test.syncdata.bench;

import com.lowdragmc.lowdraglib2.async.AsyncThreadData;
import com.lowdragmc.lowdraglib2.async.IAsyncLogic;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntities;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntity;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncProbeHolder;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.nikdo53.neobackports.io.StreamCodec;

/**
 * Measures the cost of the sync system: change detection and sending per holder, live block
 * entities with the async thread, attaching to and detaching from the async thread, and the
 * wire size of sync packets.
 * <p>
 * Gated behind {@code -Dldlib2.syncBench=true}; without the flag all batches succeed right
 * away. {@code -Dldlib2.syncBench.holders=N} sets the number of holders in the micro benchmark.
 * <p>
 * The micro benchmark measures the per-holder cost per sync period, the macro benchmark
 * measures the server thread and the async thread with 16x8x16 block entities in the world
 * at 20 ticks per second.
 */
@GameTestHolder("ldlib2")
public class SyncBenchmark {

    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case; any
     * other value, or no property, turns every test into a one-call no-op.
     */
    private static final boolean ENABLED = Boolean.getBoolean("ldlib2.syncBench");
    /**
     * Holder count for the micro test, and also the divisor that turns round time into per-holder
     * figures, so it must stay above zero.
     */
    private static final int HOLDERS = Integer.getInteger("ldlib2.syncBench.holders", 2000);

    /**
     * 1.5 s of wall time spent warming up before the micro rounds start.
     */
    private static final long WARMUP_NANOS = 1_500_000_000L;
    private static final long ROUND_NANOS = 250_000_000L;
    /**
     * Seven rounds of 250 ms each; an odd count lets median() pick the true middle, index 3 after
     * sorting.
     */
    private static final int ROUNDS = 7;

    /**
     * 16 x 8 x 16 gives 2048 block positions in the macro test.
     */
    private static final int GRID_X = 16;
    private static final int GRID_Y = 8;
    private static final int GRID_Z = 16;
    /**
     * A position whose index in the grid list is divisible by 4 is driven every tick, so 512 of
     * the 2048 work when every position holds a benchmark block entity.
     */
    private static final int ACTIVE_EVERY = 4;

    /**
     * 50 ms per tick, the wall-clock pace of 20 ticks per second used by the macro test and
     * printed as its target.
     */
    private static final long TICK_NANOS = 50_000_000L;
    /**
     * Shared bean for thread CPU time and, where it is the com.sun subtype, per-thread allocation
     * counts.
     */
    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();

    // <editor-fold desc="Micro benchmark">

    @GameTest(template = "empty", batch = "ldlib2_syncbench_1_micro")
    @PrefixGameTestTemplate(false)
    public static void changeDetectionAndSending(GameTestHelper helper) {
        if (!ENABLED) {
            helper.m_177412_();
            return;
        }
        var level = helper.m_177100_();
        var rows = new ArrayList<SyncBenchReport.MicroRow>();
        // Each profile gives two rows, idle first and then active, and the report is rewritten
        // after every profile.
        for (var profile : SyncBenchProfiles.ALL) {
            rows.add(measure(profile, level, false));
            rows.add(measure(profile, level, true));
            // Partial table writing: an abort keeps everything measured so far.
            SyncBenchReport.micro(HOLDERS, rows);
        }
        helper.m_177412_();
    }

    /**
     * Returns one row of per-holder-per-period figures for a profile. Holders are created and
     * their sync fields visited (timed as init), settled, run through warmup periods, then through
     * ROUNDS rounds each lasting at least ROUND_NANOS. Each period optionally applies the
     * profile's work to every holder with the period number, then calls sync(false). Example: 2000
     * holders and 120 periods in a 250 ms round give 240000 holder-periods, about 1042 ns each.
     */
    private static <H extends SyncProbeHolder> SyncBenchReport.MicroRow measure(
            SyncBenchProfiles.Profile<H> profile, ServerLevel level, boolean active) {
        // Warm up factory and schema code before timing it.
        for (int i = 0; i < 50; i++) {
            // These holders are discarded; only the creation and schema code paths are exercised.
            profile.create(level).getRootStorage().getSyncFields();
        }
        var holders = new ArrayList<H>(HOLDERS);
        // Initialization: creating the holder and visiting its sync fields.
        long initStart = System.nanoTime();
        for (int i = 0; i < HOLDERS; i++) {
            var holder = profile.create(level);
            holder.getRootStorage().getSyncFields();
            holders.add(holder);
        }
        // Reported later in microseconds per holder: initNanos / 1000 / HOLDERS.
        long initNanos = System.nanoTime() - initStart;
        // Settle before measuring.
        holders.forEach(SyncProbeHolder::settle);
        // A one-element array so the lambda can advance the period number; it keeps counting
        // across warmup and rounds, so work never sees a repeated period.
        var period = new int[1];
        Runnable runPeriod = () -> {
            int p = period[0]++;
            for (var holder : holders) {
                if (active) {
                    profile.work().apply(holder, p);
                }
                holder.sync(false);
            }
        };
        // Warm up until steady state before measuring.
        long warmupEnd = System.nanoTime() + WARMUP_NANOS;
        do {
            runPeriod.run();
        } while (System.nanoTime() < warmupEnd);
        // Reset the counters so only the measured rounds are counted.
        for (var holder : holders) {
            // Warmup also raises packets, payload bytes and persistence notices, so zeroing here
            // makes the totals cover the measured rounds only.
            holder.packets = 0;
            holder.payloadBytes = 0;
            holder.persistenceNotices = 0;
        }
        double[] nanos = new double[ROUNDS];
        double[] allocs = new double[ROUNDS];
        long periods = 0;
        for (int round = 0; round < ROUNDS; round++) {
            // Allocation is read for the current thread only, which runs every period here; it is
            // 0 when the JVM lacks the com.sun bean, making every allocs entry 0.
            long alloc = allocatedBytes();
            long start = System.nanoTime();
            int roundPeriods = 0;
            do {
                runPeriod.run();
                roundPeriods++;
            } while (System.nanoTime() - start < ROUND_NANOS);
            double holderPeriods = (double) roundPeriods * HOLDERS;
            nanos[round] = (System.nanoTime() - start) / holderPeriods;
            allocs[round] = (allocatedBytes() - alloc) / holderPeriods;
            periods += roundPeriods;
        }
        long packets = 0;
        long bytes = 0;
        long notices = 0;
        for (var holder : holders) {
            packets += holder.packets;
            bytes += holder.payloadBytes;
            notices += holder.persistenceNotices;
        }
        // Rates below are per holder per period over all measured rounds; the average payload size
        // is 0 when no packet was sent, avoiding 0 / 0.
        double holderPeriods = (double) periods * HOLDERS;
        // Sorting in place makes nanos[0] the fastest round and nanos[ROUNDS - 1] the slowest for
        // the min and max columns.
        java.util.Arrays.sort(nanos);
        return new SyncBenchReport.MicroRow(profile.name(), profile.fields(), active,
                median(nanos), nanos[0], nanos[ROUNDS - 1], median(allocs),
                packets / holderPeriods, packets == 0 ? 0 : (double) bytes / packets,
                notices / holderPeriods, initNanos / 1000.0 / HOLDERS);
    }

    // </editor-fold>

    // <editor-fold desc="Macro benchmark">

    /**
     * The server-thread and async-thread cost of sync blocks in a world, with no player
     * watching.
     * <p>
     * Scenario: every fourth machine keeps working — a progress and an energy change in every
     * tick, an output slot every 20 ticks.
     */
    @GameTest(template = "empty", batch = "ldlib2_syncbench_2_macro", timeoutTicks = 1200)
    @PrefixGameTestTemplate(false)
    public static void liveBlockEntities(GameTestHelper helper) {
        if (!ENABLED) {
            helper.m_177412_();
            return;
        }
        var level = helper.m_177100_();
        // Positions are collected in x, y, z nesting order with an offset of 2 on each axis; that
        // order decides which indices are active.
        var positions = new ArrayList<net.minecraft.core.BlockPos>();
        for (int x = 0; x < GRID_X; x++) {
            for (int y = 0; y < GRID_Y; y++) {
                for (int z = 0; z < GRID_Z; z++) {
                    positions.add(helper.m_177449_(new net.minecraft.core.BlockPos(x + 2, y + 2, z + 2)));
                }
            }
        }
        // Placement time covers all 2048 blocks, including whatever their block entities do when
        // created and attached.
        long placeStart = System.nanoTime();
        for (var pos : positions) {
            level.m_7731_(pos, SyncBenchBlock.BLOCK.m_49966_(), 3);
        }
        long placeNanos = System.nanoTime() - placeStart;
        var all = new ArrayList<SyncBenchBlockEntity>();
        var active = new ArrayList<SyncBenchBlockEntity>();
        // i is the index in positions, not in all, so the active pick follows grid order even if a
        // position yields no benchmark block entity.
        for (int i = 0; i < positions.size(); i++) {
            if (level.m_7702_(positions.get(i)) instanceof SyncBenchBlockEntity be) {
                all.add(be);
                if (i % ACTIVE_EVERY == 0) {
                    active.add(be);
                }
            }
        }
        // MacroRun holds the phase schedule; the lambda below calls it once per tick.
        var run = new MacroRun(AsyncThreadData.getOrCreate(level), all);
        // Wall-clock target of the next tick, kept in a one-element array so the lambda can move
        // it.
        long[] nextTick = {System.nanoTime()};
        // Each call first drives the active block entities with the current tick count, then
        // advances the schedule. When the schedule is done, it reports, times the removal of every
        // block, writes the macro section and returns.
        helper.m_177423_(() -> {
            for (var be : active) {
                be.work(run.tick);
            }
            if (run.onTick()) {
                // The report lines are built before removal, so removal time goes only into its
                // own line.
                var lines = run.report(positions.size(), active.size(), placeNanos);
                long removeStart = System.nanoTime();
                for (var pos : positions) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
                lines.add("removing all " + positions.size() + " block entities: "
                        + ms(System.nanoTime() - removeStart) + " ms");
                SyncBenchReport.section("macro",
                        "Macro: live block entities with the async thread", lines);
                helper.m_177412_();
                return;
            }
            // Pace the ticks on wall-clock time: without the wait the ticks run flat out and
            // the target of 20 periods per second would be meaningless.
            nextTick[0] += TICK_NANOS;
            if (nextTick[0] < System.nanoTime()) {
                nextTick[0] = System.nanoTime(); // cannot keep up anyway, do not try to catch up
            }
            long wait;
            // parkNanos may return early, so the loop re-checks the remaining time until the
            // target is reached.
            while ((wait = nextTick[0] - System.nanoTime()) > 0) {
                LockSupport.parkNanos(wait);
            }
        });
    }

    /**
     * Phase schedule and accumulators for the macro test. Only measured phases with sync on add
     * async-thread CPU, allocation, period and setChanged figures. Measured phases with sync off
     * add only server CPU and wall time, which the report subtracts as the baseline.
     */
    private static final class MacroRun {
        // A 60-tick warmup, then sync alternates off and on: each phase has 20 settling ticks
        // followed by 100 measured ticks. Sync toggles inside the same run, so both
        // measurements share the same chunks, entities and thread state; each is measured twice.
        private static final int[] PHASE_TICKS = {60, 20, 100, 20, 100, 20, 100, 20, 100};
        /**
         * One entry per phase, aligned by index with PHASE_TICKS; each settling phase has the same
         * setting as the measured phase after it, so the toggle happens before settling.
         */
        private static final boolean[] PHASE_SYNC = { true, false, false, true, true, false, false, true, true };
        /**
         * Measured phases are indices 2, 4, 6 and 8: off, on, off, on. The whole schedule takes
         * 540 ticks, within the test's 1200-tick timeout.
         */
        private static final boolean[] PHASE_MEASURED = { false, false, true, false, true, false, true, false, true };

        private final AsyncThreadData asyncData;
        private final List<SyncBenchBlockEntity> blockEntities;
        /**
         * The tick lambda passes this to work before onTick increments it.
         */
        private long tick;
        /**
         * -1 until the first onTick call; tick and phaseEnd both start at 0, so that first call
         * opens phase 0.
         */
        private int phase = -1;
        private long phaseEnd;
        private long cpuStart;
        private long timeStart;
        private long periodStart;
        private long setChangedStart;
        private long setChangedNanosStart;
        /**
         * Thread id to CPU nanoseconds at phase start; empty until the first measured phase
         * starts.
         */
        private Map<Long, Long> asyncStart = Map.of();
        private Map<Long, Long> asyncAllocStart = Map.of();
        private double onSeconds;
        private double offSeconds;
        private long onCpu;
        private long offCpu;
        private long asyncNanos;
        private long asyncAlloc;
        private long periods;
        private long setChanged;
        private long setChangedNanos;

        private MacroRun(AsyncThreadData asyncData, List<SyncBenchBlockEntity> blockEntities) {
            this.asyncData = asyncData;
            this.blockEntities = blockEntities;
        }

        /**
         * Returns true once the last phase has run. At a phase boundary it closes the finished
         * phase if it was measured, then moves to the next one. It sets syncEnabled on every block
         * entity and opens measurement if needed. Example: phase 0 ends at tick 60, phase 1 spans
         * 60 to 80, and measured phase 2 spans 80 to 180.
         */
        private boolean onTick() {
            if (tick == phaseEnd) {
                if (phase >= 0 && PHASE_MEASURED[phase]) {
                    finishPhase();
                }
                phase++;
                if (phase == PHASE_TICKS.length) {
                    return true;
                }
                // Toggle sync for the new phase.
                for (var be : blockEntities) {
                    be.syncEnabled = PHASE_SYNC[phase];
                }
                phaseEnd = tick + PHASE_TICKS[phase];
                if (PHASE_MEASURED[phase]) {
                    // Captured after the switch, so the switch itself is never measured.
                    startPhase();
                }
            }
            tick++;
            return false;
        }

        private void startPhase() {
            asyncStart = asyncThreadCpu();
            asyncAllocStart = asyncThreadAllocation();
            periodStart = asyncData.getPeriodID();
            setChangedStart = SyncBenchBlockEntity.SET_CHANGED_CALLS.get();
            setChangedNanosStart = SyncBenchBlockEntity.SET_CHANGED_NANOS.get();
            timeStart = System.nanoTime();
            // Server thread CPU is read last, so the other snapshot reads fall outside the
            // measured span.
            cpuStart = THREADS.getCurrentThreadCpuTime();
        }

        private void finishPhase() {
            // Read first, so the bookkeeping below is excluded from the server CPU figure.
            long cpu = THREADS.getCurrentThreadCpuTime() - cpuStart;
            double seconds = (System.nanoTime() - timeStart) / 1e9;
            if (!PHASE_SYNC[phase]) {
                offCpu += cpu;
                offSeconds += seconds;
                return;
            }
            onCpu += cpu;
            onSeconds += seconds;
            // A thread missing from the start snapshot is counted from 0, and one that has
            // disappeared is dropped.
            for (var entry : asyncThreadAllocation().entrySet()) {
                asyncAlloc += entry.getValue() - asyncAllocStart.getOrDefault(entry.getKey(), 0L);
            }
            for (var entry : asyncThreadCpu().entrySet()) {
                asyncNanos += entry.getValue() - asyncStart.getOrDefault(entry.getKey(), 0L);
            }
            // Period IDs advanced during the phase feed the periods-per-second figure.
            periods += asyncData.getPeriodID() - periodStart;
            setChanged += SyncBenchBlockEntity.SET_CHANGED_CALLS.get() - setChangedStart;
            setChangedNanos += SyncBenchBlockEntity.SET_CHANGED_NANOS.get() - setChangedNanosStart;
        }

        /**
         * Builds the macro lines. Sync cost is server CPU nanoseconds per wall second with sync
         * on, minus the same with it off. Dividing nanoseconds per second by 1e6 gives ms per
         * second; dividing by 1e7 gives percent of one second. Example: 30e6 with sync on and 22e6
         * with it off give 8e6, that is 8 ms per second or 0.8%.
         */
        private List<String> report(int total, int active, long placeNanos) {
            var lines = new ArrayList<String>();
            double syncNanosPerSecond = onCpu / onSeconds - offCpu / offSeconds;
            lines.add(total + " block entities in a " + GRID_X + "x" + GRID_Y + "x" + GRID_Z
                    + " block, every " + ACTIVE_EVERY + "th one working (" + active + "): "
                    + "progress and energy change every tick, an output slot every 20 ticks. "
                    + "No player is watching, so this is what loaded but unwatched machines cost");
            lines.add("placing them: " + ms(placeNanos) + " ms ("
                    + SyncBenchReport.fmt(placeNanos / 1000.0 / total)
                    + " us each, includes storage init and attaching to the async thread)");
            lines.add("measured " + SyncBenchReport.fmt(onSeconds) + " s with sync on and "
                    + SyncBenchReport.fmt(offSeconds) + " s with it off, alternating, at "
                    + "20 ticks per second");
            // Async percent of a core uses the same 1e7 divisor; the target is 1000 / 50 = 20;
            // Math.max(1, periods) keeps the per-period figure finite when no period advanced.
            lines.add("async thread: "
                    + SyncBenchReport.fmt(asyncNanos / 1e7 / onSeconds) + "% of a core; "
                    + SyncBenchReport.fmt(periods / onSeconds) + " periods per second (target "
                    + (1000 / (TICK_NANOS / 1_000_000)) + "); "
                    + SyncBenchReport.fmt(asyncNanos / 1000.0 / Math.max(1, periods) / total)
                    + " us per block entity per period; allocates "
                    + SyncBenchReport.fmt(asyncAlloc / 1e6 / onSeconds) + " MB per second");
            lines.add("server thread: " + SyncBenchReport.fmt(onCpu / 1e6 / onSeconds)
                    + " ms CPU per second with sync, " + SyncBenchReport.fmt(offCpu / 1e6 / offSeconds)
                    + " without = " + SyncBenchReport.fmt(syncNanosPerSecond / 1e6)
                    + " ms per second spent on sync (" + SyncBenchReport.fmt(syncNanosPerSecond / 1e7)
                    + "% of the tick budget)");
            // The average cost per setChanged call is 0 when there were none; the last figure
            // divides the rate by the active count.
            lines.add("setChanged from persistence notices: "
                    + SyncBenchReport.fmt(setChanged / onSeconds) + " per second, "
                    + SyncBenchReport.fmt(setChanged == 0 ? 0 : setChangedNanos / 1000.0 / setChanged)
                    + " us each, " + SyncBenchReport.fmt(setChangedNanos / 1e6 / onSeconds)
                    + " ms per second; "
                    + SyncBenchReport.fmt(setChanged / onSeconds / active) + " per working block entity per second");
            return lines;
        }
    }

    // </editor-fold>

    // <editor-fold desc="Wire size">

    /**
     * Bytes that a block entity update puts on the wire, before compression, as single packets
     * and batched.
     */
    @GameTest(template = "empty", batch = "ldlib2_syncbench_4_wire")
    @PrefixGameTestTemplate(false)
    public static void wireSize(GameTestHelper helper) {
        if (!ENABLED) {
            helper.m_177412_();
            return;
        }
        var level = helper.m_177100_();
        var lines = new ArrayList<String>();
        lines.add("bytes per block entity update before compression, which the game applies to "
                + "packets of 256 bytes and more; framing counted as packet id, channel id, "
                + "frame length and compression marker");
        // Six rows: 1, 8 and 64 updates, each without and with the output-slot change.
        for (int perChunk : new int[]{1, 8, 64}) {
            for (boolean container : new boolean[]{false, true}) {
                // Fresh block entities per row, so each row's packets come only from its own sync
                // calls.
                var updates = captureUpdates(helper, perChunk, container);
                long single = 0;
                // Single mode frames each update as its own SPacketAutoSyncBlockEntity and sums
                // the framed sizes.
                for (var packet : updates) {
                    single += wireBytes(level, SPacketAutoSyncBlockEntity.CODEC,
                            packet, SPacketAutoSyncBlockEntity.ID);
                }
                long batched = 0;
                // Batched mode wraps each update as an entry and lets pack split them into
                // SPacketAutoSyncBlockEntities packets, each framed once; the printed ratio is
                // single over batched.
                var entries = updates.stream().map(SPacketAutoSyncBlockEntities.Entry::of).toList();
                for (var packet : SPacketAutoSyncBlockEntities.pack(entries, 0x40000)) {
                    batched += wireBytes(level, SPacketAutoSyncBlockEntities.CODEC,
                            packet, SPacketAutoSyncBlockEntities.ID);
                }
                lines.add(perChunk + " updates in a chunk, "
                        + (container ? "progress, energy and an output slot" : "progress and energy") + ": "
                        + SyncBenchReport.fmt((double) single / updates.size()) + " B each as single packets, "
                        + SyncBenchReport.fmt((double) batched / updates.size()) + " B batched ("
                        + SyncBenchReport.fmt((double) single / batched) + "x smaller)");
            }
        }
        SyncBenchReport.section("wire", "Wire size of sync packets", lines);
        helper.m_177412_();
    }

    /**
     * Syncs throwaway entities once each and returns the packets they produced.
     */
    private static List<SPacketAutoSyncBlockEntity> captureUpdates(GameTestHelper helper, int count, boolean container) {
        var level = helper.m_177100_();
        var updates = new ArrayList<SPacketAutoSyncBlockEntity>();
        // The static listener collects every packet these entities emit during sync; the finally
        // block clears it, so an exception cannot leave later syncs feeding this list.
        SyncBenchBlockEntity.packetListener = updates::add;
        try {
            for (int i = 0; i < count; i++) {
                // Entities are created directly rather than placed; positions step along x for 16
                // and then one row up.
                var be = new SyncBenchBlockEntity(helper.m_177449_(new net.minecraft.core.BlockPos(i % 16, 10 + i / 16, 0)),
                        SyncBenchBlock.BLOCK.m_49966_());
                be.m_142339_(level);
                // Clearing every dirty flag first means the single sync below carries only what
                // work changed.
                for (var ref : be.getSyncStorage().getSyncFields()) {
                    ref.clearSyncDirty();
                }
                // Tick 20 versus 1 selects, per the row label, whether the output slot changes as
                // well as progress and energy.
                be.work(container ? 20 : 1);
                be.sync(false);
            }
        } finally {
            SyncBenchBlockEntity.packetListener = null;
        }
        return updates;
    }

    /**
     * Returns the framed size of one payload. The packet is a packet id byte, a VarInt channel
     * length, the channel characters and the encoded payload. A VarInt frame length and one
     * compression-marker byte go in front. Example: a 20-character channel and 30 payload bytes
     * give 1 + 1 + 20 + 30 = 52, framed as 1 + 1 + 52 = 54 bytes.
     */
    private static <T> long wireBytes(ServerLevel level, StreamCodec<T> codec, T payload, net.minecraft.resources.ResourceLocation channel) {
        var buf = new FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            // Character count of the channel id, equal to its byte count for ASCII ids.
            int channelLength = channel.toString().length();
            int packet = 1 + getByteSize(channelLength) + channelLength + buf.readableBytes();
            return getByteSize(packet) + 1 + packet;
        } finally {
            // Released in finally, so the buffer is freed even when encoding throws.
            buf.release();
        }
    }

    /**
     * Number of bytes a VarInt needs for data: the smallest i from 1 to 4 for which no bit at or
     * above 7*i is set, else 5. Example: 127 gives 1; 300 gives 2, since bit 8 is set but nothing
     * from bit 14 up; any negative value gives 5.
     */
    public static int getByteSize(int data) {
        for(int i = 1; i < 5; ++i) {
            if ((data & -1 << i * 7) == 0) {
                return i;
            }
        }

        return 5;
    }

    // </editor-fold>

    // <editor-fold desc="Async thread lifecycle">

    /**
     * Attaching and detaching no-op holders on the async thread; detaching is measured in
     * random order.
     */
    @GameTest(template = "empty", batch = "ldlib2_syncbench_3_lifecycle")
    @PrefixGameTestTemplate(false)
    public static void asyncAttachAndDetach(GameTestHelper helper) {
        if (!ENABLED) {
            helper.m_177412_();
            return;
        }
        var data = AsyncThreadData.getOrCreate(helper.m_177100_());
        var lines = new ArrayList<String>();
        // Two sizes show how attach and detach scale; each builds fresh logics.
        for (int count : new int[]{2000, 20000}) {
            var logics = new ArrayList<IAsyncLogic>(count);
            for (int i = 0; i < count; i++) {
                // Records with different ids compare unequal, so each logic is a distinct element.
                logics.add(new NoopLogic(i));
            }
            long add = timed(() -> logics.forEach(data::addAsyncLogic));
            // A fixed seed makes the random detach order repeat from run to run.
            Collections.shuffle(logics, new Random(42));
            long remove = timed(() -> logics.forEach(data::removeAsyncLogic));
            lines.add(count + " holders: attach " + ms(add) + " ms ("
                    + SyncBenchReport.fmt(add / 1000.0 / count) + " us each), detach in random order "
                    + ms(remove) + " ms (" + SyncBenchReport.fmt(remove / 1000.0 / count) + " us each)");
        }
        SyncBenchReport.section("lifecycle", "Lifecycle: attaching to and detaching from the async thread", lines);
        helper.m_177412_();
    }

    /**
     * Async logic whose tick does nothing, so only the cost of attaching and detaching shows.
     */
    private record NoopLogic(int id) implements IAsyncLogic {
        @Override
        public void asyncTick(long periodID) {}
    }

    private static long timed(Runnable task) {
        long start = System.nanoTime();
        task.run();
        return System.nanoTime() - start;
    }

    // </editor-fold>

    // <editor-fold desc="Shared">

    /** Allocated bytes per async thread, where the JVM supports it. */
    private static Map<Long, Long> asyncThreadAllocation() {
        // Empty map when the bean lacks per-thread allocation counts, so finishPhase adds nothing
        // to asyncAlloc.
        var result = new HashMap<Long, Long>();
        if (!(THREADS instanceof com.sun.management.ThreadMXBean sun)) {
            return result;
        }
        for (var thread : Thread.getAllStackTraces().keySet()) {
            // Async threads are picked by name prefix from a fresh snapshot of live threads on
            // each call.
            if (thread.getName().startsWith("LDLib Async Thread")) {
                long bytes = sun.getThreadAllocatedBytes(thread.getId());
                // A negative value means the count is unavailable for that thread, so it is
                // skipped.
                if (bytes >= 0) {
                    result.put(thread.getId(), bytes);
                }
            }
        }
        return result;
    }

    private static Map<Long, Long> asyncThreadCpu() {
        var result = new HashMap<Long, Long>();
        for (var thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("LDLib Async Thread")) {
                // -1 is returned when CPU timing is unavailable or the thread has ended; such
                // threads are left out.
                long cpu = THREADS.getThreadCpuTime(thread.getId());
                if (cpu >= 0) {
                    result.put(thread.getId(), cpu);
                }
            }
        }
        return result;
    }

    private static long allocatedBytes() {
        return THREADS instanceof com.sun.management.ThreadMXBean sun
                ? sun.getCurrentThreadAllocatedBytes() : 0;
    }

    /**
     * Returns the element at length / 2 of a sorted copy, the middle for odd lengths; cloning
     * leaves the caller's array order untouched, which matters for the unsorted allocs.
     */
    private static double median(double[] values) {
        var sorted = values.clone();
        java.util.Arrays.sort(sorted);
        return sorted[sorted.length / 2];
    }

    /**
     * Nanoseconds to milliseconds, as formatted text.
     */
    private static String ms(long nanos) {
        return SyncBenchReport.fmt(nanos / 1e6);
    }

    // </editor-fold>

}
