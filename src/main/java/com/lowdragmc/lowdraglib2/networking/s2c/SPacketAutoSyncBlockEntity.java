/*
 * Carries one block entity's sync update by borrowing the batched entry's wire format and its
 * apply logic. A single update and a batch entry are therefore decoded and acted on the same way.
 */
package com.lowdragmc.lowdraglib2.networking.s2c;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.compat.network.IPayloadContext;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;

import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.nikdo53.neobackports.io.StreamCodec;

/**
 * The sync data of one block entity: the changed fields, their data and the custom sync data.
 * It travels as one {@link SPacketAutoSyncBlockEntities.Entry} does.
 */
public class SPacketAutoSyncBlockEntity implements CustomPacketPayload {
    public static final ResourceLocation ID = LDLib2.id("auto_sync_block_entity");
    public static final CustomPacketPayload.Type<SPacketAutoSyncBlockEntity> TYPE = new CustomPacketPayload.Type<>(ID);
    /**
     * Decoding reads an Entry and copies its five parts into a packet. Encoding turns the packet
     * into an Entry with Entry.of and writes that, so the bytes are exactly those of a batch
     * entry.
     */
    public static final StreamCodec<SPacketAutoSyncBlockEntity> CODEC = SPacketAutoSyncBlockEntities.Entry.CODEC.map(
            entry -> new SPacketAutoSyncBlockEntity(entry.pos(), entry.type(), entry.changed(), entry.data(), entry.extra()),
            SPacketAutoSyncBlockEntities.Entry::of);

    private final BlockPos pos;
    private final BlockEntityType<?> blockEntityType;
    private final BitSet changed;
    private final byte[] data;
    private final CompoundTag extra;

    /**
     * Keeps the references it is given. The BitSet, the byte array and the tag are shared with the
     * caller, and the getters hand back those same objects.
     */
    public SPacketAutoSyncBlockEntity(BlockPos pos, BlockEntityType<?> blockEntityType, BitSet changed, byte[] data, CompoundTag extra) {
        this.pos = pos;
        this.blockEntityType = blockEntityType;
        this.changed = changed;
        this.data = data;
        this.extra = extra;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockEntityType<?> getBlockEntityType() {
        return blockEntityType;
    }

    public BitSet getChanged() {
        return changed;
    }

    public byte[] getData() {
        return data;
    }

    public CompoundTag getExtra() {
        return extra;
    }

    /**
     * Applies the update the way a batched entry is applied.
     */
    public static void execute(SPacketAutoSyncBlockEntity packet, IPayloadContext context) {
        // Wraps the packet in a one-entry batch, so the batch's handler does all the work and
        // single and batched updates follow one path.
        SPacketAutoSyncBlockEntities.execute(new SPacketAutoSyncBlockEntities(List.of(SPacketAutoSyncBlockEntities.Entry.of(packet))), context);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
