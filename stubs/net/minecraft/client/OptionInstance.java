// Stand-in for Minecraft 1.20.1's net.minecraft.client.OptionInstance (a stand-in, not the game's code).
// A plain value holder; setting it does not resize anything (callers follow with resizeDisplay).
package net.minecraft.client;

public class OptionInstance<T> {
    private volatile T value;

    public OptionInstance(T initialValue) { this.value = initialValue; }
    /** get */
    public T m_231551_() { return value; }
    /** set */
    public void m_231514_(T value) { this.value = value; }
}
