/*
 * Registers content through two static deferred registers that the constructor attaches to the mod
 * event bus, so their registry objects resolve only once the bus fires its registry events. The
 * constructor also registers the menu type and the sync payloads on the networking channel. The
 * common setup handler, run later, initializes the mark strategies before it registers the
 * annotated entries.
 */
package com.lowdragmc.lowdraglib2;

import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.networking.LDLNetworking;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntities;
import com.lowdragmc.lowdraglib2.networking.s2c.SPacketAutoSyncBlockEntity;
import com.lowdragmc.lowdraglib2.registry.LDLRegistry;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegister;
import com.lowdragmc.lowdraglib2.syncdata.mark.MarkStrategies;
import com.lowdragmc.lowdraglib2.test.syncdata.ManagedCodecTest;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncTestBlock;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncTestBlockEntity;
import com.lowdragmc.lowdraglib2.test.syncdata.bench.SyncBenchBlock;
import com.lowdragmc.lowdraglib2.test.syncdata.bench.SyncBenchBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's blocks, block entity types and payloads, and the built-in mark strategies
 * at common setup.
 */
public class CommonProxy {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, LDLib2.MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, LDLib2.MOD_ID);

    /**
     * The block entity type is valid only on the shared static test block.
     */
    public static final RegistryObject<BlockEntityType<SyncTestBlockEntity>> SYNC_TEST_BE_TYPE = BLOCK_ENTITY_TYPES.register("sync_test",
            () -> BlockEntityType.Builder.m_155273_(SyncTestBlockEntity::new, SyncTestBlock.BLOCK).m_58966_(null));
    public static final RegistryObject<BlockEntityType<SyncBenchBlockEntity>> SYNC_BENCH_BE_TYPE = BLOCK_ENTITY_TYPES.register("sync_bench",
            () -> BlockEntityType.Builder.m_155273_(SyncBenchBlockEntity::new, SyncBenchBlock.BLOCK).m_58966_(null));

    static {
        // Supplies the existing static block instances, the same ones the block entity type
        // builders name, rather than making new blocks.
        BLOCKS.register("sync_test", () -> SyncTestBlock.BLOCK);
        BLOCKS.register("sync_bench", () -> SyncBenchBlock.BLOCK);
    }

    public CommonProxy() {
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Attaching the registers in the constructor lets their entries join the registry events
        // that fire after mod construction.
        BLOCKS.register(bus);
        BLOCK_ENTITY_TYPES.register(bus);
        PlayerUIMenuType.register(bus);
        bus.addListener(this::commonSetup);
        // Payloads are registered at construction, which runs on both client and server because
        // ClientProxy extends this class.
        LDLNetworking.CHANNEL.register(SPacketAutoSyncBlockEntities.TYPE, SPacketAutoSyncBlockEntities.CODEC, SPacketAutoSyncBlockEntities::execute);
        LDLNetworking.CHANNEL.register(SPacketAutoSyncBlockEntity.TYPE, SPacketAutoSyncBlockEntity.CODEC, SPacketAutoSyncBlockEntity::execute);
        // The test holder's own payload has no client counterpart to apply to.
        LDLNetworking.CHANNEL.register(ManagedCodecTest.SyncPayload.TYPE, ManagedCodecTest.SyncPayload.CODEC, (payload, context) -> {});
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Mark strategies are initialized before the annotated registrations run.
        MarkStrategies.init();
        LDLRegistry.registerAnnotated(LDLRegister.class);
    }
}
