// Stand-in for Minecraft 1.20.1's net.minecraft.core.BlockPos (a stand-in, not the game's code).
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** of(long): x 26 bits at 38, z 26 bits at 12, y 12 bits at 0, as the game packs them. */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** asLong */
    public long m_121878_() {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    /** offset */
    public BlockPos m_121955_(Vec3i v) {
        return new BlockPos(x + v.x, y + v.y, z + v.z);
    }

    /** below */
    public BlockPos m_7495_() {
        return new BlockPos(x, y - 1, z);
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** move */
        public MutableBlockPos m_122173_(Direction d) {
            x += d.dx;
            y += d.dy;
            z += d.dz;
            return this;
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(x, y, z);
        }
    }
}
