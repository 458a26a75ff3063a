package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.CommonProxy;
import com.lowdragmc.lowdraglib2.syncdata.annotation.DescSynced;
import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.syncdata.holder.blockentity.ISyncPersistRPCBlockEntity;
import com.lowdragmc.lowdraglib2.syncdata.storage.FieldManagedStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A block entity with a few synced and persisted fields of different kinds, for the sync tests.
 */
public class SyncTestBlockEntity extends BlockEntity implements ISyncPersistRPCBlockEntity {
    private final FieldManagedStorage syncStorage = new FieldManagedStorage(this);

    @Persisted
    @DescSynced
    public int counter;
    @Persisted
    @DescSynced
    public String label = "";
    @Persisted
    @DescSynced
    public ItemStack stack = ItemStack.f_41583_;
    @Persisted
    @DescSynced
    public final List<BlockPos> positions = new ArrayList<>();
    @Persisted
    @DescSynced
    public final Map<String, Integer> scores = new HashMap<>();

    public SyncTestBlockEntity(BlockPos pos, BlockState state) {
        super(CommonProxy.SYNC_TEST_BE_TYPE.get(), pos, state);
    }

    /**
     * The synced state but the label, alike on server and client once synced.
     */
    public String describeSynced() {
        return "counter=" + counter + " stack=" + stack + " positions="
                + positions.stream().map(BlockPos::m_123344_).toList() + " scores=" + new TreeMap<>(scores);
    }

    /** All synced fields, for the client copy a chunk brings. */
    @Override
    public CompoundTag m_5995_() {
        return serializeInitialData(level.m_9598_());
    }

    @Override
    public FieldManagedStorage getSyncStorage() {
        return syncStorage;
    }
}
