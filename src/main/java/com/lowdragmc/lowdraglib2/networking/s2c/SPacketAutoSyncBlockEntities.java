package com.lowdragmc.lowdraglib2.networking.s2c;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.compat.network.IPayloadContext;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;
import com.lowdragmc.lowdraglib2.syncdata.holder.blockentity.ISyncBlockEntity;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.nikdo53.neobackports.io.StreamCodec;
import net.nikdo53.neobackports.io.utils.ByteBufCodecs;

/**
 * The batched counterpart of {@link SPacketAutoSyncBlockEntity}. The sync data of several block
 * entities travels within a single custom payload packet instead of one packet per block entity.
 *
 * @param entries the per-block-entity sync data blobs.
 */
public record SPacketAutoSyncBlockEntities(List<Entry> entries) implements CustomPacketPayload {
    /**
     * The id of the channel.
     */
    public static final ResourceLocation ID = LDLib2.id("auto_sync_block_entities");
    /**
     * The type of the packet.
     */
    public static final CustomPacketPayload.Type<SPacketAutoSyncBlockEntities> TYPE = new CustomPacketPayload.Type<>(ID);
    /**
     * The codec of the packet.
     */
    public static final StreamCodec<SPacketAutoSyncBlockEntities> CODEC = Entry.CODEC.apply(
            ByteBufCodecs.list()
    ).map(
            SPacketAutoSyncBlockEntities::new,
            SPacketAutoSyncBlockEntities::entries
    );

    /**
     * One block entity's sync data blob — the same payload a single
     * {@link SPacketAutoSyncBlockEntity} carries.
     */
    public record Entry(BlockPos pos, BlockEntityType<?> type, BitSet changed, byte[] data,
                        CompoundTag extra) {
        /**
         * The block entity type is written through a registry codec rather than by name, so both
         * sides must share the same registry contents.
         */
        private static final StreamCodec<BlockEntityType<?>> TYPE_CODEC = ByteBufCodecs.registry(Registries.f_256922_);
        public static final StreamCodec<Entry> CODEC = StreamCodec.of(
                (buf, entry) -> entry.write(buf),
                Entry::read
        );

        /**
         * Builds the batchable entry out of an individual sync packet.
         */
        public static Entry of(SPacketAutoSyncBlockEntity packet) {
            return new Entry(packet.getPos(), packet.getBlockEntityType(),
                    packet.getChanged(), packet.getData(), packet.getExtra());
        }

        /**
         * Field order here must match read exactly: pos, type, changed bytes, data, a presence
         * flag, then the tag only when the flag is true.
         */
        private void write(FriendlyByteBuf buf) {
            buf.m_130064_(pos);
            TYPE_CODEC.encode(buf, type);
            buf.m_130087_(changed.toByteArray());
            buf.m_130087_(data);
            buf.writeBoolean(!extra.m_128456_());
            if (!extra.m_128456_()) {
                buf.m_130079_(extra);
            }
        }

        private static Entry read(FriendlyByteBuf buf) {
            var pos = buf.m_130135_();
            var type = TYPE_CODEC.decode(buf);
            // BitSet.toByteArray drops trailing zero bytes and valueOf restores the same set bits,
            // though the decoded set's size() may be smaller.
            var changed = BitSet.valueOf(buf.m_130052_());
            var data = buf.m_130052_();
            // A false flag yields a new CompoundTag instead of null, so a decoded entry's extra is
            // never null.
            var extra = buf.readBoolean() ? buf.m_130260_() : null;
            return new Entry(pos, type, changed, data, extra == null ? new CompoundTag() : extra);
        }

        public int sizeBound() {
            // An upper estimate, not the exact encoded size. The 32 bytes cover pos, type, length
            // prefixes and the flag. changed.size() counts allocated bits: a set with only bit 70
            // gives 128 / 8 = 16 bytes, while toByteArray writes 9.
            return 32 + changed.size() / 8 + data.length + (extra.m_128456_() ? 0 : encodedSize(extra));
        }

        /**
         * Serializes the tag into a throwaway buffer just to measure it; finally releases the
         * buffer even if encoding throws.
         */
        private static int encodedSize(CompoundTag tag) {
            var buf = Unpooled.buffer();
            try {
                new FriendlyByteBuf(buf).m_130079_(tag);
                return buf.readableBytes();
            } finally {
                buf.release();
            }
        }
    }

    /**
     * Splits a list of entries into packets whose estimated encoded size stays within
     * {@code maxBytes}. A single oversized entry still gets its own packet.
     */
    public static List<SPacketAutoSyncBlockEntities> pack(List<Entry> entries, int maxBytes) {
        // Greedy and order-preserving. With maxBytes 100 and sizes 60, 50, 30 the result is [60]
        // and [50, 30]. Empty input yields an empty list.
        var packets = new ArrayList<SPacketAutoSyncBlockEntities>();
        var current = new ArrayList<Entry>();
        var size = 0;
        for (var entry : entries) {
            var entrySize = entry.sizeBound();
            // The isEmpty check lets an entry larger than maxBytes start a packet of its own
            // instead of looping or being dropped.
            if (!current.isEmpty() && size + entrySize > maxBytes) {
                packets.add(new SPacketAutoSyncBlockEntities(current));
                // A new list rather than clear(), because the packet just added keeps a reference
                // to the old one.
                current = new ArrayList<>();
                size = 0;
            }
            current.add(entry);
            size += entrySize;
        }
        if (!current.isEmpty()) {
            packets.add(new SPacketAutoSyncBlockEntities(current));
        }
        return packets;
    }

    /**
     * The payload-handle function of the packet. Applies every entry through
     * {@link ISyncBlockEntity#handleSyncPacket}, skipping missing block entities and type
     * mismatches.
     */
    public static void execute(SPacketAutoSyncBlockEntities packet, IPayloadContext context) {
        var level = context.player().m_9236_();
        for (var entry : packet.entries) {
            // Positions without an ISyncBlockEntity are skipped silently.
            if (level.m_7702_(entry.pos) instanceof ISyncBlockEntity blockEntity) {
                // Types are compared by identity; a mismatch is logged and that entry is skipped.
                if (blockEntity.getSelf().m_58903_() != entry.type) {
                    LDLib2.LOGGER.warn("Block entity type mismatch in managed payload packet!");
                    continue;
                }
                // A failing entry is logged, and the remaining entries are still applied.
                try {
                    blockEntity.handleSyncPacket(level.m_9598_(), entry.changed, entry.data, entry.extra);
                } catch (Throwable e) {
                    LDLib2.LOGGER.error("Failed to apply the synced fields of the block entity at {}", entry.pos, e);
                }
            }
        }
    }

    /**
     * We override this method to provide the type of the packet.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
