// Stand-in for Minecraft 1.20.1's net.minecraft.client.main.Main (runClient; a stand-in, not the game's code).
// Opens the game window, boots the mods on the client side and runs the game loop, on a render thread in a plain
// thread group: exec:java's own group would keep uncaught exceptions of the game's threads from the default handler.
package net.minecraft.client.main;

import java.util.concurrent.FutureTask;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;

public class Main {
    public static void main(String[] args) throws Exception {
        var game = new FutureTask<Void>(() -> {
            GLFWErrorCallback.createPrint(System.err).set();
            if (!GLFW.glfwInit()) throw new IllegalStateException("Could not initialise GLFW");
            var minecraft = new Minecraft(854, 480);
            ModLoader.load(Dist.CLIENT);
            minecraft.m_91374_();
            return null;
        });
        new Thread(new ThreadGroup(Thread.currentThread().getThreadGroup().getParent(), "main"), game, "Render thread").start();
        game.get();
    }
}
