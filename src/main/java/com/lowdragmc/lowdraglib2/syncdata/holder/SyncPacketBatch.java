package com.lowdragmc.lowdraglib2.syncdata.holder;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.async.AsyncThreadData;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;
import com.lowdragmc.lowdraglib2.networking.LDLNetworking;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntities;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntity;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkDirection;

import org.jetbrains.annotations.ApiStatus;

/**
 * Collects the sync packets of the serverside managed holders per tracking chunk and sends them
 * to the players tracking that chunk, merging block entity updates into batched packets.
 */
public final class SyncPacketBatch implements AsyncThreadData.PeriodTask {
    /**
     * The size limit used when splitting the batched block entity packets.
     */
    private static final int MAX_PACKET_BYTES = 0x40000;
    /**
     * Packed positions of the chunks no player tracked at the last send, per level, shared
     * across all batches.
     */
    private static final Map<ServerLevel, LongSet> UNWATCHED = Collections.synchronizedMap(new WeakHashMap<>());

    @ApiStatus.Internal
    public record Update(ISyncMangedHolder holder, BitSet changed, byte[] data) {}

    /**
     * Packets of one tracking chunk split by how they must be sent.
     *
     * @param entries block entity payloads mergeable into one packet.
     * @param singles block entity packets kept apart, to be sent to receivers without the batched channel.
     * @param custom packets of the other holders.
     */
    @ApiStatus.Internal
    public record ChunkPackets(List<SPacketAutoSyncBlockEntities.Entry> entries,
                               List<ClientboundCustomPayloadPacket> singles,
                               List<ClientboundCustomPayloadPacket> custom) {}

    /**
     * A tracking receiver as seen by the batch builder.
     */
    @ApiStatus.Internal
    public interface Receiver {
        boolean hasChannel(CustomPacketPayload.Type<?> type);
        void send(Packet<?> packet);
    }

    /**
     * Linked maps keep levels and chunks in first-offer order, and each chunk's list keeps updates
     * in offer order.
     */
    private final Map<ServerLevel, Long2ObjectMap<List<Update>>> updates = new LinkedHashMap<>();
    /**
     * This is a per-batch cache of the set objects held in UNWATCHED, so marks made here are seen
     * by later batches.
     */
    private final Map<ServerLevel, LongSet> unwatched = new HashMap<>();

    /**
     * Registers a changed holder at the pending batch. Returns {@code false} when the holder has
     * no tracking chunk or no batch is reachable, in which case the packet has to be sent directly.
     */
    public static boolean offer(ISyncMangedHolder holder, BitSet changed, byte[] data) {
        var chunk = holder.getTrackingPos();
        if (chunk == null) {
            return false;
        }
        var batch = AsyncThreadData.periodTask(SyncPacketBatch.class, SyncPacketBatch::new);
        if (batch == null) {
            return false;
        }
        // Chunks are keyed by the same long that the unwatched sets store.
        batch.chunks(holder.getServerLevel()).computeIfAbsent(chunk.m_45588_(), k -> new ArrayList<>())
                .add(new Update(holder, changed, data));
        return true;
    }

    /**
     * Defers a change whose tracking chunk no player watched at the last send, registering the
     * chunk at the pending batch. Returns {@code false} when the holder has no tracking chunk, no
     * batch is reachable or the chunk is not marked as unwatched.
     */
    public static boolean deferUnwatched(ISyncMangedHolder holder) {
        var chunk = holder.getTrackingPos();
        if (chunk == null) {
            return false;
        }
        var batch = AsyncThreadData.periodTask(SyncPacketBatch.class, SyncPacketBatch::new);
        if (batch == null) {
            return false;
        }
        var level = holder.getServerLevel();
        // This succeeds only for chunks marked as unwatched at a previous send.
        if (!batch.unwatched(level).contains(chunk.m_45588_())) {
            return false;
        }
        // Only an empty list is registered, so the next run re-checks the chunk's tracking.
        // Nothing is built from this call.
        batch.chunks(level).computeIfAbsent(chunk.m_45588_(), k -> new ArrayList<>());
        return true;
    }

    private Long2ObjectMap<List<Update>> chunks(ServerLevel level) {
        return updates.computeIfAbsent(level, k -> new Long2ObjectLinkedOpenHashMap<>());
    }

    private LongSet unwatched(ServerLevel level) {
        // The set is wrapped with LongSets.synchronize because UNWATCHED shares it across batches.
        return unwatched.computeIfAbsent(level, k -> UNWATCHED.computeIfAbsent(k, t -> LongSets.synchronize(new LongOpenHashSet())));
    }

    @Override
    public void run(MinecraftServer server) {
        updates.forEach((level, chunks) -> {
            var unwatched = unwatched(level);
            var iterator = chunks.long2ObjectEntrySet().iterator();
            while (iterator.hasNext()) {
                var chunk = iterator.next();
                List<Receiver> receivers = new ArrayList<>();
                for (var player : level.m_7726_().f_8325_.m_183262_(new ChunkPos(chunk.getLongKey()), false)) {
                    // Fake players are excluded, so a chunk tracked only by them counts as
                    // unwatched.
                    if (!(player instanceof FakePlayer)) {
                        receivers.add(new PlayerReceiver(player));
                    }
                }
                // The chunk's pending updates are dropped here; only the chunk is remembered.
                if (receivers.isEmpty()) {
                    // Nobody tracks this chunk: remember it so later changes can be deferred.
                    unwatched.add(chunk.getLongKey());
                    continue;
                }
                // Clearing the mark stops later changes in this chunk from being deferred.
                unwatched.remove(chunk.getLongKey());
                send(receivers, build(level, chunk.getValue()));
            }
        });
    }

    private record PlayerReceiver(ServerPlayer player) implements Receiver {
        @Override
        public boolean hasChannel(CustomPacketPayload.Type<?> type) {
            // This always reports the channel, so players get batched packets and never the
            // singles.
            return true;
        }

        @Override
        public void send(Packet<?> packet) {
            player.f_8906_.m_9829_(packet);
        }
    }

    /**
     * Builds the packets of one batch without sending them. A holder that fails is logged
     * and omitted, the rest is still built.
     */
    @ApiStatus.Internal
    public static ChunkPackets build(ServerLevel level, List<Update> updates) {
        var packets = new ChunkPackets(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (var update : updates) {
            if (update.holder instanceof BlockEntity blockEntity && blockEntity.m_58901_()) {
                continue;
            }
            try {
                // Custom data is written into a fresh tag on each build.
                var extra = new CompoundTag();
                update.holder.writeCustomSyncData(level.m_9598_(), extra);
                var payload = update.holder.createSyncPacket(update.changed, update.data, extra);
                // This is an exact class match, so subclass payloads go to custom and are never
                // merged. Both an entry and a single are built so that send can choose per
                // receiver.
                if (payload.getClass() == SPacketAutoSyncBlockEntity.class) {
                    packets.entries().add(SPacketAutoSyncBlockEntities.Entry.of((SPacketAutoSyncBlockEntity) payload));
                    packets.singles().add((ClientboundCustomPayloadPacket) LDLNetworking.CHANNEL.toVanillaPacket(payload, NetworkDirection.PLAY_TO_CLIENT));
                } else {
                    packets.custom().add((ClientboundCustomPayloadPacket) LDLNetworking.CHANNEL.toVanillaPacket(payload, NetworkDirection.PLAY_TO_CLIENT));
                }
            } catch (Throwable e) {
                // Only this holder is omitted; the rest of the list is still built.
                LDLib2.LOGGER.error("Failed to build the sync packet of {}", update.holder, e);
            }
        }
        return packets;
    }

    /**
     * Sends the packets of one batch to its receivers. Receivers with the batched channel get the
     * block entity payloads merged into batched packets (split by {@link #MAX_PACKET_BYTES}), the
     * others get the pre-built individual packets.
     */
    @ApiStatus.Internal
    public static void send(List<? extends Receiver> receivers, ChunkPackets packets) {
        // Built on first use and shared by all receivers with the batched channel.
        List<ClientboundCustomPayloadPacket> batched = null;
        for (var receiver : receivers) {
            try {
                // With no entries, batching is skipped; receivers without the channel get the
                // prebuilt singles instead.
                if (!packets.entries().isEmpty() && receiver.hasChannel(SPacketAutoSyncBlockEntities.TYPE)) {
                    if (batched == null) {
                        // Packed once, and the same packet objects are reused for every receiver.
                        batched = SPacketAutoSyncBlockEntities.pack(packets.entries(), MAX_PACKET_BYTES).stream()
                                .map(packet -> (ClientboundCustomPayloadPacket) LDLNetworking.CHANNEL.toVanillaPacket(packet, NetworkDirection.PLAY_TO_CLIENT))
                                .toList();
                    }
                    batched.forEach(receiver::send);
                } else {
                    sendSupported(receiver, packets.singles());
                }
                // Custom packets go only to receivers holding their channel.
                sendSupported(receiver, packets.custom());
            } catch (Throwable e) {
                // Packets sent before the throw stay sent, and the remaining receivers are still
                // served.
                LDLib2.LOGGER.error("Failed to send sync packets to {}", receiver, e);
            }
        }
    }

    /**
     * Sends, in list order, the packets whose channel the receiver holds.
     */
    private static void sendSupported(Receiver receiver, List<ClientboundCustomPayloadPacket> packets) {
        for (var packet : packets) {
            if (receiver.hasChannel(new CustomPacketPayload.Type<>(packet.m_132042_()))) {
                receiver.send(packet);
            }
        }
    }
}
