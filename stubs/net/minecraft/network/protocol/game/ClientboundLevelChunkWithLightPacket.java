// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket (a
// stand-in, not the game's code): a chunk coming into a player's view, its stored blocks (standing in for the
// sections; no light) and its block entities, each with the update tag it gives now (getUpdateTag; none when empty).
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    public record BlockEntityInfo(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) {}

    public final int x, z;
    public final Map<BlockPos, BlockState> states = new HashMap<>();
    public final List<BlockEntityInfo> blockEntities = new ArrayList<>();

    public ClientboundLevelChunkWithLightPacket(ChunkPos pos, LevelChunk chunk) {
        x = pos.f_45578_;
        z = pos.f_45579_;
        states.putAll(chunk.states());
        for (var be : chunk.m_62954_().values()) {
            var tag = be.m_5995_();
            blockEntities.add(new BlockEntityInfo(be.m_58899_(), be.m_58903_(), tag.m_128456_() ? null : tag));
        }
    }

    public ClientboundLevelChunkWithLightPacket(FriendlyByteBuf buf) {
        x = buf.readInt();
        z = buf.readInt();
        // Each state is read back as its block's default state, so block properties are lost,
        // unlike the game, which sends whole section palettes keeping every property.
        for (int n = buf.m_130242_(); n > 0; n--) states.put(buf.m_130135_(), ForgeRegistries.BLOCKS.getValue(buf.m_130281_()).m_49966_());
        for (int n = buf.m_130242_(); n > 0; n--) {
            blockEntities.add(new BlockEntityInfo(buf.m_130135_(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(buf.m_130281_()), buf.m_130260_()));
        }
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.writeInt(x);
        buf.writeInt(z);
        buf.m_130130_(states.size());
        states.forEach((pos, state) -> buf.m_130064_(pos).m_130085_(ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
        buf.m_130130_(blockEntities.size());
        for (var info : blockEntities) buf.m_130064_(info.pos()).m_130085_(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(info.type())).m_130079_(info.tag());
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleLevelChunkWithLight(this);
    }
}
