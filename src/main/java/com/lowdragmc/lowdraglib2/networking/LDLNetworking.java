package com.lowdragmc.lowdraglib2.networking;

import com.lowdragmc.lowdraglib2.compat.network.IPayloadContext;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkDirection;
import net.nikdo53.neobackports.io.StreamCodec;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's payload channel. Each payload travels as a custom payload packet whose identifier is
 * its type's id, encoded with the stream codec registered for that type.
 */
public class LDLNetworking {
    public static final Channel CHANNEL = new Channel();

    /**
     * Sends the payload to the players tracking the chunk, or to every player of the level when
     * the chunk is null. Fake players are left out, and nothing is encoded without a receiver.
     */
    public static void sendToTracking(ServerLevel level, @Nullable ChunkPos chunk, CustomPacketPayload payload) {
        List<ServerPlayer> players = chunk == null ? level.m_6907_() : level.m_7726_().f_8325_.m_183262_(chunk, false);
        Packet<?> packet = null;
        for (var player : players) {
            if (!(player instanceof FakePlayer)) {
                if (packet == null) {
                    packet = CHANNEL.toVanillaPacket(payload, NetworkDirection.PLAY_TO_CLIENT);
                }
                player.f_8906_.m_9829_(packet);
            }
        }
    }

    private record Registration<T extends CustomPacketPayload>(StreamCodec<T> codec, BiConsumer<T, IPayloadContext> handler) {}

    public static final class Channel {
        private final Map<ResourceLocation, Registration<?>> payloads = new ConcurrentHashMap<>();

        public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<T> codec,
                                                             BiConsumer<T, IPayloadContext> handler) {
            payloads.put(type.id(), new Registration<>(codec, handler));
        }

        @SuppressWarnings("unchecked")
        private <T extends CustomPacketPayload> Registration<T> registration(ResourceLocation id) {
            var registration = payloads.get(id);
            if (registration == null) {
                throw new IllegalArgumentException("Unregistered payload " + id);
            }
            return (Registration<T>) registration;
        }

        /**
         * Only clientbound payloads exist, so every direction gives a clientbound packet.
         */
        public Packet<?> toVanillaPacket(CustomPacketPayload payload, NetworkDirection direction) {
            var buf = new FriendlyByteBuf(Unpooled.buffer());
            registration(payload.type().id()).codec().encode(buf, payload);
            return new ClientboundCustomPayloadPacket(payload.type().id(), buf);
        }

        /**
         * Decodes the payload a packet carries, leaving the packet's data unread, so the same
         * packet can be decoded again.
         */
        public CustomPacketPayload decode(ClientboundCustomPayloadPacket packet) {
            return registration(packet.m_132042_()).codec().decode(new FriendlyByteBuf(packet.m_132045_().duplicate()));
        }

        /**
         * Decodes the packet's payload and runs its handler on the receiving side.
         */
        public void handle(ClientboundCustomPayloadPacket packet, IPayloadContext context) {
            registration(packet.m_132042_()).handler().accept(decode(packet), context);
        }
    }
}
