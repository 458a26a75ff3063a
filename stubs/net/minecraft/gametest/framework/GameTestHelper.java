// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestHelper (a stand-in, not the game's code).
// Positions are relative to the test's structure origin.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

public class GameTestHelper {
    private final GameTestInfo testInfo;

    public GameTestHelper(GameTestInfo testInfo) {
        this.testInfo = testInfo;
    }

    /** getLevel */
    public ServerLevel m_177100_() {
        return testInfo.level;
    }

    /** succeed */
    public void m_177412_() {
        testInfo.succeed();
    }

    /** fail */
    public void m_177284_(String message) {
        throw new GameTestAssertException(message);
    }

    /** absolutePos */
    public BlockPos m_177449_(BlockPos relative) {
        return testInfo.origin.m_121955_(relative);
    }

    /** setBlock, with flags 3 */
    public void m_177245_(BlockPos relative, Block block) {
        m_177100_().m_7731_(m_177449_(relative), block.m_49966_(), 3);
    }

    /** getBlockEntity */
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T m_177347_(BlockPos relative) {
        return (T) m_177100_().m_7702_(m_177449_(relative));
    }

    /** onEachTick: runs the runnable on every tick from this one until the timeout. */
    public void m_177423_(Runnable runnable) {
        testInfo.onEachTick(runnable);
    }
}
