package com.lowdragmc.lowdraglib2.client.window;

import static org.lwjgl.glfw.GLFW.glfwDestroyWindow;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.gui.ui.window.ModularUIWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The open OS windows of UIs. Each frame, once the game's screen is drawn, it drives every window
 * (draw, present, close requests); what a window throws while driven or fed input is logged and
 * counted, and the others go on. Windows are destroyed on the next frame, outside any callback.
 */
public final class OsWindowManager {
    private static final List<ModularUIWindow> HOSTS = new CopyOnWriteArrayList<>();
    private static final List<Long> CLOSED = new ArrayList<>();
    private static int failures;

    static {
        MinecraftForge.EVENT_BUS.addListener(OsWindowManager::onRenderTick);
    }

    private OsWindowManager() {}

    public static boolean hasWindows() {
        return !HOSTS.isEmpty();
    }

    public static Iterable<ModularUIWindow> hosts() {
        return List.copyOf(HOSTS);
    }

    public static void close(ModularUIWindow host) {
        host.close();
    }

    /** How many times a window threw while it was driven or fed input. */
    public static int totalFailures() {
        return failures;
    }

    public static void add(ModularUIWindow host) {
        HOSTS.add(host);
    }

    /** Forgets a closed window; its OS window goes on the next frame. */
    public static void remove(ModularUIWindow host, long handle) {
        HOSTS.remove(host);
        CLOSED.add(handle);
    }

    public static void failed(ModularUIWindow host, Throwable t) {
        failures++;
        LDLib2.LOGGER.error("The OS window of {} threw", host.getModularUI().ui.rootElement, t);
    }

    private static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        CLOSED.forEach(handle -> glfwDestroyWindow(handle));
        CLOSED.clear();
        if (HOSTS.isEmpty()) return;
        for (var host : HOSTS) {
            try {
                host.render(event.renderTickTime);
            } catch (Throwable t) {
                failed(host, t);
            }
        }
        Minecraft.m_91087_().m_91385_().m_83947_(true);
    }
}
