package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.IContentVersion;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.INBTSerializableReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.mark.IMarkStrategy;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.NotNull;

@GameTestHolder("ldlib2")
public class MarkStrategyTest {

    ///////////////////////////////////////////////
    //*********    test holders    **********//
    ///////////////////////////////////////////////

    /**
     * versioned containers and a codec-saved value that carries a content version
     */
    public static class VersionedHolder extends SyncProbeHolder {
        @Persisted @DescSynced
        public final VersionedItems items = new VersionedItems(2);
        @Persisted @DescSynced
        public final VersionedTank tank = new VersionedTank(1000);
        @Persisted @DescSynced @ManagedCodec("thingCodec")
        public VersionedThing thing = new VersionedThing(1);

        public VersionedHolder(ServerLevel level) {
            super(level);
            // Slot 0 starts with 4 items so the grown-in-place scenario has a non-empty stack to
            // grow, from 4 to 5.
            items.setStackInSlot(0, new ItemStack(Items.f_42416_, 4));
        }

        private static Codec<VersionedThing> thingCodec() {
            // Only the value is encoded. The version is not part of the saved form, so a decoded
            // thing always starts at version 0.
            return Codec.INT.xmap(VersionedThing::new, thing -> thing.value);
        }
    }

    /**
     * a value whose content version is bumped by hand
     */
    public static class VersionedThing implements IContentVersion {
        public int value;
        /**
         * Starts at 0 and moves only when a test bumps it. A changed value with the same version
         * is meant to look unchanged.
         */
        public long version;

        public VersionedThing(int value) {
            this.value = value;
        }

        @Override
        public long getContentVersion() {
            return version;
        }
    }

    /**
     * saves only its counter; the note stays in memory
     */
    public static class Counted implements INBTSerializable<CompoundTag> {
        public int counter;
        /**
         * Left out of serializeNBT, so a change here never shows up in a mark built from the
         * counter.
         */
        public String note = "";

        @Override
        public CompoundTag serializeNBT() {
            var tag = new CompoundTag();
            tag.m_128405_("counter", counter);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            counter = nbt.m_128451_("counter");
        }
    }

    /**
     * registered for only after a lookup for it was made
     */
    public static class Late extends Counted {
    }

    /**
     * a registered strategy reports these as never changed
     */
    public static class Muted extends Counted {
    }

    /**
     * two strategies are registered for these at different priorities
     */
    public static class Contested extends Counted {
    }

    public static class CountedHolder extends SyncProbeHolder {
        @Persisted @DescSynced
        public final Counted counted = new Counted();
        @Persisted @DescSynced
        public final Muted muted = new Muted();

        public CountedHolder(ServerLevel level) {
            super(level);
        }
    }

    ///////////////////////////////////////////////
    //*********    strategies    **********//
    ///////////////////////////////////////////////

    /**
     * @param everChanges whether this strategy can report a change at all
     */
    private record CounterStrategy(Class<?> type, boolean everChanges) implements IMarkStrategy<Counted, Integer> {
        @Override
        public boolean test(Class<?> clazz) {
            return clazz == type;
        }

        @NotNull
        @Override
        public Integer obtainManagedMark(@NotNull Counted data) {
            return data.counter;
        }

        @Override
        public boolean areDifferent(@NotNull Integer mark, @NotNull Counted data) {
            // The Integer mark is unboxed against the int counter, so this compares numbers, not
            // references. With everChanges false, this is always false, whatever the counters are.
            return everChanges && mark != data.counter;
        }
    }

    private static boolean registered;
    private static final CounterStrategy LATE = new CounterStrategy(Late.class, true);
    private static final CounterStrategy PREFERRED = new CounterStrategy(Contested.class, true);

    /**
     * Registers the counter strategies only once.
     */
    private static synchronized void registerCounterStrategy() {
        // Registrations go into the shared MarkStrategies registry, which outlives one test run.
        // The flag is set before registering, so a rerun adds nothing twice.
        if (registered) return;
        registered = true;
        // Both strategies match their class exactly. This one never matches Muted, a subclass.
        MarkStrategies.register(new CounterStrategy(Counted.class, true), 1000);
        MarkStrategies.register(new CounterStrategy(Muted.class, false), 1000);
    }

    ///////////////////////////////////////////////
    //*********    tests    **********//
    ///////////////////////////////////////////////

    /**
     * Built-in strategies cover plain and versioned containers; containers saving extra state
     * or reading their slots their own way get none, and neither does a non-container type.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void builtInStrategiesTakeOnlyContainersSavedTheBaseWay(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        var slots = MarkStrategies.find(ItemStackTransfer.class);
        var tank = MarkStrategies.find(FluidStorage.class);
        var versioned = MarkStrategies.find(SyncProbeHolder.VersionedItems.class);
        // Item slots and tanks must each get a strategy, and not the same one.
        if (slots == null || tank == null || slots == tank) {
            failures.add("plain containers got " + slots + " and " + tank);
        }
        if (MarkStrategies.find(SyncProbeHolder.LockableItems.class) != null) {
            failures.add("a handler saving extra state got a slot strategy");
        }
        if (MarkStrategies.find(SyncProbeHolder.LockableTank.class) != null) {
            failures.add("a tank saving extra state got a fluid strategy");
        }
        if (MarkStrategies.find(SyncChangeDetectionTest.PassThroughItems.class) != null) {
            failures.add("a handler reading slots its own way got a slot strategy");
        }
        // versioned items and tanks share one strategy, apart from the plain slot one
        if (versioned == null || versioned == slots || versioned != MarkStrategies.find(SyncProbeHolder.VersionedTank.class)) {
            failures.add("versioned containers got " + versioned);
        }
        if (MarkStrategies.find(String.class) != null) {
            failures.add("a String got a strategy");
        }
        report(helper, failures);
    }

    /**
     * A field whose type exposes a content version syncs only when that version moves.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void contentVersionDecidesWhetherAValueChanged(GameTestHelper helper) {
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();
        expect(failures, level, "slot set", "items", true,
                h -> h.items.setStackInSlot(1, new ItemStack(Items.f_42415_)));
        expect(failures, level, "extra state changed through its versioned setter", "items", true,
                h -> h.items.setLocked(true));
        expect(failures, level, "stack grown in place, which the version doesn't count", "items", false,
                h -> h.items.getStackInSlot(0).m_41769_(1));
        expect(failures, level, "tank filled", "tank", true,
                h -> h.tank.fill(new FluidStack(Fluids.f_76193_, 100), IFluidHandler.FluidAction.EXECUTE));
        expect(failures, level, "codec field changed with a new version", "thing", true, h -> {
            h.thing.value = 7;
            h.thing.version++;
        });
        // one that keeps its version unchanged is not synced
        expect(failures, level, "codec field changed without a new version", "thing", false,
                h -> h.thing.value = 7);
        report(helper, failures);
    }

    /**
     * Applies a change to a settled server holder and checks whether it reaches the client as expected.
     */
    private static void expect(List<String> failures, ServerLevel level, String scenario, String field,
                               boolean transfers, Consumer<VersionedHolder> change) {
        var server = new VersionedHolder(level);
        // Each scenario gets fresh holders, so one scenario's change cannot carry into the next
        // check.
        server.settle();
        var client = new VersionedHolder(level);
        server.initClient(client);

        // Only the server changes. Whatever reaches the client must come through syncTo.
        change.accept(server);
        var sent = server.syncTo(client);
        if (sent != transfers) {
            failures.add(scenario + ": " + (sent ? "synced " + server.syncFieldNames(server.sentChanged) : "not synced"));
        } else if (sent && !client.syncedValue(field).equals(server.syncedValue(field))) {
            failures.add(scenario + ": client has " + client.syncedValue(field) + ", server " + server.syncedValue(field));
        }
    }

    /**
     * A registered strategy decides for its class: what it leaves out of its mark is not synced,
     * what it marks is, and one that never reports a change keeps its value from syncing.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void registeredStrategyDecidesForItsClass(GameTestHelper helper) {
        registerCounterStrategy();
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();

        var server = new CountedHolder(level);
        server.settle();
        var client = new CountedHolder(level);
        server.initClient(client);

        // a change outside the strategy's mark
        server.counted.note = "only in memory";
        if (server.syncTo(client)) {
            failures.add("a change the strategy leaves out was synced");
        }

        // a change to the strategy's mark
        server.counted.counter = 5;
        if (!server.syncTo(client) || client.counted.counter != 5) {
            failures.add("the counter was not synced, client has " + client.counted.counter);
        }

        // the muted strategy never reports a change, even though the saved counter differs
        server.muted.counter = 5;
        if (server.syncTo(client)) {
            failures.add("the registered strategy was passed over for what the value saves");
        }
        report(helper, failures);
    }

    /**
     * Registering replaces lookups made earlier, and the lower priority number wins.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void registeringReplacesEarlierLookupsAndLowerPrioritiesWin(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        // This locks the same monitor as the static synchronized registerCounterStrategy. The flag
        // makes the before-registration lookup happen only once: on a rerun, Late already has
        // LATE.
        synchronized (MarkStrategyTest.class) {
            if (!lateRegistered) {
                lateRegistered = true;
                // a lookup before the registration
                if (MarkStrategies.find(Late.class) != null) {
                    failures.add("a class nobody registered for got a strategy");
                }
                MarkStrategies.register(LATE, 1000);
                // a looser mark for the same class, for the priority test
                MarkStrategies.register(new CounterStrategy(Contested.class, false), 500);
                MarkStrategies.register(PREFERRED, 100);
            }
        }
        // The cast lets this be a plain identity check against the exact instance that was
        // registered.
        if ((Object) MarkStrategies.find(Late.class) != LATE) {
            failures.add("a lookup made before the registration stayed: " + MarkStrategies.find(Late.class));
        }
        if ((Object) MarkStrategies.find(Contested.class) != PREFERRED) {
            failures.add("the higher priority number won: " + MarkStrategies.find(Contested.class));
        }
        report(helper, failures);
    }

    private static boolean lateRegistered;

    /**
     * A value of another class than the one its mark was taken from counts as changed and gets a new mark.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void aValueTurningIntoAnotherClassCountsAsChanged(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        var accessor = new INBTSerializableReadOnlyAccessor();
        // The mark is taken from a plain container, then compared with a LockableItems, which
        // saves more than the plain one.
        Object mark = accessor.obtainManagedMark(new ItemStackTransfer(1));
        var replaced = new SyncProbeHolder.LockableItems(1);
        if (!accessor.areDifferent(mark, replaced)) {
            failures.add("a value compared another way looked unchanged");
        }
        // Switching classes must produce a new mark. Feeding that mark back with the same value
        // must yield null, meaning no further change.
        var converted = accessor.updateMark(mark, replaced);
        if (converted == null) {
            failures.add("a value compared another way got no new mark");
        } else if (accessor.updateMark(converted, replaced) != null) {
            failures.add("an unchanged value got a new mark after switching");
        }
        report(helper, failures);
    }

    /**
     * All failures are gathered into one message, so a single run shows every broken case.
     */
    private static void report(GameTestHelper helper, List<String> failures) {
        if (failures.isEmpty()) {
            helper.m_177412_();
        } else {
            helper.m_177284_(failures.size() + " failed:\n" + String.join("\n", failures));
        }
    }
}
