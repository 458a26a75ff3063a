/*
 * Checks with two clients that block entity changes made while no player watches the chunk are
 * still delivered when each player comes back. A SyncTestBlockEntity and a SyncBenchBlockEntity
 * are placed side by side. Both players are then sent 1000 blocks away until their clients drop
 * the entities, and many fields are changed over several rounds. A server wait confirms that the
 * chunk is flagged again and that both entities still hold dirty sync fields. A is then moved back
 * while values keep changing, and A and then B are compared with the server through describe.
 * Teardown clears both positions.
 */
package com.lowdragmc.lowdraglib2.test.uitest.mp;

import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegister;
import com.lowdragmc.lowdraglib2.syncdata.ref.IRef;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncTestBlock;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncTestBlockEntity;
import com.lowdragmc.lowdraglib2.test.syncdata.bench.SyncBenchBlock;
import com.lowdragmc.lowdraglib2.test.syncdata.bench.SyncBenchBlockEntity;
import com.lowdragmc.lowdraglib2.uitest.ServerContext;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.mp.MPScenario;
import com.lowdragmc.lowdraglib2.uitest.mp.MPScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.mp.MPScenarioOptions;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity sync while nobody watches the chunk. Changes made while all players are away must
 * not vanish: each player that comes back gets the latest values.
 */
@LDLRegister(name = "mp_block_entity_unwatched_sync", group = "ldlib2", registry = "ldlib2:mp_scenario",
        environment = RegistrationEnvironment.DEV_ONLY)
public class MPBlockEntityUnwatchedSyncScenario implements MPScenario {

    /**
     * The two entities sit next to each other in x, so a player placed near TEST_POS is near both.
     */
    private static final BlockPos TEST_POS = new BlockPos(40, -60, 40);
    private static final BlockPos BENCH_POS = new BlockPos(41, -60, 40);
    /**
     * The number of checks the return wait makes. Each check changes the values again, so A starts
     * watching while they are still moving.
     */
    private static final int CHANGES_AT_RETURN = 40;

    @Override
    public void configure(MPScenarioOptions options) {
        options.clients("A", "B").tags("mp", "sync");
    }

    /**
     * Joins the test part and the bench part with " | ", and either missing entity prints none.
     * The client flag lowercases only the client copy's label, so one method serves both sides of
     * a sync comparison.
     */
    private static String describe(@Nullable SyncTestBlockEntity test, @Nullable SyncBenchBlockEntity bench, boolean client) {
        var testPart = test == null ? "none"
                : test.describeSynced() + " label=" + (client ? test.label.toLowerCase() : test.label);
        var benchPart = bench == null ? "none" : "tier=" + bench.tier
                + " energy=" + bench.energy
                + " progress=" + bench.logic.progress
                + " working=" + bench.logic.working
                + " input=" + bench.importItems.getStackInSlot(0).m_41613_()
                + " output=" + bench.exportItems.getStackInSlot(0)
                + " tank=" + bench.tank.getFluidAmount();
        return testPart + " | " + benchPart;
    }

    private static String onServer(ServerContext sc) {
        return describe(sc.blockEntity(TEST_POS, SyncTestBlockEntity.class),
                sc.blockEntity(BENCH_POS, SyncBenchBlockEntity.class), false);
    }

    private static String onClient(TestContext ctx) {
        return describe(ctx.clientBlockEntity(TEST_POS, SyncTestBlockEntity.class),
                ctx.clientBlockEntity(BENCH_POS, SyncBenchBlockEntity.class), true);
    }

    /**
     * The wait after the unwatched changes depends on this: it passes only while the dirty flags
     * set by those changes remain on both entities.
     */
    private static boolean waitsUnsent(ServerContext sc) {
        var test = sc.blockEntity(TEST_POS, SyncTestBlockEntity.class).getSyncStorage().getSyncFields();
        var bench = sc.blockEntity(BENCH_POS, SyncBenchBlockEntity.class).getSyncStorage().getSyncFields();
        // Both block entities must still hold at least one dirty sync field.
        return Arrays.stream(test).anyMatch(IRef::isSyncDirty)
                && Arrays.stream(bench).anyMatch(IRef::isSyncDirty);
    }

    private static void moveTo(ServerContext sc, ServerPlayer player, double x, double z) {
        // Teleport within the overworld at the block entities' height.
        player.m_8999_(sc.server().m_129783_(), x, TEST_POS.m_123342_(), z, 180f, 0);
    }

    private static void moveNear(ServerContext sc, ServerPlayer player) {
        // Puts the player at the x centre of TEST_POS and 3.5 blocks past it in z, near both
        // entities.
        moveTo(sc, player, TEST_POS.m_123341_() + 0.5, TEST_POS.m_123343_() + 3.5);
    }

    @Override
    public void define(MPScenarioBuilder s) {
        s.server("place the block entities and gather the players", sc -> {
                    var level = sc.server().m_129783_();
                    // Support blocks go under both positions before the entities are placed.
                    for (var pos : new BlockPos[]{TEST_POS, BENCH_POS}) {
                        level.m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());
                    }
                    level.m_46597_(TEST_POS, SyncTestBlock.BLOCK.m_49966_());
                    level.m_46597_(BENCH_POS, SyncBenchBlock.BLOCK.m_49966_());
                    var test = sc.blockEntity(TEST_POS, SyncTestBlockEntity.class);
                    // Only the test entity is seeded, with counter 1 and label start; the bench
                    // keeps the values it starts with.
                    test.counter = 1;
                    test.label = "start";
                    for (var player : sc.players()) moveNear(sc, player);
                })
                .syncAll("both clients see the block entities",
                        MPBlockEntityUnwatchedSyncScenario::onServer, MPBlockEntityUnwatchedSyncScenario::onClient)
                .server("send everyone away", sc -> {
                    for (var player : sc.players()) {
                        // Sends each player to about x 1040.5, z 1040.5, which the following
                        // client wait expects to be far enough for both entities to unload.
                        moveTo(sc, player, TEST_POS.m_123341_() + 1000.5, TEST_POS.m_123343_() + 1000.5);
                    }
                })
                .allClients("the chunk is dropped", b -> b.timeoutMs(30000).waitUntil("the block entities are gone", ctx ->
                        ctx.clientBlockEntity(TEST_POS, SyncTestBlockEntity.class) == null
                                && ctx.clientBlockEntity(BENCH_POS, SyncBenchBlockEntity.class) == null))
                // A first change while unwatched, then let it settle before the real changes.
                .server("a first change, found unwatched", sc -> {
                    // Counter 2 and one less energy form a first unwatched change.
                    // serverSettle(10) lets it pass before the chunk flag is cleared.
                    sc.blockEntity(TEST_POS, SyncTestBlockEntity.class).counter = 2;
                    sc.blockEntity(BENCH_POS, SyncBenchBlockEntity.class).energy -= 1;
                })
                .serverSettle(10)
                // Clear the chunk's unsaved flag so the wait below sees the changes mark it again.
                .server("change both while nobody watches", sc -> {
                    sc.level().m_46745_(TEST_POS).m_8092_(false);
                    // Covers every field kind of both entities: plain values, an item stack, a
                    // list, a map, the bench logic fields, the input slot (33 items) and 500 units
                    // of fluid in the tank.
                    var test = sc.blockEntity(TEST_POS, SyncTestBlockEntity.class);
                    test.label = "away";
                    test.counter = 3;
                    test.stack = new ItemStack(Items.f_42415_, 2);
                    test.positions.add(TEST_POS);
                    test.scores.put("away", 1);
                    var bench = sc.blockEntity(BENCH_POS, SyncBenchBlockEntity.class);
                    bench.tier = 5;
                    bench.logic.progress = 10;
                    bench.logic.working = true;
                    bench.importItems.setStackInSlot(0, new ItemStack(Items.f_42416_, 33));
                    bench.tank.fill(new FluidStack(Fluids.f_76193_, 500), IFluidHandler.FluidAction.EXECUTE);
                })
                .serverSettle(10)
                .serverWaitUntil("the changes are persisted and wait unsent", sc ->
                        sc.level().m_46745_(TEST_POS).m_6344_() && waitsUnsent(sc))
                .server("change them again", sc -> {
                    // A second unwatched round stacked on the first. What A receives must include
                    // the later label still away and progress 20, not only the first round's
                    // values.
                    var test = sc.blockEntity(TEST_POS, SyncTestBlockEntity.class);
                    test.label = "still away";
                    test.stack.m_41769_(3);
                    test.scores.put("away", 2);
                    var bench = sc.blockEntity(BENCH_POS, SyncBenchBlockEntity.class);
                    bench.logic.progress = 20;
                    bench.exportItems.setStackInSlot(0, new ItemStack(Items.f_42417_, 4));
                })
                .serverSettle(10)
                .server("bring A back", sc -> moveNear(sc, sc.player("A")))
                // Keep changing the values once per check while A starts watching again, until
                // CHANGES_AT_RETURN changes are made.
                .serverWaitUntil("keep changing while A starts watching", sc -> {
                    // The count is kept in the shared store under changes and starts at 0 when
                    // absent. Over the 40 checks the counter goes from 3 to 43 and progress from
                    // 20 to 60. The input stack call alternates its argument between 0 and 1,
                    // passing 1 on 20 of the checks. The check that sees changes 39 returns true.
                    var changes = sc.get("changes") == null ? 0 : (int) sc.get("changes");
                    var test = sc.blockEntity(TEST_POS, SyncTestBlockEntity.class);
                    test.counter += 1;
                    var bench = sc.blockEntity(BENCH_POS, SyncBenchBlockEntity.class);
                    bench.logic.progress += 1;
                    bench.importItems.getStackInSlot(0).m_41774_(changes % 2);
                    sc.put("changes", changes + 1);
                    return changes + 1 >= CHANGES_AT_RETURN;
                })
                .sync("A gets the latest values", "A",
                        MPBlockEntityUnwatchedSyncScenario::onServer, MPBlockEntityUnwatchedSyncScenario::onClient)
                // The label was last changed while nobody watched; A's copy must carry it.
                .client("A", "A's copy came through the stream codec", b -> b.step("check the label", ctx -> {
                    // Reads the label directly and compares it ignoring case, matching how
                    // describe lowercases only the client label.
                    var label = ctx.clientBlockEntity(TEST_POS, SyncTestBlockEntity.class).label;
                    ctx.check("label after the changes", label.equalsIgnoreCase("still away"),
                            "still away", label);
                }))
                .server("bring B back", sc -> moveNear(sc, sc.player("B")))
                .sync("B gets the latest values", "B",
                        MPBlockEntityUnwatchedSyncScenario::onServer, MPBlockEntityUnwatchedSyncScenario::onClient)
                .teardownServer("remove the block entities and gather the players", sc -> {
                    // Clears both positions and resets the blocks beneath them before moving the
                    // players back to x 0.5, z 0.5.
                    var level = sc.server().m_129783_();
                    for (var pos : new BlockPos[]{TEST_POS, BENCH_POS}) {
                        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                        level.m_46597_(pos.m_7495_(), Blocks.f_50440_.m_49966_());
                    }
                    for (var player : sc.players()) moveTo(sc, player, 0.5, 0.5);
                });
    }
}
