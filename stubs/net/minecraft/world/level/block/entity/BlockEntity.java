// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity (a stand-in, not the game's code).
// onLoad/onChunkUnloaded come from IForgeBlockEntity's defaults, as in Forge.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.extensions.IForgeBlockEntity;

public abstract class BlockEntity implements IForgeBlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    protected boolean remove;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.m_7949_();
    }

    /** getLevel */
    public Level m_58904_() {
        return level;
    }

    /** setLevel */
    public void m_142339_(Level level) {
        this.level = level;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return worldPosition;
    }

    /** getType */
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    /** getUpdateTag: what a chunk sent to a client carries of this block entity; nothing unless overridden. */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** setChanged: the level marks the chunk unsaved. */
    public void m_6596_() {
        if (level != null) level.m_151543_(worldPosition);
    }

    /** isRemoved */
    public boolean m_58901_() {
        return remove;
    }

    /** setRemoved */
    public void m_7651_() {
        remove = true;
    }
}
