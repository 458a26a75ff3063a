/*
 * Checks with two clients, A and B, that changes made on the server in the same tick to four
 * SyncTestBlockEntity instances all reach both clients. define chains server steps with syncAll
 * checks. Each check compares the string from describeServer against the one from describeClient,
 * and both walk POSITIONS in the same order. The steps run in order: place and seed the entities,
 * change all four at once, then remove one while the others change, and finally teardown clears
 * every position. onServer looks entities up by index into POSITIONS, so a step that uses it needs
 * the entity at that index to still exist.
 */
package com.lowdragmc.lowdraglib2.test.uitest.mp;

import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegister;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncTestBlock;
import com.lowdragmc.lowdraglib2.test.syncdata.SyncTestBlockEntity;
import com.lowdragmc.lowdraglib2.uitest.ServerContext;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.mp.MPScenario;
import com.lowdragmc.lowdraglib2.uitest.mp.MPScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.mp.MPScenarioOptions;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

@LDLRegister(name = "mp_block_entity_batch_sync", group = "ldlib2", registry = "ldlib2:mp_scenario",
        environment = RegistrationEnvironment.DEV_ONLY)
public class MPBlockEntityBatchSyncScenario implements MPScenario {

    /**
     * Three positions share x 8 to 10 in the 16-wide chunk starting at x 0, while x 24 lies in the
     * next chunk, so each batch spans two chunks.
     */
    private static final List<BlockPos> POSITIONS = List.of(
            new BlockPos(8, -60, 8), new BlockPos(9, -60, 8),
            new BlockPos(10, -60, 8), new BlockPos(24, -60, 8));

    @Override
    public void configure(MPScenarioOptions options) {
        options.clients("A", "B").tags("mp", "sync");
    }

    /**
     * Builds one entry per position, joined by "; ", so a missing or extra entity shows up as a
     * string mismatch. A position whose block entity is not a SyncTestBlockEntity prints none,
     * which is what position 1 must show after the removal step.
     */
    private static String describeServer(ServerContext sc) {
        return POSITIONS.stream()
                .map(pos -> {
                    var be = sc.server().m_129783_().m_7702_(pos) instanceof SyncTestBlockEntity syncTest ? syncTest : null;
                    return pos.m_123344_() + "=" + (be == null ? "none" : be.describeSynced() + " label=" + be.label);
                })
                .collect(Collectors.joining("; "));
    }

    private static String describeClient(TestContext ctx) {
        return POSITIONS.stream()
                .map(pos -> {
                    var be = ctx.clientBlockEntity(pos, SyncTestBlockEntity.class);
                    // Only the client label is lowercased. Every label set here, such as first0,
                    // second2 or third, is already lowercase, so it still equals the server text.
                    return pos.m_123344_() + "=" + (be == null ? "none" : be.describeSynced() + " label=" + be.label.toLowerCase());
                })
                .collect(Collectors.joining("; "));
    }

    /**
     * Steps that call this rely on the SyncTestBlock having been placed at POSITIONS.get(index)
     * first.
     */
    private static SyncTestBlockEntity onServer(ServerContext sc, int index) {
        return sc.blockEntity(POSITIONS.get(index), SyncTestBlockEntity.class);
    }

    @Override
    public void define(MPScenarioBuilder s) {
        s.server("place four block entities across two chunks", sc -> {
                    var level = sc.server().m_129783_();
                    for (int i = 0; i < POSITIONS.size(); i++) {
                        var pos = POSITIONS.get(i);
                        // Places a support block at m_7495_() of each position, then the
                        // SyncTestBlock itself, which must exist before onServer can find its
                        // entity.
                        level.m_46597_(pos.m_7495_(), Blocks.f_50069_.m_49966_());
                        level.m_46597_(pos, SyncTestBlock.BLOCK.m_49966_());
                        var be = onServer(sc, i);
                        // Seeds distinct values so each description is unique: counters become 1
                        // to 4 and labels first0 to first3.
                        be.counter = i + 1;
                        be.label = "first" + i;
                    }
                    // Moves every player to x 16.5, z 2.5, at the border between the two chunks,
                    // so both clients can see all four positions.
                    for (var player : sc.players()) {
                        player.m_8999_(level, 16.5, -60, 2.5, 0, 0);
                    }
                })
                .syncAll("both clients see all four", MPBlockEntityBatchSyncScenario::describeServer,
                        MPBlockEntityBatchSyncScenario::describeClient)
                // All four change in the same tick; every change must reach both clients.
                .server("change all four in the same tick", sc -> {
                    for (int i = 0; i < POSITIONS.size(); i++) {
                        var be = onServer(sc, i);
                        // Counters go from 1..4 to 11..14 and stacks get counts 1 to 4. The list
                        // and map fields change as well, so several kinds of field are updated in
                        // one tick.
                        be.counter += 10;
                        be.label = "second" + i;
                        be.stack = new ItemStack(Items.f_42415_, i + 1);
                        be.positions.add(POSITIONS.get(i));
                        be.scores.put("i", i);
                    }
                })
                .syncAll("every change reaches both clients", MPBlockEntityBatchSyncScenario::describeServer,
                        MPBlockEntityBatchSyncScenario::describeClient)
                // One block entity is removed while the others change in the same tick; the
                // others' changes must still arrive.
                .server("remove one while its neighbours change", sc -> {
                    var level = sc.server().m_129783_();
                    // Replaces position 1's block while the other three change in the same step:
                    // counter 0 becomes 100, label 2 becomes third, and stack 3 (count 4) is
                    // adjusted by 5 through m_41769_.
                    level.m_46597_(POSITIONS.get(1), Blocks.f_50016_.m_49966_());
                    onServer(sc, 0).counter = 100;
                    onServer(sc, 2).label = "third";
                    onServer(sc, 3).stack.m_41769_(5);
                })
                .syncAll("the neighbours' changes arrive and the removed one is gone",
                        MPBlockEntityBatchSyncScenario::describeServer, MPBlockEntityBatchSyncScenario::describeClient)
                .teardownServer("remove the block entities and gather the players", sc -> {
                    var level = sc.server().m_129783_();
                    // Clears each position, resets the block beneath it, then moves all players to
                    // x 0.5, z 0.5.
                    for (var pos : POSITIONS) {
                        level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                        level.m_46597_(pos.m_7495_(), Blocks.f_50440_.m_49966_());
                    }
                    for (var player : sc.players()) {
                        player.m_8999_(level, 0.5, -60, 0.5, 0, 0);
                    }
                });
    }
}
