// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options (a stand-in, not the game's code).
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);

    /** guiScale: 0 is auto */
    public OptionInstance<Integer> m_231928_() { return guiScale; }
}
