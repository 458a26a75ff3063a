// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour (a stand-in, not the game's code).
// No block behaviour is modelled, so the properties keep nothing.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public static class Properties {
        /** of */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** destroyTime */
        public Properties m_155954_(float destroyTime) {
            return this;
        }
    }
}
