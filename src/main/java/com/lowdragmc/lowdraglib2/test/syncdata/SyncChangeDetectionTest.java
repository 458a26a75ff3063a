/*
 * Game tests for the managed-field sync and persistence machinery. Each test builds a settled
 * server-side holder and a client-side one, applies changes, calls syncTo, and then checks three
 * things: which field bits went out, what the client ended with, and how many persistence notices
 * were raised. The main test walks a table of Case records, one change each, on a fresh holder
 * pair, so no case sees another's state. Other tests cover conditional, lazy and nested fields,
 * batching into one packet, accessor marks built or subclassed in different ways, and null
 * collection elements through save, load and first sync. Every test gathers failure messages into
 * a list and hands it to report, which passes or fails the test once with all of them.
 */
package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.syncdata.accessor.direct.CustomDirectAccessor;
import com.lowdragmc.lowdraglib2.syncdata.accessor.readonly.INBTSerializableReadOnlyAccessor;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ConditionalSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.LazyManaged;
import com.lowdragmc.lowdraglib2.syncdata.annotation.ManagedCodec;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.nikdo53.neobackports.io.utils.ByteBufCodecs;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

/**
 * Drives a real server holder and a real client one through changes to fields of every kind,
 * and reports the exact set of fields each change sends.
 */
@GameTestHolder("ldlib2")
public class SyncChangeDetectionTest {

    /**
     * A container that reads its slots through an overridden {@code getStackInSlot}.
     */
    public static class PassThroughItems extends ItemStackTransfer {

        /**
         * Only forwards the size; this class differs from ItemStackTransfer in its slot getter
         * alone.
         */
        public PassThroughItems(int size) {
            super(size);
        }

        /**
         * Delegates without change, so it returns the same stacks as the parent. The cases on
         * passThroughItems check that change detection still sees slot changes when reads go
         * through a subclass override.
         */
        @Override
        public ItemStack getStackInSlot(int slot) {
            return super.getStackInSlot(slot);
        }
    }

    /**
     * The tests find the field under test by name through syncIndex and syncedValue, so each field
     * string in CASES must match a synced field here. The initial values below are the baseline
     * every case starts from.
     */
    public static class Probe extends SyncProbeHolder {
        // Direct kinds.
        @Persisted
        @DescSynced
        public int intValue;
        @Persisted
        @DescSynced
        public long longValue;
        @Persisted
        @DescSynced
        public float floatValue;
        @Persisted
        @DescSynced
        public double doubleValue;
        @Persisted
        @DescSynced
        public boolean boolValue;
        /**
         * Starts non-empty, so the equal-copy case swaps in a distinct String object with the same
         * content.
         */
        @Persisted
        @DescSynced
        public String text = "text";
        @Persisted
        @DescSynced
        public Direction facing = Direction.NORTH;
        /**
         * A registry entry, which the case can only change by assigning another entry.
         */
        @Persisted
        @DescSynced
        public Item item = Items.f_41905_;
        @Persisted
        @DescSynced
        public UUID owner = new UUID(1, 2);
        @Persisted
        @DescSynced
        public ResourceLocation location = LDLib2.id("a");
        /**
         * Starts as one block's default state; the case assigns another block's default state.
         */
        @Persisted
        @DescSynced
        public BlockState state = Blocks.f_50069_.m_49966_();

        // Mutable values that can be changed in place.
        @Persisted
        @DescSynced
        public ItemStack stack = new ItemStack(Items.f_42410_, 2);
        /**
         * Starts at 100, so the in-place grow case takes it to 110 without replacing the
         * FluidStack object.
         */
        @Persisted
        @DescSynced
        public FluidStack fluid = new FluidStack(Fluids.f_76193_, 100);
        /**
         * Declared as BlockPos but built as a MutableBlockPos, so the moved-in-place case can cast
         * it and move it without replacing the reference. A fresh Probe per case keeps that
         * mutable instance in the field.
         */
        @Persisted
        @DescSynced
        public BlockPos pos = new BlockPos.MutableBlockPos(1, 2, 3);
        /**
         * Its components are public, so the case writes x directly; nothing is called on the
         * holder, and only comparison with the last mark can catch it.
         */
        @Persisted
        @DescSynced
        public Vector3f vector = new Vector3f(1, 2, 3);

        // Arrays.
        @Persisted
        @DescSynced
        public int[] ints = new int[]{0, 0, 0};
        /**
         * Slot 0 holds a stack and slot 1 is empty, so one case fills the empty slot and another
         * grows the full one.
         */
        @Persisted
        @DescSynced
        public ItemStack[] stacks = new ItemStack[]{new ItemStack(Items.f_42410_), ItemStack.f_41583_};

        // Collections
        @Persisted
        @DescSynced
        public List<String> strings = new ArrayList<>(List.of("a"));
        /**
         * Starts with 1000; the case sets the only element to 2000.
         */
        @Persisted
        @DescSynced
        public List<Integer> integers = new ArrayList<>(List.of(1000));
        /**
         * Holds a single position; the case appends a second one.
         */
        @Persisted
        @DescSynced
        public List<BlockPos> positions = new ArrayList<>(List.of(BlockPos.f_121853_));
        /**
         * A HashMap seeded with a=1. The cases add b=2 and replace a with 5, so both a new key and
         * a changed value are covered.
         */
        @Persisted
        @DescSynced
        public Map<String, Integer> scores = new HashMap<>(Map.of("a", 1));

        // A collection with its own codec through @ManagedCodec.
        @Persisted
        @DescSynced
        @ManagedCodec("tagsCodec")
        public List<String> codecTags = new ArrayList<>(List.of("a"));

        // Containers.
        @Persisted
        @DescSynced
        public final ItemStackTransfer items = new ItemStackTransfer(3);
        /**
         * Capacity 1000, seeded with 200 in the constructor. Filling 100 gives 300, and draining
         * 1000 empties it, since only 200 is there.
         */
        @Persisted
        @DescSynced
        public final FluidStorage tank = new FluidStorage(1000);
        /**
         * A container with its own locked flag, so a case can change state that lies outside its
         * slots.
         */
        @Persisted
        @DescSynced
        public final LockableItems lockableItems = new LockableItems(2);
        /**
         * Slot 0 is seeded in the constructor and slot 1 is left empty for the slot-set case.
         */
        @Persisted
        @DescSynced
        public final PassThroughItems passThroughItems = new PassThroughItems(2);

        // Collections of enums and registry entries.
        @Persisted
        @DescSynced
        public List<Direction> directions = new ArrayList<>(List.of(Direction.UP));
        /**
         * Seeded with NORTH only; one case replaces that value and another adds SOUTH.
         */
        @Persisted
        @DescSynced
        public Map<Direction, Item> itemsBySide = new HashMap<>(Map.of(Direction.NORTH, Items.f_41905_));

        // A custom tank and a list of containers.
        @Persisted
        @DescSynced
        public final LockableTank lockableTank = new LockableTank(1000);
        /**
         * Its single container has slot 0 seeded. The cases set a slot inside it, grow a stack
         * inside it and add a second container, and all of them are expected under the one field
         * name itemList.
         */
        @Persisted
        @DescSynced
        public final List<ItemStackTransfer> itemList = new ArrayList<>(List.of(new ItemStackTransfer(2)));
        // INBTSerializable objects held in a map.
        @Persisted
        @DescSynced
        public final Map<String, MapSerializationTest.NestedReadOnly> nestedMap = new HashMap<>(Map.of("a", new MapSerializationTest.NestedReadOnly(1, "x")));

        // A nested managed object.
        @Persisted
        @DescSynced
        public final Part part = new Part(this::notifyPersistence);

        /** Synced only while {@link #isPositive} holds. */
        @DescSynced
        @ConditionalSynced(methodName = "isPositive")
        public int gated;

        /**
         * The tests expect an assignment alone to send nothing until markDirty names this field.
         */
        @DescSynced
        @LazyManaged
        public int lazy;

        // Persisted but never synced, so a change to it sends no packet.
        @Persisted
        public int persistOnly;

        // An array of tanks.
        @Persisted
        @DescSynced
        public final FluidStorage[] tanks = new FluidStorage[]{new FluidStorage(1000), new FluidStorage(1000)};

        /** Whether the gated fields below are sent. */
        public boolean shown;

        // A container, an array of tanks and an int[], synced only while shown.
        @Persisted
        @DescSynced
        @ConditionalSynced(methodName = "isShown")
        public final ItemStackTransfer shownItems = new ItemStackTransfer(2);
        @Persisted
        @DescSynced
        @ConditionalSynced(methodName = "isShown")
        public final FluidStorage[] shownTanks = new FluidStorage[]{new FluidStorage(1000)};
        /**
         * Starts as two zeros; the held-back case sets index 1 to 7.
         */
        @Persisted
        @DescSynced
        @ConditionalSynced(methodName = "isShown")
        public int[] shownInts = new int[2];

        // A lazy field that also has a condition.
        @DescSynced
        @LazyManaged
        @ConditionalSynced(methodName = "isShown")
        public int shownLazy;

        /**
         * Seeds contents after the super call and before settle, so they belong to the baseline
         * rather than counting as changes. Server and client Probes are both built here, so they
         * start with equal contents: items holds four in slots 0 and 1 with slot 2 empty, and both
         * tanks hold 200 of 1000.
         */
        public Probe(ServerLevel level) {
            super(level);
            items.setStackInSlot(0, new ItemStack(Items.f_42416_, 4));
            items.setStackInSlot(1, new ItemStack(Items.f_42417_, 4));
            // 200 of 1000, which leaves room for the fill cases and is less than the 1000 the
            // drain case asks for.
            tank.fill(new FluidStack(Fluids.f_76193_, 200), IFluidHandler.FluidAction.EXECUTE);
            lockableItems.setStackInSlot(0, new ItemStack(Items.f_42416_, 4));
            passThroughItems.setStackInSlot(0, new ItemStack(Items.f_42416_, 4));
            lockableTank.fill(new FluidStack(Fluids.f_76193_, 200), IFluidHandler.FluidAction.EXECUTE);
            // Seeds the only container in itemList, which the List cases grow, set and compare.
            itemList.get(0).setStackInSlot(0, new ItemStack(Items.f_42416_, 4));
        }

        /**
         * The condition that gated names in its ConditionalSynced. It receives the field value, so
         * -1 and -2 hold the field back while 4 lets it through.
         */
        @SuppressWarnings("unused")
        private boolean isPositive(int value) {
            return value > 0;
        }

        /**
         * One isShown overload per gated field type: container, tank array, int array and int.
         * Each ignores its argument and reads shown, so flipping that one flag gates all four
         * fields together.
         */
        @SuppressWarnings("unused")
        private boolean isShown(ItemStackTransfer value) {
            return shown;
        }

        /**
         * Same gate, for shownTanks.
         */
        @SuppressWarnings("unused")
        private boolean isShown(FluidStorage[] value) {
            return shown;
        }

        /**
         * Same gate, for shownInts.
         */
        @SuppressWarnings("unused")
        private boolean isShown(int[] value) {
            return shown;
        }

        /**
         * Same gate, for shownLazy.
         */
        @SuppressWarnings("unused")
        private boolean isShown(int value) {
            return shown;
        }

        /**
         * Named by the ManagedCodec annotation on codecTags. Encoding passes the list through
         * unchanged to a plain string-list codec, and every decoded list is wrapped in a new
         * ArrayList, so the decoded value is an ArrayList again.
         */
        private static Codec<List<String>> tagsCodec() {
            return Codec.STRING.listOf().xmap(ArrayList::new, list -> list);
        }
    }

    /**
     * One change, what it does to the holder, and which fields of it should reach the client.
     * Everything is always compared, so a change outside the field named here shows up in the
     * message too.
     */
    private record Case(String name, String field, Consumer<Probe> change, boolean expectSync, boolean expectPersist) {
        /**
         * Expects a packet and persistence notices together. Every field these cases touch is both
         * Persisted and DescSynced.
         */
        static Case synced(String name, String field, Consumer<Probe> change) {
            return new Case(name, field, change, true, true);
        }

        /**
         * Expects neither a packet nor a notice. Used for writes that leave the value equal, so
         * equality, not the act of writing, decides.
         */
        static Case unchanged(String name, String field, Consumer<Probe> change) {
            return new Case(name, field, change, false, false);
        }
    }

    /**
     * Each entry runs on its own fresh server and client pair. The persist-only entry is built
     * with the constructor because it expects a notice without a packet, a mix neither factory
     * gives.
     */
    private static final List<Case> CASES = List.of(
            Case.synced("int assigned", "intValue", p -> p.intValue = 5),
            Case.synced("long assigned", "longValue", p -> p.longValue = 1L << 40),
            Case.synced("float assigned", "floatValue", p -> p.floatValue = 0.5f),
            Case.synced("double assigned", "doubleValue", p -> p.doubleValue = 0.25),
            Case.synced("boolean assigned", "boolValue", p -> p.boolValue = true),
            Case.synced("String assigned", "text", p -> p.text = "changed"),
            Case.synced("enum assigned", "facing", p -> p.facing = Direction.SOUTH),
            Case.synced("registry entry assigned", "item", p -> p.item = Items.f_42415_),
            Case.synced("UUID assigned", "owner", p -> p.owner = new UUID(3, 4)),
            Case.synced("ResourceLocation assigned", "location", p -> p.location = LDLib2.id("b")),
            Case.synced("BlockState assigned", "state", p -> p.state = Blocks.f_50493_.m_49966_()),

            Case.synced("ItemStack assigned", "stack", p -> p.stack = new ItemStack(Items.f_42415_)),
            Case.synced("ItemStack grown in place", "stack", p -> p.stack.m_41769_(1)),
            Case.synced("ItemStack renamed in place", "stack", p -> p.stack.m_41714_(Component.m_237113_("renamed"))),
            Case.synced("FluidStack grown in place", "fluid", p -> p.fluid.grow(10)),
            Case.synced("mutable BlockPos moved in place", "pos", p -> ((BlockPos.MutableBlockPos) p.pos).m_122173_(Direction.UP)),
            Case.synced("Vector3f changed in place", "vector", p -> p.vector.x = 5),

            Case.synced("int[] element assigned", "ints", p -> p.ints[1] = 7),
            Case.synced("int[] replaced", "ints", p -> p.ints = new int[]{0, 7, 0}),
            Case.synced("ItemStack[] element assigned", "stacks", p -> p.stacks[1] = new ItemStack(Items.f_42398_)),
            Case.synced("ItemStack[] element grown in place", "stacks", p -> p.stacks[0].m_41769_(1)),

            Case.synced("List<String> added to", "strings", p -> p.strings.add("b")),
            Case.synced("List<String> element set", "strings", p -> p.strings.set(0, "z")),
            Case.synced("List<String> element set to null", "strings", p -> p.strings.set(0, null)),
            Case.synced("List<Direction> element set", "directions", p -> p.directions.set(0, Direction.DOWN)),
            Case.synced("Map<Direction, Item> value replaced", "itemsBySide", p -> p.itemsBySide.put(Direction.NORTH, Items.f_42415_)),
            Case.synced("Map<Direction, Item> key added", "itemsBySide", p -> p.itemsBySide.put(Direction.SOUTH, Items.f_42410_)),
            Case.synced("List<Integer> element set", "integers", p -> p.integers.set(0, 2000)),
            Case.synced("List<BlockPos> added to", "positions", p -> p.positions.add(new BlockPos(4, 5, 6))),
            Case.synced("Map key added", "scores", p -> p.scores.put("b", 2)),
            Case.synced("Map value replaced", "scores", p -> p.scores.put("a", 5)),
            Case.synced("@ManagedCodec list added to", "codecTags", p -> p.codecTags.add("b")),

            Case.synced("container slot set", "items", p -> p.items.setStackInSlot(2, new ItemStack(Items.f_42415_, 3))),
            Case.synced("container stack grown in place", "items", p -> p.items.getStackInSlot(1).m_41769_(1)),
            Case.synced("container stack renamed in place", "items",
                    p -> p.items.getStackInSlot(1).m_41714_(Component.m_237113_("renamed"))),
            Case.synced("container slot emptied", "items", p -> p.items.setStackInSlot(0, ItemStack.f_41583_)),
            Case.synced("container resized", "items", p -> p.items.setSize(5)),
            Case.synced("tank filled", "tank", p -> p.tank.fill(new FluidStack(Fluids.f_76193_, 100), IFluidHandler.FluidAction.EXECUTE)),
            Case.synced("tank fluid grown in place", "tank", p -> p.tank.getFluid().grow(10)),
            Case.synced("container reading slots through an override: slot set", "passThroughItems",
                    p -> p.passThroughItems.setStackInSlot(1, new ItemStack(Items.f_42415_))),
            Case.synced("container reading slots through an override: grown in place", "passThroughItems",
                    p -> p.passThroughItems.getStackInSlot(0).m_41769_(1)),
            Case.synced("tank drained empty", "tank", p -> p.tank.drain(1000, IFluidHandler.FluidAction.EXECUTE)),
            Case.synced("tank capacity changed", "tank", p -> p.tank.setCapacity(2000)),
            Case.synced("tank in an array filled", "tanks",
                    p -> p.tanks[1].fill(new FluidStack(Fluids.f_76193_, 100), IFluidHandler.FluidAction.EXECUTE)),

            Case.synced("custom container slot set", "lockableItems", p -> p.lockableItems.setStackInSlot(1, new ItemStack(Items.f_42415_))),
            Case.synced("custom container stack grown in place", "lockableItems", p -> p.lockableItems.getStackInSlot(0).m_41769_(1)),
            Case.synced("custom container's own state changed", "lockableItems", p -> p.lockableItems.locked = true),
            Case.synced("custom tank filled", "lockableTank", p -> p.lockableTank.fill(new FluidStack(Fluids.f_76193_, 100), IFluidHandler.FluidAction.EXECUTE)),
            Case.synced("custom tank's own state changed", "lockableTank", p -> p.lockableTank.locked = true),
            Case.synced("container in a List: slot set", "itemList", p -> p.itemList.get(0).setStackInSlot(1, new ItemStack(Items.f_42415_))),
            Case.synced("container in a List: stack grown in place", "itemList", p -> p.itemList.get(0).getStackInSlot(0).m_41769_(1)),
            Case.synced("container added to a List", "itemList", p -> p.itemList.add(new ItemStackTransfer(1))),
            Case.synced("INBTSerializable in a Map changed in place", "nestedMap", p -> p.nestedMap.get("a").counter = 5),

            Case.synced("nested managed field assigned", "part", p -> p.part.progress = 9),
            Case.synced("nested managed boolean assigned", "part", p -> p.part.working = true),

            new Case("persist-only field assigned", "persistOnly", p -> p.persistOnly = 3, false, true),

            Case.unchanged("int assigned the same value", "intValue", p -> p.intValue = p.intValue),
            Case.unchanged("String replaced by an equal copy", "text", p -> p.text = new String(p.text)),
            Case.unchanged("ItemStack replaced by an equal copy", "stack", p -> p.stack = p.stack.m_41777_()),
            Case.unchanged("BlockPos replaced by an equal copy", "pos", p -> p.pos = p.pos.m_7949_()),
            Case.unchanged("Vector3f replaced by an equal copy", "vector", p -> p.vector = new Vector3f(p.vector)),
            Case.unchanged("List<String> element set to an equal copy", "strings", p -> p.strings.set(0, new String(p.strings.get(0)))),
            Case.unchanged("List<Direction> element set to the same value", "directions", p -> p.directions.set(0, Direction.UP)),
            Case.unchanged("container slot set to an equal stack", "items", p -> p.items.setStackInSlot(0, p.items.getStackInSlot(0).m_41777_())),
            Case.unchanged("container in a List: slot set to an equal stack", "itemList",
                    p -> p.itemList.get(0).setStackInSlot(0, p.itemList.get(0).getStackInSlot(0).m_41777_())),
            Case.unchanged("INBTSerializable in a Map given an equal value", "nestedMap",
                    p -> p.nestedMap.get("a").label = new String(p.nestedMap.get("a").label)),
            Case.unchanged("tank refilled with an equal copy", "tank", p -> p.tank.setFluid(p.tank.getFluid().copy())),
            Case.unchanged("tank in an array refilled with an equal copy", "tanks",
                    p -> p.tanks[0].setFluid(p.tanks[0].getFluid().copy())),
            Case.unchanged("custom container slot set to an equal stack", "lockableItems",
                    p -> p.lockableItems.setStackInSlot(0, p.lockableItems.getStackInSlot(0).m_41777_())),
            Case.unchanged("nested managed field assigned the same value", "part", p -> p.part.progress = p.part.progress)
    );

    /**
     * One field per kind, each changed alone. Every field a record sends is noted, so "nothing
     * changed" and "a different field changed" fail the test too.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void everyFieldKindSyncsExactlyItsChanges(GameTestHelper helper) {
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();

        // A new pair per case keeps in-place mutations, such as grown stacks, from leaking into
        // later cases.
        for (var c : CASES) {
            Probe server = settled(level);
            Probe client = new Probe(level);
            // The client receives the server's state before the change, so the comparisons below
            // isolate that change.
            server.initClient(client);

            // A settled holder sends nothing before the change.
            if (server.syncTo(client)) {
                failures.add(c.name + ": sent " + server.syncFieldNames(server.sentChanged) + " before anything changed");
                // Skips the change: with a baseline that already sends something, the exact-field
                // check below could not tell the change apart from that noise.
                continue;
            }

            // The change touches only the server; the client learns of it only through the next
            // syncTo.
            c.change.accept(server);
            boolean sent = server.syncTo(client);
            if (c.expectSync) {
                // The bit this case must set. For int assigned it is the index of intValue, and
                // sentChanged must hold that bit and no other, so its cardinality is 1.
                int index = server.syncIndex(c.field);
                // Three checks, in order: a packet went out, it carried only the named field, and
                // the client's value now equals the server's. Only the first check that fails is
                // reported for a case.
                if (!sent) {
                    failures.add(c.name + ": not synced");
                } else if (server.sentChanged.cardinality() != 1 || !server.sentChanged.get(index)) {
                    failures.add(c.name + ": sent " + server.syncFieldNames(server.sentChanged) + ", expected [" + c.field + "]");
                } else if (!client.syncedValue(c.field).equals(server.syncedValue(c.field))) {
                    failures.add(c.name + ": client has " + client.syncedValue(c.field) + ", server " + server.syncedValue(c.field));
                }
            } else if (sent) {
                // An unchanged case must send nothing; the message names whatever fields did go
                // out.
                failures.add(c.name + ": sent " + server.syncFieldNames(server.sentChanged) + ", expected nothing");
            }

            // A field that is synced is saved too, so every synced change also has to tell the
            // persistence that something changed.
            if (c.expectPersist != server.persistenceNotices > 0) {
                failures.add(c.name + ": " + server.persistenceNotices + " persistence notices, expected " + (c.expectPersist ? "some" : "none"));
            }
            // Reset so that the follow-up sync below is judged only by the notices it raises
            // itself.
            server.persistenceNotices = 0;

            // Nothing changed since, so a second sync sends and saves nothing.
            if (server.syncTo(client)) {
                failures.add(c.name + ": sent " + server.syncFieldNames(server.sentChanged) + " again with nothing changed");
            }
            if (server.persistenceNotices > 0) {
                failures.add(c.name + ": notified persistence again with nothing changed");
            }
        }

        report(helper, failures);
    }

    /**
     * A field with a {@link ConditionalSynced} condition is sent only while the condition holds,
     * and a field that is only synced does not notify persistence.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void conditionalFieldWaitsForItsCondition(GameTestHelper helper) {
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();
        Probe server = settled(level);
        Probe client = new Probe(level);
        server.initClient(client);

        // isPositive(-1) is false, so this assignment is held back and the sync must send nothing.
        server.gated = -1;
        if (server.syncTo(client)) {
            failures.add("synced while the condition is false: " + server.syncFieldNames(server.sentChanged));
        }

        // 4 > 0 lets the field through, so this sync must send it and the client must read 4.
        server.gated = 4;
        if (!server.syncTo(client) || client.gated != 4) {
            failures.add("not synced once the condition holds, client has " + client.gated);
        }

        // The condition failing again does not take the value back off the client, it only
        // stops the updates until it holds again.
        server.gated = -2;
        if (server.syncTo(client) || client.gated != 4) {
            failures.add("synced after the condition failed again, client has " + client.gated);
        }

        // gated is DescSynced but not Persisted, so three assignments must leave the counter at
        // zero.
        if (server.persistenceNotices > 0) {
            failures.add("a field that is only synced notified persistence");
        }

        report(helper, failures);
    }

    /**
     * A {@link ConditionalSynced} field that is also persisted is saved while its condition
     * holds it back, saved once rather than on every poll, and sent once it is shown.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void conditionalFieldIsSavedWhileHeldBack(GameTestHelper helper) {
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();

        // A container, an array of tanks and an int[].
        var cases = List.<Case>of(
                Case.synced("container", "shownItems", p -> p.shownItems.setStackInSlot(0, new ItemStack(Items.f_42415_))),
                Case.synced("array of tanks", "shownTanks",
                        p -> p.shownTanks[0].fill(new FluidStack(Fluids.f_76193_, 100), IFluidHandler.FluidAction.EXECUTE)),
                Case.synced("int[]", "shownInts", p -> p.shownInts[1] = 7));

        // shown starts false on each new Probe, so every change below is made while its field is
        // held back.
        for (var c : cases) {
            Probe server = settled(level);
            Probe client = new Probe(level);
            server.initClient(client);

            c.change.accept(server);
            // Held back, so no packet goes out; yet the field is Persisted, so the change must
            // still reach persistence.
            if (server.syncTo(client)) {
                failures.add(c.name + ": synced while held back: " + server.syncFieldNames(server.sentChanged));
            }
            if (server.persistenceNotices == 0) {
                failures.add(c.name + ": not saved while held back");
            }
            // Reset so the next check sees only notices raised by the repeat poll or by showing
            // the field.
            server.persistenceNotices = 0;

            // Nothing changed since, so nothing is sent or saved again.
            if (server.syncTo(client) || server.persistenceNotices > 0) {
                failures.add(c.name + ": noticed again with nothing changed");
            }

            // The change made while the field was held back is sent once it is shown.
            server.shown = true;
            // Setting shown alone must release the earlier change. Only the named field's bit is
            // checked here, not the exact set of bits.
            if (!server.syncTo(client) || !server.sentChanged.get(server.syncIndex(c.field))) {
                failures.add(c.name + ": the change made while held back was not sent once shown");
            } else if (!client.syncedValue(c.field).equals(server.syncedValue(c.field))) {
                failures.add(c.name + ": client has " + client.syncedValue(c.field) + ", server " + server.syncedValue(c.field));
            }

            // Being shown is not a change to save.
            if (server.persistenceNotices > 0) {
                failures.add(c.name + ": saved again just for being shown");
            }
            // The released change was sent by the sync above, so a further sync must find nothing.
            if (server.syncTo(client)) {
                failures.add(c.name + ": sent again after being shown");
            }
        }

        report(helper, failures);
    }

    /** A lazy field is sent only once it is marked dirty, and only once. */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void lazyFieldWaitsForMarkDirty(GameTestHelper helper) {
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();
        Probe server = settled(level);
        Probe client = new Probe(level);
        server.initClient(client);

        // Assigned without markDirty, so no sync should pick it up.
        server.lazy = 3;
        if (server.syncTo(client)) {
            failures.add("synced without markDirty: " + server.syncFieldNames(server.sentChanged));
        }

        // Marks this one lazy field by name, so the next sync must carry the value 3.
        server.markDirty("lazy");
        if (!server.syncTo(client) || client.lazy != 3) {
            failures.add("not synced after markDirty, client has " + client.lazy);
        }
        // A second call checks that the mark was used up by the first send.
        if (server.syncTo(client)) {
            failures.add("synced again after markDirty was consumed");
        }

        report(helper, failures);
    }

    /**
     * A {@link LazyManaged} field that also has a {@link ConditionalSynced} condition is sent
     * once it is marked dirty, even while the condition is false.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void lazyFieldIgnoresItsCondition(GameTestHelper helper) {
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();
        Probe server = settled(level);
        Probe client = new Probe(level);
        server.initClient(client);

        // shown is still false, so isShown returns false for shownLazy; markDirty must send it
        // regardless.
        server.shownLazy = 3;
        server.markDirty("shownLazy");
        if (!server.syncTo(client) || client.shownLazy != 3) {
            failures.add("not synced after markDirty, client has " + client.shownLazy);
        }
        // As with the plain lazy field, the mark is used once and the next sync sends nothing.
        if (server.syncTo(client)) {
            failures.add("synced again after markDirty was consumed");
        }

        report(helper, failures);
    }

    /**
     * Every change made in one update period reaches the client in one packet.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void changesInOnePeriodShareOnePacket(GameTestHelper helper) {
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();
        Probe server = settled(level);
        Probe client = new Probe(level);
        server.initClient(client);

        // Four fields of different kinds, changed in one period.
        server.intValue = 1;
        // An in-place change to the stack, alongside three plain assignments or slot sets.
        server.stack.m_41769_(1);
        server.items.setStackInSlot(2, new ItemStack(Items.f_42415_));
        server.part.progress = 3;
        // Reset after the changes and just before the single sync, so the counter holds only
        // packets from that call.
        server.packets = 0;

        server.syncTo(client);

        // Each of the four names must be set in sentChanged with the client value matching the
        // server's, and the bit count must be exactly four.
        var fields = List.of("intValue", "stack", "items", "part");
        if (server.packets != 1) {
            failures.add(server.packets + " packets for one period");
        }
        for (var field : fields) {
            // sentChanged is checked for null so that a sync which sent nothing is reported as
            // missing fields rather than throwing.
            if (server.sentChanged != null && server.sentChanged.get(server.syncIndex(field))) {
                if (!client.syncedValue(field).equals(server.syncedValue(field))) {
                    failures.add(field + ": client has " + client.syncedValue(field) + ", server " + server.syncedValue(field));
                }
            } else {
                failures.add(field + " missing from " + server.syncFieldNames(server.sentChanged));
            }
        }
        if (server.sentChanged != null && server.sentChanged.cardinality() != fields.size()) {
            failures.add("sent " + server.syncFieldNames(server.sentChanged) + ", expected " + fields);
        }

        // The changed fields are persisted too, so persistence is notified.
        if (server.persistenceNotices == 0) {
            failures.add("persistence was not notified");
        }

        report(helper, failures);
    }

    /**
     * {@link CustomDirectAccessor#codecMark()} notices changes whether it is called before or
     * after {@code codec}, and a {@code copyMark} given after it replaces it.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void codecMarkWorksInAnyBuilderOrder(GameTestHelper helper) {
        var failures = new ArrayList<String>();
        // A class literal cannot carry List<String>, so the raw List class is cast to the generic
        // type.
        @SuppressWarnings({"unchecked", "rawtypes"})
        Class<List<String>> listType = (Class) List.class;

        // Same parts as markFirst, with codecMark given last.
        var codecFirst = CustomDirectAccessor.builder(listType)
                .codec(Codec.STRING.listOf())
                .streamCodec(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
                .codecMark()
                .build();
        // codecMark is given before codec, the reverse of codecFirst.
        var markFirst = CustomDirectAccessor.builder(listType)
                .codecMark()
                .codec(Codec.STRING.listOf())
                .streamCodec(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
                .build();

        for (var accessor : List.of(codecFirst, markFirst)) {
            var list = new ArrayList<>(List.of("a"));
            // Mark taken from the list as it stands now. It must stay independent of the list, or
            // adding to the list below would change the mark too and hide the change.
            Object mark = accessor.obtainManagedMark(list);
            // Both checks read updateMark as returning null when nothing changed and a new mark
            // otherwise.
            if (accessor.updateMark(mark, list) != null) {
                failures.add("an unchanged list got a new mark");
            }
            list.add("b");
            if (accessor.updateMark(mark, list) == null || !accessor.areDifferent(mark, list)) {
                failures.add("adding to the list went unnoticed");
            }
        }

        // A copyMark given after codecMark replaces it.
        var overridden = CustomDirectAccessor.builder(listType)
                .codec(Codec.STRING.listOf())
                .streamCodec(ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()))
                .codecMark()
                .copyMark(ArrayList::new)
                .build();
        // With copyMark given last, the mark must be what ArrayList::new made from the list, so it
        // is an ArrayList.
        if (!(overridden.obtainManagedMark(new ArrayList<>(List.of("a"))) instanceof ArrayList)) {
            failures.add("copyMark after codecMark did not replace it");
        }

        report(helper, failures);
    }

    /**
     * A subclass of {@link CustomDirectAccessor} or {@link INBTSerializableReadOnlyAccessor} that
     * overrides {@code areDifferent} or {@code readReadOnlyValue} has that override used by the
     * {@code updateMark} it inherits.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void subclassedAccessorsKeepTheirOwnComparison(GameTestHelper helper) {
        var failures = new ArrayList<String>();

        // Decides that everything has changed, for anything it is asked about.
        @SuppressWarnings({"unchecked", "rawtypes"})
        var alwaysChanged = new CustomDirectAccessor<List<String>>((Class) List.class, false,
                Codec.STRING.listOf(), ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), null) {
            // Always reports a difference, so updateMark can only return null here if it passes
            // over this override.
            @Override
            public boolean areDifferent(@NotNull Object managedMark, @NotNull List<String> value) {
                return true;
            }
        };
        // An immutable list that nothing changes, so only the override can make updateMark return
        // a new mark.
        var list = List.of("a");
        if (alwaysChanged.updateMark(alwaysChanged.obtainManagedMark(list), list) == null) {
            failures.add("the areDifferent of a subclass was passed over");
        }

        // Reads a version that can change without the object in the field changing.
        int[] version = {0};
        // The version sits in a one-element array because the anonymous class can only capture
        // effectively final locals; the array slot can still be written.
        var versioned = new INBTSerializableReadOnlyAccessor() {
            @Override
            public <T> T readReadOnlyValue(DynamicOps<T> op, @NotNull INBTSerializable<?> value) {
                // Reads only the version, so the mark follows it and ignores the container's
                // contents.
                return op.createInt(version[0]);
            }
        };
        // The container never changes below; only the version does.
        var items = new ItemStackTransfer(1);
        Object mark = versioned.obtainManagedMark(items);
        if (versioned.updateMark(mark, items) != null) {
            failures.add("an unchanged value got a new mark");
        }
        version[0] = 1;
        // The version went from 0 to 1 while items stayed the same, so a new mark can only come
        // from the override.
        if (versioned.updateMark(mark, items) == null) {
            failures.add("the readReadOnlyValue of a subclass was passed over");
        }

        report(helper, failures);
    }

    /**
     * A codec mark notices a change to a value that its codec encodes as empty, and does not give
     * an unchanged empty value a new mark.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void codecMarkNoticesAValueEncodedAsEmpty(GameTestHelper helper) {
        var failures = new ArrayList<String>();

        // Encodes the empty string as nothing at all.
        var blankIsEmpty = new Codec<String>() {
            @Override
            public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
                // The empty string maps to ops.empty(), so "a" encodes to a string value and "" to
                // an empty value.
                return DataResult.success(input.isEmpty() ? ops.empty() : ops.createString(input));
            }

            @Override
            public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
                // Any input without a string value decodes back to the empty string, so an empty
                // encoding round-trips.
                return DataResult.success(Pair.of(ops.getStringValue(input).result().orElse(""), input));
            }
        };
        // Built with codecMark, so the marks for these String values come from blankIsEmpty.
        var accessor = CustomDirectAccessor.builder(String.class)
                .codec(blankIsEmpty)
                .streamCodec(ByteBufCodecs.STRING_UTF8)
                .codecMark()
                .build();

        // Mark of "a". Updating it with "" must give a new mark, and areDifferent must agree.
        Object mark = accessor.obtainManagedMark("a");
        Object emptyMark = accessor.updateMark(mark, "");
        if (emptyMark == null || !accessor.areDifferent(mark, "")) {
            failures.add("a value encoded as empty looked unchanged");
        }
        // Starting from the empty mark, "" again must count as unchanged. The null guard means a
        // missing emptyMark is reported once above and not here as well.
        if (emptyMark != null && accessor.updateMark(emptyMark, "") != null) {
            failures.add("an unchanged empty value got a new mark");
        }

        report(helper, failures);
    }

    /**
     * Lists and sets holding {@code null} elements keep them through saving, loading and the
     * first sync, and an element that fails to load becomes {@code null}.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void nullElementsSurviveSavingAndTheFirstSync(GameTestHelper helper) {
        var level = helper.m_177100_();
        var registries = level.m_9598_();
        var failures = new ArrayList<String>();

        // Its two lists and its set each start with a null element, as their initialisers show.
        var source = new NullableElements(level);
        var tag = new CompoundTag();
        source.saveManagedPersistentData(registries, tag, false);
        var loaded = new NullableElements(level);
        // Cleared before loading, so equality below can only hold if loading rebuilt each
        // collection, nulls included.
        loaded.strings.clear();
        loaded.numbers.clear();
        loaded.names.clear();
        // Wrapped so that an exception becomes a message and the first-sync part still runs.
        try {
            loaded.loadManagedPersistentData(registries, tag);
            if (!source.strings.equals(loaded.strings)) failures.add("saved strings " + source.strings + " loaded as " + loaded.strings);
            if (!source.numbers.equals(loaded.numbers)) failures.add("saved numbers " + source.numbers + " loaded as " + loaded.numbers);
            if (!source.names.equals(loaded.names)) failures.add("saved names " + source.names + " loaded as " + loaded.names);
        } catch (Exception e) {
            failures.add("loading failed: " + e);
        }

        var client = new NullableElements(level);
        // Cleared for the same reason, so only the first sync can refill these collections.
        client.strings.clear();
        client.numbers.clear();
        client.names.clear();
        try {
            source.initClient(client);
            if (!source.strings.equals(client.strings)) failures.add("first sync gave strings " + client.strings);
            if (!source.numbers.equals(client.numbers)) failures.add("first sync gave numbers " + client.numbers);
            if (!source.names.equals(client.names)) failures.add("first sync gave names " + client.names);
        } catch (Exception e) {
            failures.add("first sync failed: " + e);
        }

        // An element that fails to load becomes null rather than making the list fail to load.
        var corrupt = new CompoundTag();
        // A fresh save; its numbers entry under the managed compound is then replaced by a
        // three-element list whose middle element is a string tag, which cannot load as an
        // Integer.
        source.saveManagedPersistentData(registries, corrupt, false);
        corrupt.m_128469_("managed").m_128365_("numbers",
                NbtOps.f_128958_.createList(Stream.<Tag>of(
                        IntTag.m_128679_(1), StringTag.m_129297_("not a number"), IntTag.m_128679_(3))));
        var damaged = new NullableElements(level);
        damaged.loadManagedPersistentData(registries, corrupt);
        // Expected [1, null, 3]: the bad middle element becomes null while its neighbours load.
        if (!Arrays.asList(1, null, 3).equals(damaged.numbers)) {
            failures.add("an element that fails to load became " + damaged.numbers);
        }

        report(helper, failures);
    }

    /** A holder whose collections start out with a {@code null} element. */
    public static class NullableElements extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public List<String> strings = new ArrayList<>(Arrays.asList("a", null));
        @Persisted
        @DescSynced
        public List<Integer> numbers = new ArrayList<>(Arrays.asList(1, null));
        /**
         * A HashSet, which allows one null member, so the set holds x and null.
         */
        @Persisted
        @DescSynced
        public Set<String> names = new HashSet<>(Arrays.asList("x", null));

        public NullableElements(ServerLevel level) {
            super(level);
        }
    }

    /**
     * Holds only a nested Part that reports to this holder's notifyPersistence, so its test
     * watches a single managed field.
     */
    public static class Nesting extends SyncProbeHolder {
        @Persisted
        @DescSynced
        public final Part part = new Part(this::notifyPersistence);

        public Nesting(ServerLevel level) {
            super(level);
        }

        /** Updates every non-lazy field without sending anything. */
        private void pollWithoutSending() {
            // Runs change detection on each non-lazy field of the root storage without calling
            // syncTo, so the test can poll many times between sends.
            for (var field : getRootStorage().getNonLazyFields()) {
                field.update();
            }
        }
    }

    /**
     * A change to a nested managed object that is not sent yet notifies persistence once per
     * change rather than on every poll, and the client gets the latest value once it is sent.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void unsentNestedChangesNotifyPersistenceOncePerChange(GameTestHelper helper) {
        var level = helper.m_177100_();
        var failures = new ArrayList<String>();
        Nesting server = new Nesting(level);
        // Settled directly because settled builds a Probe, not a Nesting.
        server.settle();
        Nesting client = new Nesting(level);
        server.initClient(client);

        // First change, then one poll; the notice count after it is kept in afterChange for the
        // checks below.
        server.part.progress = 1;
        server.pollWithoutSending();
        long afterChange = server.persistenceNotices;
        if (afterChange == 0) {
            failures.add("a nested change was not persisted");
        }

        // Five more polls with no new change must leave the counter where it was, even though the
        // change is still unsent.
        for (int i = 0; i < 5; i++) {
            server.pollWithoutSending();
        }
        if (server.persistenceNotices != afterChange) {
            failures.add("an unsent nested change notified persistence again on every look: " + afterChange + " -> " + server.persistenceNotices);
        }

        // A second change on top of it is saved as a change as well, rather than hidden by the
        // first going unsent.
        server.part.progress = 2;
        // progress goes from 1 to 2 while 1 is still unsent, so the count must rise past
        // afterChange.
        server.pollWithoutSending();
        if (server.persistenceNotices == afterChange) {
            failures.add("a second change while the first was unsent was not persisted");
        }

        // Once sent, the client has the latest value and nothing is sent again.
        if (!server.syncTo(client) || client.part.progress != 2) {
            failures.add("the client got progress " + client.part.progress + " once it was sent");
        }
        // Both changes went out in the one send above, so a second send finds nothing.
        if (server.syncTo(client)) {
            failures.add("sent again with nothing changed: " + server.syncFieldNames(server.sentChanged));
        }

        report(helper, failures);
    }

    /** A new probe, settled before it is used. */
    private static Probe settled(ServerLevel level) {
        Probe probe = new Probe(level);
        // Settling after construction makes the seeded contents the baseline; the main test checks
        // that such a holder sends nothing before its change.
        probe.settle();
        return probe;
    }

    private static void report(GameTestHelper helper, List<String> failures) {
        // Passes when no message was gathered. Otherwise it fails once with the count and every
        // message, one per line: two failures give "2 failed:" followed by both messages.
        if (failures.isEmpty()) {
            helper.m_177412_();
        } else {
            helper.m_177284_(failures.size() + " failed:\n" + String.join("\n", failures));
        }
    }
}
