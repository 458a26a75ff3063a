// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour (a stand-in, not the game's code).
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        float destroyTime;

        /** of */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** destroyTime */
        public Properties m_155954_(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }
    }
}
