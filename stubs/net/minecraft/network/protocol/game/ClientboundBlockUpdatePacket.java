// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket (a stand-in, not
// the game's code): one block's new state; the block travels by its registry name.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    public final BlockPos pos;
    public final BlockState state;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    public ClientboundBlockUpdatePacket(FriendlyByteBuf buf) {
        // Only the block's default state comes back, unlike the game, which sends the full state
        // by its numeric id, keeping properties.
        this(buf.m_130135_(), ForgeRegistries.BLOCKS.getValue(buf.m_130281_()).m_49966_());
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130085_(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleBlockUpdate(this);
    }
}
