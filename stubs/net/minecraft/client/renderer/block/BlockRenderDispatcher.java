// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.block.BlockRenderDispatcher (a stand-in, not the game's code).
// Draws every block as a unit cube of one colour, picked from its registry name, each face shaded as the
// game's directional light shades it (top full, sides less, bottom half).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Vector4f;

public class BlockRenderDispatcher {
    /** Per face: its shade, then four corners as x y z bits (4, 2, 1): up, down, north, south, west, east. */
    private static final int[][] FACES = {{10, 2, 3, 7, 6}, {5, 0, 4, 5, 1}, {8, 0, 2, 6, 4}, {8, 1, 5, 7, 3}, {6, 0, 1, 3, 2}, {6, 4, 6, 7, 5}};

    /** renderBatched: the cube at the pose's origin. */
    public void m_234355_(BlockState state, BlockPos pos, Level level, PoseStack pose, VertexConsumer consumer, boolean checkSides, RandomSource random) {
        int rgb = ForgeRegistries.BLOCKS.getKey(state.m_60734_()).hashCode() & 0x9F9F9F | 0x606060;
        var matrix = pose.m_85850_().m_252922_();
        var p = new Vector4f();
        for (var face : FACES) {
            for (int i = 1; i < 5; i++) {
                matrix.transform(p.set(face[i] >> 2, face[i] >> 1 & 1, face[i] & 1, 1));
                consumer.m_5483_(p.x, p.y, p.z).m_6122_((rgb >> 16 & 255) * face[0] / 10, (rgb >> 8 & 255) * face[0] / 10, (rgb & 255) * face[0] / 10, 255);
                consumer.m_5752_();
            }
        }
    }
}
