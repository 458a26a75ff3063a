/*
 * Round-trips a string payload through LDLNetworking.CHANNEL: register a type with its codec and
 * handler, wrap a payload into a clientbound vanilla packet, then hand that packet back to the
 * channel. The channel only encodes payloads whose type was registered first.
 */
package com.lowdragmc.lowdraglib2.networking;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraftforge.network.NetworkDirection;
import net.nikdo53.neobackports.io.StreamCodec;
import net.nikdo53.neobackports.io.utils.ByteBufCodecs;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LDLNetworkingTest {

    record Note(String text) implements CustomPacketPayload {
        static final Type<Note> TYPE = new Type<>(LDLib2.id("note_test"));
        /**
         * The codec carries only the text, written as a UTF-8 string, so equal text gives an equal
         * record after decoding.
         */
        static final StreamCodec<Note> CODEC = ByteBufCodecs.STRING_UTF8.map(Note::new, Note::text);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    record Unregistered() implements CustomPacketPayload {
        @Override
        public Type<? extends CustomPacketPayload> type() {
            // Each call makes a fresh Type whose identifier nothing registers, so encoding this
            // payload must fail.
            return new Type<>(LDLib2.id("unregistered_test"));
        }
    }

    /**
     * The receiving side turns the packet back into its payload and runs the handler registered
     * for the packet's identifier; a payload of no registered type is refused.
     */
    @Test
    void clientRunsTheHandlerOfThePacketsPayload() {
        var handled = new ArrayList<Note>();
        LDLNetworking.CHANNEL.register(Note.TYPE, Note.CODEC, (note, context) -> handled.add(note));
        var packet = (ClientboundCustomPayloadPacket) LDLNetworking.CHANNEL.toVanillaPacket(new Note("hello"), NetworkDirection.PLAY_TO_CLIENT);
        assertEquals(Note.TYPE.id(), packet.m_132042_());
        // The handler never reads its context, so handling with a null context still reaches it.
        LDLNetworking.CHANNEL.handle(packet, null);
        // Record equality shows the decoded payload kept its text "hello".
        assertEquals(List.of(new Note("hello")), handled);
        assertThrows(IllegalArgumentException.class,
                () -> LDLNetworking.CHANNEL.toVanillaPacket(new Unregistered(), NetworkDirection.PLAY_TO_CLIENT));
    }
}
