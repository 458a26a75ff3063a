/*
 * Defines the benchmark workloads. Each nested holder class carries one category of persisted,
 * description-synced fields: primitives, immutable values, mutable values, custom codecs, three
 * kinds of containers, collections, arrays, a nested part, and a whole machine mix. Each Profile
 * pairs such a class with a report name, a field summary, a constructor taking a ServerLevel and a
 * Work callback. A bench makes holders through Profile.create and calls work.apply with the period
 * counter. Most callbacks change one field per period, often choosing its value by the parity of
 * the period. ALL collects the eleven profiles in a fixed order.
 */
package com.lowdragmc.lowdraglib2.test.syncdata.bench;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncProbeHolder;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.joml.Vector3f;

/**
 * The benched field mixes, one profile per holder category.
 */
public final class SyncBenchProfiles {
    private SyncBenchProfiles() {}

    /**
     * One bench unit: a name for the report, the factory, and the mutation applied per period.
     *
     * @param fields The field mix, for the report
     */
    public record Profile<H extends SyncProbeHolder>(String name, String fields, Function<ServerLevel, H> factory, Work<H> work) {
        /**
         * Runs the factory on each call; every factory in ALL is a constructor reference, so each
         * call yields a separate holder bound to the given level.
         */
        public H create(ServerLevel level) {
            return factory.apply(level);
        }
    }

    /**
     * @param period The current period counter
     */
    @FunctionalInterface
    public interface Work<H> {
        /**
         * Receives the holder and the period; most callbacks derive their change from the period
         * alone, but Mixed's also depends on earlier state through energy.
         */
        void apply(H holder, int period);
    }

    /**
     * A machine's operating mode.
     */
    public enum Mode {
        IDLE,
        AUTO,
        MANUAL
    }

    /**
     * Nine items. fill indexes this array with i % 9, so containers of any size cycle through it,
     * while ArrayFields indexes it directly and so needs at most nine slots.
     */
    private static final Item[] ITEMS = {Items.f_42416_, Items.f_42417_, Items.f_151052_, Items.f_42413_, Items.f_42451_, Items.f_42415_, Items.f_42616_, Items.f_42534_, Items.f_42692_};

    private static void fill(ItemStackTransfer transfer) {
        // Slot i gets ITEMS[i % 9] with count 16 + i; a nine-slot transfer therefore holds counts
        // 16 to 24, each of a different item.
        for (int i = 0; i < transfer.getSlots(); i++) transfer.setStackInSlot(i, new ItemStack(ITEMS[i % ITEMS.length], 16 + i));
    }

    /**
     * Primitive fields and an enum.
     */
    public static class Primitives extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public boolean working;
        @Persisted
        @DescSynced
        public boolean active;
        @Persisted
        @DescSynced
        public boolean wasActive;
        @Persisted
        @DescSynced
        public boolean allowOutput = true;
        @Persisted
        @DescSynced
        public int progress;
        @Persisted
        @DescSynced
        public int maxProgress = 200;
        @Persisted
        @DescSynced
        public int tier = 1;
        @Persisted
        @DescSynced
        public long energy = 100_000;
        @Persisted
        @DescSynced
        public float speed = 1;
        @Persisted
        @DescSynced
        public Direction facing = Direction.NORTH;

        public Primitives(ServerLevel level) {
            super(level);
        }
    }

    /**
     * Immutable object values.
     */
    public static class Values extends SyncProbeHolder {
        /**
         * The VALUES callback replaces this reference by period parity; the starting value "idle"
         * equals what odd periods assign.
         */
        @Persisted
        @DescSynced
        public String status = "idle";
        /**
         * A fixed UUID built from two longs, so every holder starts with the same value.
         */
        @Persisted
        @DescSynced
        public UUID owner = new UUID(42, 7);
        @Persisted
        @DescSynced
        public ResourceLocation recipe = LDLib2.id("recipe");
        @Persisted
        @DescSynced
        public BlockState casing = Blocks.f_50075_.m_49966_();
        @Persisted
        @DescSynced
        public Item filter = Items.f_42416_;

        public Values(ServerLevel level) {
            super(level);
        }
    }

    /**
     * Mutable vanilla values, changed in place.
     */
    public static class MutableValues extends SyncProbeHolder {
        /**
         * MUTABLE_VALUES calls a method on this same stack rather than assigning a new one, so the
         * field reference never changes.
         */
        @Persisted
        @DescSynced
        public ItemStack stack = new ItemStack(Items.f_42416_, 16);
        @Persisted
        @DescSynced
        public FluidStack fluid = new FluidStack(Fluids.f_76193_, 1000);
        @Persisted
        @DescSynced
        public BlockPos target = new BlockPos(10, 64, -10);
        @Persisted
        @DescSynced
        public Vector3f offset = new Vector3f(.5f, 1, .5f);

        public MutableValues(ServerLevel level) {
            super(level);
        }
    }

    /**
     * Fields serialized through custom {@code @ManagedCodec} codecs.
     */
    public static class Codecs extends SyncProbeHolder {
        /**
         * CODECS edits element 0 of this list in place, so the list reference stays the same
         * across periods.
         */
        @Persisted
        @DescSynced
        @ManagedCodec("tagsCodec")
        public List<String> tags = new ArrayList<>(List.of("ore", "ingot", "dust", "plate"));
        @Persisted
        @DescSynced
        @ManagedCodec("posCodec")
        public BlockPos anchor = new BlockPos(10, 64, -10);

        public Codecs(ServerLevel level) {
            super(level);
        }

        private static Codec<List<String>> tagsCodec() {
            return Codec.STRING.listOf().xmap(ArrayList::new, list -> list);
        }

        private static Codec<BlockPos> posCodec() {
            // Stores the position as a single Codec.LONG value, converting in each direction
            // through the two BlockPos method references.
            return Codec.LONG.xmap(BlockPos::m_122022_, BlockPos::m_121878_);
        }
    }

    /**
     * An LDLib item transfer, filled, and a fluid tank.
     */
    public static class Containers extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public final ItemStackTransfer items = new ItemStackTransfer(9);
        @Persisted
        @DescSynced
        public final FluidStorage tank = new FluidStorage(16_000);

        public Containers(ServerLevel level) {
            super(level);
            // Contents are set after super: nine slots filled by fill, and the tank at half of its
            // 16,000 capacity.
            fill(items);
            tank.fill(new FluidStack(Fluids.f_76193_, 8_000), IFluidHandler.FluidAction.EXECUTE);
        }
    }

    /**
     * Container subclasses that override {@code serializeNBT} to save extra state.
     */
    public static class CustomContainers extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public final LockableItems items = new LockableItems(9);
        @Persisted
        @DescSynced
        public final LockableTank tank = new LockableTank(16_000);

        public CustomContainers(ServerLevel level) {
            super(level);
            // Same starting contents as Containers, so the two profiles differ only in their
            // container types.
            fill(items);
            tank.fill(new FluidStack(Fluids.f_76193_, 8_000), IFluidHandler.FluidAction.EXECUTE);
        }
    }

    /**
     * The same subclasses, counting their changes through an {@code IContentVersion}.
     */
    public static class VersionedContainers extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public final VersionedItems items = new VersionedItems(9);
        @Persisted
        @DescSynced
        public final VersionedTank tank = new VersionedTank(16_000);

        public VersionedContainers(ServerLevel level) {
            super(level);
            // Same contents again, so only the container types differ from the other two container
            // profiles.
            fill(items);
            tank.fill(new FluidStack(Fluids.f_76193_, 8_000), IFluidHandler.FluidAction.EXECUTE);
        }
    }

    /**
     * Collection fields: typed lists and a map, eight entries each.
     */
    public static class CollectionFields extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public List<String> names = new ArrayList<>();
        @Persisted
        @DescSynced
        public List<Integer> amounts = new ArrayList<>();
        @Persisted
        @DescSynced
        public Map<String, Integer> counts = new HashMap<>();
        @Persisted
        @DescSynced
        public List<BlockPos> links = new ArrayList<>();

        public CollectionFields(ServerLevel level) {
            super(level);
            // Eight entries each: names entry0 to entry7, amounts and counts 1000 to 1007 with
            // keys key0 to key7, and links at (i, 64, -i).
            for (int i = 0; i < 8; i++) {
                names.add("entry" + i);
                amounts.add(1000 + i);
                counts.put("key" + i, 1000 + i);
                links.add(new BlockPos(i, 64, -i));
            }
        }
    }

    public static class ArrayFields extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public int[] levels = new int[16];
        @Persisted
        @DescSynced
        public ItemStack[] slots = new ItemStack[9];

        public ArrayFields(ServerLevel level) {
            super(level);
            // Indexes ITEMS directly, which works only because slots and ITEMS both have nine
            // entries.
            for (int i = 0; i < slots.length; i++) slots[i] = new ItemStack(ITEMS[i], 16 + i);
        }
    }

    public static class Nested extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public final Part logic = new Part(this::notifyPersistence);

        public Nested(ServerLevel level) {
            super(level);
        }
    }

    /**
     * One holder carrying a machine's whole field mix.
     */
    public static class Mixed extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public boolean working;
        @Persisted
        @DescSynced
        public boolean active;
        @Persisted
        @DescSynced
        public boolean allowOutput = true;
        @Persisted
        @DescSynced
        public int tier = 1;
        @Persisted
        @DescSynced
        public long energy = 100_000;
        @Persisted
        @DescSynced
        public Direction facing = Direction.NORTH;
        @Persisted
        @DescSynced
        public Direction outputFacing = Direction.SOUTH;
        @Persisted
        @DescSynced
        public Mode mode = Mode.AUTO;
        @Persisted
        @DescSynced
        public final ItemStackTransfer importItems = new ItemStackTransfer(9);
        @Persisted
        @DescSynced
        public final ItemStackTransfer exportItems = new ItemStackTransfer(9);
        @Persisted
        @DescSynced
        public final FluidStorage tank = new FluidStorage(16_000);
        @Persisted
        @DescSynced
        public final Part logic = new Part(this::notifyPersistence);

        public Mixed(ServerLevel level) {
            super(level);
            fill(importItems);
            tank.fill(new FluidStack(Fluids.f_76193_, 8_000), IFluidHandler.FluidAction.EXECUTE);
        }

        /**
         * One period's change burst, the way a machine's work tick produces it.
         */
        public void work(int period) {
            // The same burst as SyncBenchBlockEntity.work, but on an int period: progress wraps to
            // period % duration, working stays true after the first call, and energy falls by 32
            // on each call.
            logic.progress = period % logic.duration;
            working = true;
            energy -= 32;
            // Every 20 periods the output stack is replaced.
            if (period % 20 == 0) exportItems.setStackInSlot(0, new ItemStack(Items.f_42416_, period / 20 % 64 + 1));
        }
    }

    /**
     * Writes the period into progress, so every period is a change as long as the counter does not
     * repeat a value.
     */
    public static final Profile<Primitives> PRIMITIVES = new Profile<>(
        "primitives", "4 boolean, 3 int, long, float, enum",
        Primitives::new,
        (holder, period) -> holder.progress = period);

    /**
     * Even periods give "busy" and odd periods give "idle", so consecutive periods always differ;
     * period 1 assigns the value the field already holds.
     */
    public static final Profile<Values> VALUES = new Profile<>(
        "immutable values", "String, UUID, ResourceLocation, BlockState, Item",
        Values::new,
        (holder, period) -> holder.status = (period & 1) == 0 ? "busy" : "idle");

    /**
     * Passes 16 or 17, chosen by parity, to a method on the existing stack, mutating it in place
     * instead of assigning a new stack.
     */
    public static final Profile<MutableValues> MUTABLE_VALUES = new Profile<>(
        "mutable values", "ItemStack, FluidStack, BlockPos, Vector3f",
        MutableValues::new,
        (holder, period) -> holder.stack.m_41764_(16 + (period & 1)));

    /**
     * Sets element 0 of the same list to "ore" on even periods and "raw" on odd ones; "ore" is its
     * starting value.
     */
    public static final Profile<Codecs> CODECS = new Profile<>(
        "@ManagedCodec", "List<String>(4), BlockPos",
        Codecs::new,
        (holder, period) -> holder.tags.set(0, (period & 1) == 0 ? "ore" : "raw"));

    /**
     * Replaces slot 0 with a fresh stack of ITEMS[0] counted 16 or 17 by parity; fill already put
     * 16 of ITEMS[0] there, so even periods restore equal contents in a new object.
     */
    public static final Profile<Containers> CONTAINERS = new Profile<>(
        "containers", "ItemStackTransfer(9 full), FluidStorage",
        Containers::new,
        (holder, period) -> holder.items.setStackInSlot(0, new ItemStack(ITEMS[0], 16 + (period & 1))));

    /**
     * The same callback as CONTAINERS, so any timing difference comes from the container types
     * alone.
     */
    public static final Profile<CustomContainers> CUSTOM_CONTAINERS = new Profile<>(
        "containers overriding serializeNBT", "ItemStackTransfer(9 full) and FluidStorage subclasses that save extra state",
        CustomContainers::new,
        (holder, period) -> holder.items.setStackInSlot(0, new ItemStack(ITEMS[0], 16 + (period & 1))));

    /**
     * The same callback once more, now on the versioned subclasses.
     */
    public static final Profile<VersionedContainers> VERSIONED_CONTAINERS = new Profile<>(
        "containers with a content version", "the same subclasses, counting their changes through IContentVersion",
        VersionedContainers::new,
        (holder, period) -> holder.items.setStackInSlot(0, new ItemStack(ITEMS[0], 16 + (period & 1))));

    /**
     * Sets amounts[0] to 1000 on even periods and 1001 on odd ones; it starts at 1000, so period 0
     * changes nothing.
     */
    public static final Profile<CollectionFields> COLLECTIONS = new Profile<>(
        "collections", "List<String>(8), List<Integer>(8), Map<String,Integer>(8), List<BlockPos>(8)",
        CollectionFields::new,
        (holder, period) -> holder.amounts.set(0, 1000 + (period & 1)));

    /**
     * Writes the period into levels[0]; that element starts at 0, so period 0 leaves it unchanged.
     */
    public static final Profile<ArrayFields> ARRAYS = new Profile<>(
        "arrays", "int[16], ItemStack[9]",
        ArrayFields::new,
        (holder, period) -> holder.levels[0] = period);

    /**
     * Changes one field inside the nested part rather than on the holder itself.
     */
    public static final Profile<Nested> NESTED = new Profile<>(
        "nested IManaged", "1 sub-object with 8 primitives",
        Nested::new,
        (holder, period) -> holder.logic.progress = period);

    /**
     * Mixed::work fits Work<Mixed> because the holder is taken as the receiver and the period as
     * the argument.
     */
    public static final Profile<Mixed> MIXED = new Profile<>(
        "GTCEu-like machine", "3 boolean, int, long, 2 Direction, enum, 2 ItemStackTransfer(9), FluidStorage, nested logic(8)",
        Mixed::new,
        Mixed::work);

    /**
     * One per holder category.
     */
    public static final List<Profile<?>> ALL = List.of(PRIMITIVES, VALUES, MUTABLE_VALUES, CODECS, CONTAINERS, CUSTOM_CONTAINERS, VERSIONED_CONTAINERS, COLLECTIONS, ARRAYS, NESTED, MIXED);
}
