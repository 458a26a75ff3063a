// Stand-in for Minecraft 1.20.1's net.minecraft.client.main.Main (runClient; a stand-in, not the game's code).
// Opens the game window, boots the mods on the client side and runs the game loop on this thread.
package net.minecraft.client.main;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public class Main {
    public static void main(String[] args) throws Exception {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) throw new IllegalStateException("Could not initialise GLFW");
        var minecraft = new Minecraft(854, 480);
        ModLoader.load(Dist.CLIENT);
        minecraft.m_91374_();
    }
}
