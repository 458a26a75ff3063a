/*
 * Provides a benchmark machine as a real block entity, with the same annotated field mix as the
 * Mixed profile, persisted and description-synced through its FieldManagedStorage. work applies
 * one period's changes to a few fields. The setChanged override feeds process-wide time and call
 * counters plus a per-instance count, and createSyncPacket passes each new packet to an optional
 * listener. syncEnabled gates isAsyncValid, so a bench can switch single holders off. The static
 * counters and listener are shared by every instance, which is why they are atomic or volatile.
 */
package com.lowdragmc.lowdraglib2.test.syncdata.bench;

import com.lowdragmc.lowdraglib2.CommonProxy;
import com.lowdragmc.lowdraglib2.misc.FluidStorage;
import com.lowdragmc.lowdraglib2.misc.ItemStackTransfer;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntity;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.holder.blockentity.ISyncPersistRPCBlockEntity;
import com.lowdragmc.lowdraglib2.syncdata.storage.FieldManagedStorage;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncProbeHolder;

import java.util.BitSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A benched machine in the world. The fields are one machine's worth (flags, energy,
 * slots, tank, a nested {@code Part}).
 *
 * @see SyncBenchProfiles.Mixed
 */
public class SyncBenchBlockEntity extends BlockEntity implements ISyncPersistRPCBlockEntity {
    /**
     * Process-wide count and total time of {@code setChanged()} calls.
     */
    public static final AtomicLong SET_CHANGED_CALLS = new AtomicLong();
    /**
     * Sum of nanoseconds spent inside the base setChanged; dividing it by SET_CHANGED_CALLS gives
     * the mean cost per call.
     */
    public static final AtomicLong SET_CHANGED_NANOS = new AtomicLong();
    /**
     * Process-wide; fed with every sync packet created.
     */
    @Nullable
    public static volatile Consumer<SPacketAutoSyncBlockEntity> packetListener;

    /**
     * Bound to this entity at construction; getSyncStorage returns this same instance, so every
     * managed field below is tracked through it.
     */
    private final FieldManagedStorage syncStorage = new FieldManagedStorage(this);
    /**
     * When off, {@link #isAsyncValid()} is false.
     */
    public volatile boolean syncEnabled = true;
    /**
     * Per-holder count of {@code setChanged()} calls.
     */
    public int setChangedCalls;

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
    /**
     * Drops by 32 on each work call, so it reaches zero after 3,125 calls; nothing here clamps it,
     * so it keeps falling below zero.
     */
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
    public SyncBenchProfiles.Mode mode = SyncBenchProfiles.Mode.AUTO;
    @Persisted
    @DescSynced
    public final ItemStackTransfer importItems = new ItemStackTransfer(9);
    @Persisted
    @DescSynced
    public final ItemStackTransfer exportItems = new ItemStackTransfer(9);
    @Persisted
    @DescSynced
    public final FluidStorage tank = new FluidStorage(16_000);
    /**
     * The part is given this entity's notifyPersistence as its callback, which links changes
     * inside the part to this holder.
     */
    @Persisted
    @DescSynced
    public final SyncProbeHolder.Part logic = new SyncProbeHolder.Part(this::notifyPersistence);

    public SyncBenchBlockEntity(BlockPos pos, BlockState state) {
        // The block entity type is read from CommonProxy.SYNC_BENCH_BE_TYPE, so it must be
        // registered before any entity is constructed.
        super(CommonProxy.SYNC_BENCH_BE_TYPE.get(), pos, state);

        // Slot i gets 16 + i of one single item, so slot 0 holds 16 and slot 8 holds 24; every
        // slot holds the same item, unlike Mixed, whose fill gives each slot a different one.
        for (int i = 0; i < importItems.getSlots(); i++) importItems.setStackInSlot(i, new ItemStack(Items.f_42416_, 16 + i));
        // Puts 8,000 of one fluid into the 16,000 tank, so the tank starts half full.
        tank.fill(new FluidStack(Fluids.f_76193_, 8_000), IFluidHandler.FluidAction.EXECUTE);
    }

    /**
     * One period's change burst, the way a machine's work tick produces it.
     */
    public void work(long tick) {
        // Wraps progress into [0, duration): with a duration of 200, tick 450 gives 50. A zero
        // duration would make the modulo throw.
        logic.progress = (int) (tick % logic.duration);
        // Set on every call and never cleared here, so after the first call only progress, energy
        // and the occasional export stack actually differ.
        working = true;
        energy -= 32;

        // On every 20th tick, export slot 0 gets a new stack with count (tick / 20) % 64 + 1: tick
        // 0 gives 1, tick 40 gives 3, and tick 1280 wraps back to 1.
        if (tick % 20 == 0) exportItems.setStackInSlot(0, new ItemStack(Items.f_42416_, (int) (tick / 20 % 64) + 1));
    }

    @Override
    public boolean isAsyncValid() {
        // Both this flag and the interface default must hold; clearing syncEnabled makes the
        // holder report false whatever the default says.
        return syncEnabled && ISyncPersistRPCBlockEntity.super.isAsyncValid();
    }

    /**
     * Counts and times every {@code setChanged()} call.
     */
    @Override
    public void m_6596_() {
        // The timing brackets only the super call, so the counter updates below are not included
        // in SET_CHANGED_NANOS.
        var start = System.nanoTime();
        super.m_6596_();
        SET_CHANGED_NANOS.addAndGet(System.nanoTime() - start);
        SET_CHANGED_CALLS.incrementAndGet();
        // Per-instance counter, incremented without synchronization, unlike the two atomics above.
        setChangedCalls++;
    }

    @Override
    public SPacketAutoSyncBlockEntity createSyncPacket(BitSet changed, byte[] data, CompoundTag extra) {
        // Builds the packet with the interface default, then gives that same object to the
        // listener before returning it.
        var packet = ISyncPersistRPCBlockEntity.super.createSyncPacket(changed, data, extra);
        // Reads the volatile field once into a local, so a concurrent reset to null between the
        // check and the call cannot cause a NullPointerException.
        var listener = packetListener;
        if (listener != null) listener.accept(packet);
        return packet;
    }

    /** All synced fields, for the client copy a chunk brings. */
    @Override
    public CompoundTag m_5995_() {
        // level is dereferenced here, so this only works while the entity is placed in a level.
        return serializeInitialData(level.m_9598_());
    }

    @Override
    public FieldManagedStorage getSyncStorage() {
        return syncStorage;
    }
}
