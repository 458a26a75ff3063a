package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.syncdata.ref.IRef;
import com.lowdragmc.lowdraglib2.test.syncdata.bench.SyncBenchBlock;
import com.lowdragmc.lowdraglib2.test.syncdata.bench.SyncBenchBlockEntity;

import java.util.concurrent.locks.LockSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Persistence of sync fields whose changes the server's async thread finds: changes found together
 * mark the block entity changed about once, {@code markDirty} on the server thread marks it right
 * away, and changes nobody watches are persisted but wait unsent.
 */
@GameTestHolder("ldlib2")
public class AsyncPersistenceTest {

    // wait between the observer's steps
    private static final long PERIODS_NANOS = 250_000_000L;

    /**
     * How long the observer waits for the async thread to find a change before it checks anyway.
     */
    private static final long GIVE_UP_NANOS = 5_000_000_000L;

    /**
     * How long each tick is stretched to, so the observer's steps span real time.
     */
     private static final long TICK_NANOS = 2_000_000L;

    /**
     * Four changes found by the async thread cost one or two {@code setChanged} calls, and
     * {@code markDirty} on the server thread must mean {@code setChanged} right away.
     */
    @GameTest(template = "empty", batch = "ldlib2_async_persistence", timeoutTicks = 6000)
    @PrefixGameTestTemplate(false)
    public static void changesFoundInOnePeriodMarkTheBlockEntityChangedOnce(GameTestHelper helper) {
        // A different position from the other test in this batch, so the two blocks never share a
        // spot.
        final var pos = new BlockPos(1, 2, 1);
        helper.m_177245_(pos, SyncBenchBlock.BLOCK);
        var be = (SyncBenchBlockEntity) helper.m_177347_(pos);

        // the observer changes fields, waits for the async thread to find them and then checks;
        // the block is removed only once everything is checked
        final int[] step = new int[1]; // 0 waiting to change, 1 waiting for the async thread, 2 watching
        // Single-element arrays, because the lambda can only capture effectively final locals.
        final long[] since = new long[1];
        since[0] = System.nanoTime();
        helper.m_177423_(() -> {
            long now = System.nanoTime();
            if (step[0] == 0 && now - since[0] >= PERIODS_NANOS) {
                // Reset just before the changes, so only the calls these four changes cause are
                // counted.
                be.setChangedCalls = 0;
                be.tier++;
                be.energy -= 1;
                be.logic.progress++;
                be.logic.working = !be.logic.working;
                step[0] = 1;
                since[0] = now;
            }
            else if (step[0] == 1 && (be.setChangedCalls > 0 || now - since[0] >= GIVE_UP_NANOS)) {
                // the async thread has found the change, or the wait gave up; watch one more
                // period for further setChanged calls
                step[0] = 2;
                // The watch period starts when the find is seen, not when the fields changed.
                since[0] = now;
            }
            else if (step[0] == 2 && now - since[0] >= PERIODS_NANOS) {
                // Two calls are allowed, since the four changes may be found split across two
                // async periods.
                if (be.setChangedCalls < 1 || be.setChangedCalls > 2) {
                    helper.m_177284_("four persisted changes found by the async thread caused " + be.setChangedCalls + " setChanged calls");
                }

                // marking one field on the server thread must mean setChanged right away
                be.setChangedCalls = 0;
                // Called with the counter freshly reset, so exactly one call must come from this
                // line alone.
                be.markDirty("tier");
                if (be.setChangedCalls != 1) {
                    helper.m_177284_("markDirty on the server thread caused " + be.setChangedCalls + " setChanged calls right away");
                }
                helper.m_177245_(pos, Blocks.f_50016_);
                helper.m_177412_();
                return;
            }
            // parkNanos may return early, so sleep to the deadline
            long wait;
            // Holds the server thread until 2 ms after this tick began, so 250 ms is at least 125
            // ticks and 5 s at least 2,500, well within the 6,000-tick timeout.
            while ((wait = now + TICK_NANOS - System.nanoTime()) > 0L) {
                LockSupport.parkNanos(wait);
            }
        });
    }

    /**
     * Changes nobody watches are persisted, marking the {@link LevelChunk} unsaved again, but their
     * refs stay sync dirty instead of being sent or dropped, waiting for a watcher.
     */
    @GameTest(template = "empty", batch = "ldlib2_async_persistence", timeoutTicks = 6000)
    @PrefixGameTestTemplate(false)
    public static void unwatchedChangesWaitUnsentButArePersisted(GameTestHelper helper) {
        final var pos = new BlockPos(3, 2, 1);
        helper.m_177245_(pos, SyncBenchBlock.BLOCK);
        var be = (SyncBenchBlockEntity) helper.m_177347_(pos);
        LevelChunk chunk = helper.m_177100_().m_46745_(be.m_58899_());

        final int[] step = new int[1]; // 0 waiting to change, 1 waiting to check
        final long[] since = new long[1];
        since[0] = System.nanoTime();
        // one change before the observer starts
        be.energy -= 1;
        helper.m_177423_(() -> {
            long now = System.nanoTime();
            if (step[0] == 0 && now - since[0] >= PERIODS_NANOS) {
                // mark the chunk saved, so only a later persist marks it unsaved again
                chunk.m_8092_(false);
                // Reset together with the saved mark, so only the two changes below are counted.
                be.setChangedCalls = 0;
                be.tier++;
                be.logic.progress++;
                step[0] = 1;
                since[0] = now;
            }
            else if (step[0] == 1 && now - since[0] >= 2 * PERIODS_NANOS) {
                // The chunk was marked saved in step 0, so only a persist after that can make this
                // pass.
                if (!chunk.m_6344_()) {
                    helper.m_177284_("changes nobody watched were not persisted");
                }
                if (be.setChangedCalls < 1 || be.setChangedCalls > 2) {
                    helper.m_177284_("two changes, waiting unsent for ten periods, caused " + be.setChangedCalls + " setChanged calls");
                }
                // These names must match the sync field keys; an unknown name makes syncRef throw.
                for (String name : new String[] { "tier", "logic" }) {
                    if (!syncRef(be, name).isSyncDirty()) {
                        helper.m_177284_(name + " was sent or dropped instead of waiting for a watcher");
                    }
                }
                helper.m_177245_(pos, Blocks.f_50016_);
                helper.m_177412_();
                return;
            }
            // parkNanos may return early, so sleep to the deadline
            long wait;
            while ((wait = now + TICK_NANOS - System.nanoTime()) > 0L) {
                LockSupport.parkNanos(wait);
            }
        });
    }

    /**
     * Linear scan over the sync fields by key name; no match throws IllegalArgumentException
     * carrying the name, never returns null.
     */
    private static IRef<?> syncRef(SyncBenchBlockEntity be, String name) {
        for (var ref : be.getSyncStorage().getSyncFields()) {
            if (ref.getKey().getName().equals(name)) {
                return ref;
            }
        }
        throw new IllegalArgumentException(name);
    }

}
