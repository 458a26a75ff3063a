/*
 * Game tests that drive the batched block-entity sync path end to end without a network
 * connection: entries go through the packet codec, the packer, the client-side executor, and the
 * server-side batch builder and sender. Each test builds its own entries or holders, runs them
 * through one stage, and asserts on the output with check, which reports a failure to the helper
 * only when its condition is false. FakeReceiver stands in for a player by recording decoded
 * payloads, and contextOf stands in for a packet context that only answers player().
 * counterUpdate, syncIndex and bits build entries whose changed-field mask and data match what a
 * real SyncTestBlockEntity writes. The tests share no state, so they can run in any order.
 */
package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.CommonProxy;
import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.compat.network.IPayloadContext;
import com.lowdragmc.lowdraglib2.compat.network.custom.CustomPacketPayload;
import com.lowdragmc.lowdraglib2.networking.LDLNetworking;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntities;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntity;
import com.lowdragmc.lowdraglib2.syncdata.holder.SyncPacketBatch;
import com.lowdragmc.lowdraglib2.utils.ByteBufUtil;
import com.lowdragmc.lowdraglib2.utils.TagBuilder;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.nikdo53.neobackports.io.StreamCodec;

/**
 * Game tests for the batched block entity sync packet {@link SPacketAutoSyncBlockEntities}:
 * its wire round trip, how entries are packed into packets, how the client applies each
 * entry, and how the server builds batches and sends each {@link SyncPacketBatch.Receiver}
 * what its channels support.
 */
@GameTestHolder("ldlib2")
public class SyncPacketBatchTest {

    /**
     * Test double for a player connection. hasChannel answers from the fixed channel set. send
     * decodes the outgoing packet back into its payload through LDLNetworking.CHANNEL, so
     * assertions can inspect payload classes and types rather than raw packets. send casts every
     * packet to ClientboundCustomPayloadPacket, so any other packet class fails with
     * ClassCastException.
     */
    private record FakeReceiver(Set<CustomPacketPayload.Type<?>> channels, boolean broken,
                                List<CustomPacketPayload> received) implements SyncPacketBatch.Receiver {

        /**
         * Convenience form taking channels as varargs; passing none gives a receiver with no
         * channels. Set.of rejects a duplicate channel with IllegalArgumentException, and the
         * received list starts empty and stays mutable.
         */
        FakeReceiver(boolean broken, CustomPacketPayload.Type<?>... channels) {
            this(Set.of(channels), broken, new ArrayList<>());
        }

        @Override
        public boolean hasChannel(CustomPacketPayload.Type<?> channel) {
            // The broken check comes before the lookup, so a broken receiver throws for every
            // channel it is asked about, whatever set it holds.
            if (broken) {
                throw new IllegalStateException("expected by the test");
            }
            return channels.contains(channel);
        }

        @Override
        public void send(Packet<?> packet) {
            received.add(LDLNetworking.CHANNEL.decode((ClientboundCustomPayloadPacket) packet));
        }
    }

    /// Every field of every entry — position, type, the changed-field set, the data and
    /// the extra tag — must survive the wire.
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void batchedPacketRoundTrips(GameTestHelper helper) {
        var level = helper.m_177100_();
        // The fixed seed 42 makes these 10,000 bytes identical on every run, so a failure
        // reproduces.
        var bigData = new byte[10_000];
        new Random(42).nextBytes(bigData);

        // The four entries cover separate edge cases: a mask with a gap (bits 0 and 3), an empty
        // mask with empty data and a nested extra tag, bit 70 (beyond the first 64-bit word of a
        // BitSet) with the large random payload, and a non-ASCII key holding a 4,000-character
        // non-ASCII string.
        var entries = List.of(
                new SPacketAutoSyncBlockEntities.Entry(
                        new BlockPos(1, 2, 3), CommonProxy.SYNC_TEST_BE_TYPE.get(),
                        bits(0, 3), new byte[]{1, 2, 3},
                        new CompoundTag()),
                new SPacketAutoSyncBlockEntities.Entry(
                        new BlockPos(-4, 5, -6), CommonProxy.SYNC_BENCH_BE_TYPE.get(),
                        new BitSet(), new byte[0],
                        TagBuilder.compound().add("a", 1).add("b", "text")
                                .add("c", TagBuilder.compound().add("d", 2.5).build()).build()),
                new SPacketAutoSyncBlockEntities.Entry(
                        new BlockPos(7, -64, 9), BlockEntityType.f_58917_,
                        bits(70), bigData,
                        new CompoundTag()),
                new SPacketAutoSyncBlockEntities.Entry(
                        BlockPos.f_121853_, BlockEntityType.f_58918_,
                        bits(1), new byte[]{4},
                        TagBuilder.compound().add("名字", "字".repeat(4_000)).build()));

        // buffer leaves the reader index at 0, so decode reads back exactly what encode wrote into
        // the same buffer.
        var encodedPacket = buffer(level, SPacketAutoSyncBlockEntities.CODEC, new SPacketAutoSyncBlockEntities(entries));
        var roundTripped = SPacketAutoSyncBlockEntities.CODEC.decode(encodedPacket);

        check(helper, roundTripped.entries().size() == entries.size(),
                "decoded " + roundTripped.entries().size() + " entries");
        for (var i = 0; i < entries.size(); i++) {
            var sent = entries.get(i);
            var got = roundTripped.entries().get(i);
            // The type is compared with ==, so decoding must yield the very same type instance,
            // not an equal copy; arrays are compared by content with Arrays.equals.
            check(helper,
                    sent.pos().equals(got.pos()) &&
                    sent.type() == got.type() &&
                    sent.changed().equals(got.changed()) &&
                    Arrays.equals(sent.data(), got.data()) &&
                    sent.extra().equals(got.extra()),
                    "entry " + i + " changed on the way: " + got);

            // An entry must encode within its own size bound, which packing budgets against.
            var encoded = buffer(level, SPacketAutoSyncBlockEntities.Entry.CODEC, sent).readableBytes();
            // Encoding the entry on its own measures its real wire size, which must not exceed the
            // sizeBound that pack relies on.
            check(helper, encoded <= sent.sizeBound(),
                    "entry " + i + " encodes to " + encoded + " bytes, bound " + sent.sizeBound());
        }
        helper.m_177412_();
    }

    /// Packing must keep the entries in order, respect the size limit, and lose nothing.
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void packingKeepsOrderAndSize(GameTestHelper helper) {
        var level = helper.m_177100_();
        // With data sizes 100, 100, 300, 50, 1,000, 10, 0, 0 and a 400-byte limit, entry 4 exceeds
        // the limit on its data alone and must go out alone, while the small entries leave room
        // for grouping.
        var maxBytes = 400;
        var entries = new ArrayList<SPacketAutoSyncBlockEntities.Entry>();
        for (var size : new int[]{100, 100, 300, 50, 1_000, 10, 0, 0}) {
            // Each entry gets x equal to its list index, so every entry has a distinct position
            // and the order check below can tell them apart.
            entries.add(new SPacketAutoSyncBlockEntities.Entry(
                    new BlockPos(entries.size(), 0, 0), CommonProxy.SYNC_TEST_BE_TYPE.get(), bits(1), new byte[size], new CompoundTag()));
        }

        var packets = SPacketAutoSyncBlockEntities.pack(entries, maxBytes);
        // Flattening the packets in order and comparing with the input checks three things in one
        // step: nothing lost, nothing duplicated, nothing reordered.
        var flattened = packets.stream().flatMap(packet -> packet.entries().stream()).toList();
        check(helper, flattened.equals(entries), "packing reordered or lost entries");

        for (var packet : packets) {
            var bound = packet.entries().stream().mapToInt(SPacketAutoSyncBlockEntities.Entry::sizeBound).sum();
            // A lone entry may exceed the limit: a single block entity's update has to go somewhere.
            check(helper, bound <= maxBytes || packet.entries().size() == 1,
                    "a packet of " + packet.entries().size() + " entries holds " + bound + " bytes");

            // The encoded packet must stay within the summed entry bounds plus the entry count.
            var encoded = buffer(level, SPacketAutoSyncBlockEntities.CODEC, packet).readableBytes();
            check(helper, encoded <= bound + 5,   // the entry count is a varint, at most five bytes
                    "a packet encodes to " + encoded + " bytes, over its bound " + bound);
        }

        // The oversized entry gets a packet of its own.
        check(helper,
                packets.stream().anyMatch(packet -> packet.entries().equals(List.of(entries.get(4)))),
                "the oversized entry shares a packet");
        // Fewer packets than entries proves that at least two entries shared a packet, so pack
        // does not degrade to one entry per packet.
        check(helper, packets.size() < entries.size(), "nothing was packed together");

        // An empty input must produce an empty list, not a single packet with no entries.
        check(helper, SPacketAutoSyncBlockEntities.pack(List.of(), maxBytes).isEmpty(),
                "no entries made a packet");
        helper.m_177412_();
    }

    /// Each entry is applied to the block entity at its position; an entry with a
    /// mismatched type, a missing block entity or corrupt data is skipped without
    /// stopping the entries after it.
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void clientAppliesEachEntryToItsBlockEntity(GameTestHelper helper) {
        var level = helper.m_177100_();
        var first = new BlockPos(1, 2, 1);
        var second = new BlockPos(3, 2, 1);
        var broken = new BlockPos(5, 2, 1);
        // Blocks are placed at only three positions; (7, 2, 1), used below, has none, which covers
        // the missing-block-entity case.
        for (var pos : List.of(first, second, broken)) {
            helper.m_177245_(pos, SyncTestBlock.BLOCK);
        }
        // Marks the label field changed but supplies a single 0xFF byte as its data, the corrupt
        // case. It comes before the update for the second position, so if it stopped processing,
        // the second counter would be left unset.
        var corrupt = new SPacketAutoSyncBlockEntities.Entry(
                helper.m_177449_(broken), CommonProxy.SYNC_TEST_BE_TYPE.get(),
                bits(syncIndex("label")), new byte[]{(byte) 0xFF}, new CompoundTag());
        // The second update for the first position carries the wrong type and must be ignored.
        var packet = new SPacketAutoSyncBlockEntities(List.of(
                counterUpdate(level, helper.m_177449_(first), 5),
                withType(counterUpdate(level, helper.m_177449_(first), 9), BlockEntityType.f_58917_),
                counterUpdate(level, helper.m_177449_(new BlockPos(7, 2, 1)), 11),
                corrupt,
                counterUpdate(level, helper.m_177449_(second), 7)));

        // execute is called directly with the proxy context, so the entries are applied in list
        // order with no network involved.
        SPacketAutoSyncBlockEntities.execute(packet, contextOf(level));

        var firstBe = (SyncTestBlockEntity) helper.m_177347_(first);
        var secondBe = (SyncTestBlockEntity) helper.m_177347_(second);
        // The mismatched-type update carries 9 and comes after the 5, so a counter of 9 would mean
        // the type check was skipped.
        check(helper, firstBe.counter == 5, "the first block entity has counter " + firstBe.counter
                + ", expected 5 and not the mismatched type's 9");
        // Counter 7 comes from the last entry, so it proves that processing went on past both the
        // missing block entity and the corrupt entry.
        check(helper, secondBe.counter == 7, "a corrupt entry stopped the ones after it, counter " + secondBe.counter);
        helper.m_177412_();
    }

    /// Block entity updates are batched together with their custom sync data; removed block
    /// entities and holders that throw are skipped, and holders with their own payload are
    /// passed through.
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void serverBatchesDefaultPacketsAndSkipsBrokenUpdates(GameTestHelper helper) {
        var level = helper.m_177100_();
        var state = SyncTestBlock.BLOCK.m_49966_();
        // Overriding writeCustomSyncData adds a recognizable "note" value, which lets the test
        // confirm that custom sync data ends up in the entry's extra tag.
        var first = new SyncTestBlockEntity(new BlockPos(1, 2, 3), state) {
            @Override
            public void writeCustomSyncData(HolderLookup.Provider registries, CompoundTag tag) {
                tag.m_128359_("note", "first");
            }
        };
        var removed = new SyncTestBlockEntity(new BlockPos(4, 5, 6), state);
        removed.m_7651_();
        // This holder throws while its custom sync data is written, so build must catch the
        // failure per holder and keep going.
        var throwing = new ManagedCodecTest.SyncedHolder(level) {
            @Override
            public void writeCustomSyncData(HolderLookup.Provider registries, CompoundTag tag) {
                throw new IllegalStateException("broken holder");
            }
        };
        // A holder expected to send its own payload, identified by the managed_codec_test id
        // checked below, instead of joining the batch.
        var custom = new ManagedCodecTest.SyncedHolder(level);
        var second = new SyncTestBlockEntity(new BlockPos(7, 8, 9), state);

        // Every update carries the same mask (bit 0) and one data byte, in the order first,
        // removed, throwing, custom, second, so only build's per-holder handling decides the
        // outcome.
        var updates = List.of(first, removed, throwing, custom, second).stream()
                .map(holder -> new SyncPacketBatch.Update(holder, bits(0), new byte[]{1}))
                .toList();
        var packets = SyncPacketBatch.build(level, updates);

        var positions = packets.entries().stream().map(SPacketAutoSyncBlockEntities.Entry::pos).toList();
        // Exactly first then second: removed and throwing are dropped, custom is kept out, and
        // input order is preserved.
        check(helper, positions.equals(List.of(first.m_58899_(), second.m_58899_())),
                "batched " + positions);
        check(helper, packets.entries().get(0).extra().m_128461_("note").equals("first"),
                "custom sync data lost: " + packets.entries().get(0).extra());

        // Two singles, one for each batched entry, so a player without the batch channel can still
        // get every update.
        check(helper, packets.singles().size() == 2,
                packets.singles().size() + " single packets for the players who can't take a batch");

        // A holder that keeps its own packet stays out of the batch.
        check(helper, packets.custom().size() == 1
                        && ((ClientboundCustomPayloadPacket) packets.custom().get(0)).m_132042_()
                        .equals(LDLib2.id("managed_codec_test")),
                "the holder's own payload was not passed through: " + packets.custom());
        helper.m_177412_();
    }

    /// Each receiver gets the batch, single packets or nothing, depending on the channels it
    /// has; a receiver whose channel check throws gets nothing and does not stop the others.
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void serverSendsWhatEachPlayerSupports(GameTestHelper helper) {
        var level = helper.m_177100_();
        var state = SyncTestBlock.BLOCK.m_49966_();
        // The test relies on a Type built from the holder's payload id being equal to that
        // payload's type, both for hasChannel lookups and for the equals check below.
        var customType = new CustomPacketPayload.Type<CustomPacketPayload>(LDLib2.id("managed_codec_test"));

        // Two block entities and one custom holder give a batch of two entries plus one custom
        // packet.
        var updates = List.of(
                new SyncTestBlockEntity(new BlockPos(1, 2, 3), state),
                new ManagedCodecTest.SyncedHolder(level),
                new SyncTestBlockEntity(new BlockPos(4, 5, 6), state)).stream()
                .map(holder -> new SyncPacketBatch.Update(holder, bits(0), new byte[]{1}))
                .toList();
        var packets = SyncPacketBatch.build(level, updates);

        // The broken receiver is listed first, so a throw from it that stopped the send loop would
        // leave all three later receivers empty.
        var broken = new FakeReceiver(true);
        var batching = new FakeReceiver(false, SPacketAutoSyncBlockEntities.TYPE,
                SPacketAutoSyncBlockEntity.TYPE, customType);
        var singleOnly = new FakeReceiver(false, SPacketAutoSyncBlockEntity.TYPE, customType);
        var none = new FakeReceiver(false);

        SyncPacketBatch.send(List.of(broken, batching, singleOnly, none), packets);

        // A batching receiver expects exactly two payloads: the batch holding both entries first,
        // and the custom payload last.
        check(helper, batching.received().size() == 2
                        && batching.received().get(0) instanceof SPacketAutoSyncBlockEntities batch
                        && batch.entries().size() == 2
                        && batching.received().get(batching.received().size() - 1).type().equals(customType),
                "a player taking batches got " + batching.received());
        // Without the batch channel, three payloads are expected: two single-entry packets plus
        // the custom payload.
        check(helper, singleOnly.received().size() == 3
                        && singleOnly.received().stream().filter(SPacketAutoSyncBlockEntity.class::isInstance).count() == 2,
                "a player without the batch channel got " + singleOnly.received());
        // With no channels, even the custom payload is withheld.
        check(helper, none.received().isEmpty(), "a player without the channels got " + none.received());
        helper.m_177412_();
    }

    /// Builds an entry carrying only the counter field's sync data, as a block entity with
    /// that counter value would write it.
    private static SPacketAutoSyncBlockEntities.Entry counterUpdate(ServerLevel level, BlockPos pos, int counter) {
        // A fresh block entity serves only as a writer: its counter is set, and the counter
        // field's stream writer then produces the same bytes a real sync would.
        var source = new SyncTestBlockEntity(pos, SyncTestBlock.BLOCK.m_49966_());
        source.counter = counter;
        var fields = source.getSyncStorage().getSyncFields();
        var index = syncIndex("counter");
        var data = ByteBufUtil.writeCustomData(buf -> fields[index].readSyncToStream(buf));
        return new SPacketAutoSyncBlockEntities.Entry(pos, CommonProxy.SYNC_TEST_BE_TYPE.get(), bits(index), data, new CompoundTag());
    }

    /**
     * Linear search by name over the sync fields of a new, unplaced block entity. The index is a
     * position in that array and is used as a bit in changed-field masks. An unknown name throws
     * IllegalArgumentException carrying the name.
     */
    private static int syncIndex(String name) {
        var fields = new SyncTestBlockEntity(BlockPos.f_121853_, SyncTestBlock.BLOCK.m_49966_()).getSyncStorage().getSyncFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getKey().getName().equals(name)) return i;
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Copies every component except the type. The mask, data and extra tag are shared, not copied.
     */
    private static SPacketAutoSyncBlockEntities.Entry withType(SPacketAutoSyncBlockEntities.Entry entry, BlockEntityType<?> type) {
        return new SPacketAutoSyncBlockEntities.Entry(entry.pos(), type, entry.changed(), entry.data(), entry.extra());
    }

    /**
     * Java dynamic proxy: only player() answers, with the level's fake player. Every other method,
     * including toString, equals and hashCode, goes through the same handler and throws
     * UnsupportedOperationException naming the method, so any unexpected use of the context by
     * execute fails loudly.
     */
    private static IPayloadContext contextOf(ServerLevel level) {
        var player = FakePlayerFactory.getMinecraft(level);
        return (IPayloadContext) Proxy.newProxyInstance(
                IPayloadContext.class.getClassLoader(),
                new Class<?>[]{IPayloadContext.class},
                (proxy, method, args) -> method.getName().equals("player") ? player
                        : throwUnused(method));
    }

    /**
     * Declared to return Object so it can sit in the proxy handler's conditional expression; it
     * always throws and never returns.
     */
    private static Object throwUnused(Method method) {
        throw new UnsupportedOperationException(method.getName());
    }

    /**
     * No indices gives an empty set; repeated indices collapse into one set bit.
     */
    private static BitSet bits(int... indices) {
        var bits = new BitSet();
        for (var index : indices) bits.set(index);
        return bits;
    }

    /**
     * Encodes into a fresh unpooled heap buffer, so readableBytes equals the encoded length and
     * the buffer can be passed straight to decode.
     */
    private static <T> FriendlyByteBuf buffer(ServerLevel level, StreamCodec<T> codec, T value) {
        var buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, value);
        return buf;
    }

    /**
     * Passes the message to the helper only when the condition is false; a true condition does
     * nothing.
     */
    private static void check(GameTestHelper helper, boolean condition, String message) {
        if (!condition) {
            helper.m_177284_(message);
        }
    }
}
