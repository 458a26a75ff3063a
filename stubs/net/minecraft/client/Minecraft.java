// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft (a stand-in, not the game's code).
// The client: its window, main render target, current screen and the game loop on the render thread.
// Each frame: queued tasks, client ticks (20 a second of Util.getNanos time), RenderTickEvent START,
// the screen drawn into the main target at the GUI scale, RenderTickEvent END, blit to the window.
package net.minecraft.client;

import static org.lwjgl.opengl.GL32C.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexSorting;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    private static final long TICK_NANOS = 50_000_000L, FRAME_NANOS = 1_000_000_000L / 60;
    private static volatile Minecraft instance;
    /** ON_OSX */
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    /** screen */
    public volatile Screen f_91080_;
    /** player */
    public volatile LocalPlayer f_91074_;
    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler(this);
    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final ToastComponent toasts = new ToastComponent();
    private volatile IntegratedServer singleplayerServer;
    private long lastTick = Util.m_137569_();

    /** Opens the window on the calling thread, which becomes the render thread. */
    public Minecraft(int width, int height) {
        RenderSystem.initRenderThread();
        window = new Window(width, height, "Minecraft* 1.20.1");
        mainRenderTarget = new TextureTarget(window.m_85441_(), window.m_85442_(), true, f_91002_);
        f_91067_.m_91524_(window.m_85439_());
        f_91068_.m_90887_(window.m_85439_());
        instance = this;
        m_5741_();
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }
    /** getWindow */
    public Window m_91268_() { return window; }
    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return mainRenderTarget; }
    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }
    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }
    /** getToasts */
    public ToastComponent m_91300_() { return toasts; }
    /** getSingleplayerServer */
    public IntegratedServer m_91092_() { return singleplayerServer; }
    /** isPaused: the stand-in never pauses. */
    public boolean m_91104_() { return false; }
    /** isSameThread: on the render thread */
    public boolean m_18695_() { return RenderSystem.isOnRenderThread(); }

    /** Runs the task at once on the render thread, else at the start of the next frame. */
    @Override
    public void execute(Runnable task) {
        if (m_18695_()) task.run();
        else tasks.add(task);
    }

    /** setScreen: the old screen is told it is removed, the new one is initialised at the GUI size. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** resizeDisplay: the GUI scale from the options, the screen re-initialised. */
    public void m_5741_() {
        window.m_85378_(window.m_85385_(f_91066_.m_231928_().m_231551_(), false));
        if (f_91080_ != null) f_91080_.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /**
     * Stand-in for WorldOpenFlows.loadLevel: starts the integrated server with one player in its
     * overworld and gives the client its LocalPlayer. Returns once the server runs.
     */
    public void loadLevel(String levelId) {
        var server = new IntegratedServer();
        server.m_129783_().m_6907_().add(new ServerPlayer(server.m_129783_()));
        server.start();
        singleplayerServer = server;
        f_91074_ = new LocalPlayer(this, null);
    }

    /** run: the game loop, until the window is closed; then halts the server and exits (1 after a crash). */
    public void m_91374_() {
        int status = 0;
        try {
            while (!GLFW.glfwWindowShouldClose(window.m_85439_())) runTick();
        } catch (Throwable t) {
            LOGGER.error("Unreported exception thrown!", t);
            status = 1;
        }
        if (singleplayerServer != null) singleplayerServer.m_7570_(true);
        System.exit(status);
    }

    private void runTick() {
        long frameStart = System.nanoTime();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        long now = Util.m_137569_();
        int ticks = (int) Math.min(10, (now - lastTick) / TICK_NANOS);
        lastTick = ticks == 10 ? now : lastTick + ticks * TICK_NANOS;
        if (f_91074_ != null) f_91074_.f_19797_ += ticks;
        float partialTick = (now - lastTick) / (float) TICK_NANOS;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        mainRenderTarget.m_83947_(true);
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        var screen = f_91080_;
        if (screen != null) {
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, window.m_85445_(), window.m_85446_(), 0, 1000, 21000), VertexSorting.f_276633_);
            var modelView = RenderSystem.getModelViewStack();
            modelView.m_85836_();
            modelView.m_252880_(0, 0, -11000);
            RenderSystem.applyModelViewMatrix();
            var graphics = new GuiGraphics(this, renderBuffers.m_110104_());
            screen.m_6305_(graphics, (int) (f_91067_.m_91589_() * window.m_85445_() / window.m_85441_()), (int) (f_91067_.m_91594_() * window.m_85446_() / window.m_85442_()), partialTick);
            graphics.m_280262_();
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        glBindFramebuffer(GL_READ_FRAMEBUFFER, mainRenderTarget.f_83920_);
        glBindFramebuffer(GL_DRAW_FRAMEBUFFER, 0);
        glDisable(GL_SCISSOR_TEST);
        glBlitFramebuffer(0, 0, mainRenderTarget.f_83915_, mainRenderTarget.f_83916_, 0, 0, window.m_85441_(), window.m_85442_(), GL_COLOR_BUFFER_BIT, GL_NEAREST);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        GLFW.glfwSwapBuffers(window.m_85439_());
        GLFW.glfwPollEvents();
        for (long wait; (wait = frameStart + FRAME_NANOS - System.nanoTime()) > 0; ) LockSupport.parkNanos(wait);
    }
}
