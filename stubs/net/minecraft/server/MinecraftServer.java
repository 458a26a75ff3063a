// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (a stand-in, not the game's code).
// Runs on its own "Server thread" at 20 ticks a second, catching up after slow ticks as the game
// does; work handed to execute() runs on that thread between ticks.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private static final long TICK_NANOS = 50_000_000L;

    private final Thread serverThread = new Thread(this::runServer, "Server thread");
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final RegistryAccess.Frozen registries = new RegistryAccess.Frozen() {};
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private volatile boolean running = true;
    private boolean runningTask;
    private int tickCount;

    protected MinecraftServer() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
    }

    /** Starts the server thread. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        serverThread.start();
    }

    private void runServer() {
        try {
            long nextTick = System.nanoTime();
            while (running) {
                long now = System.nanoTime();
                if (now - nextTick > 2_000_000_000L) {
                    LOGGER.warn("Can't keep up! Running {} ms behind", (now - nextTick) / 1_000_000);
                    nextTick = now;
                }
                nextTick += TICK_NANOS;
                long deadline = nextTick;
                m_5705_(() -> System.nanoTime() < deadline);
                // run queued work while waiting for the next tick
                while (running) {
                    runAllTasks();
                    long wait = nextTick - System.nanoTime();
                    if (wait <= 0) break;
                    LockSupport.parkNanos(this, Math.min(wait, 1_000_000L));
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Encountered an unexpected exception", t);
        } finally {
            running = false;
            runAllTasks();
        }
    }

    private void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            runningTask = true;
            try {
                task.run();
            } catch (Throwable t) {
                LOGGER.error("Error executing task on Server", t);
            } finally {
                runningTask = false;
            }
        }
    }

    /** tickServer */
    protected void m_5705_(BooleanSupplier hasTimeLeft) {
        tickCount++;
    }

    /**
     * As the game's event loop: on the server thread outside a queued task the work runs at once,
     * otherwise it is queued and runs on the server thread between ticks.
     */
    @Override
    public void execute(Runnable task) {
        if (m_18695_() && !runningTask) {
            task.run();
        } else {
            tasks.add(task);
            LockSupport.unpark(serverThread);
        }
    }

    /** isSameThread */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /** Used by the levels: the thread they belong to. */
    public Thread getRunningThread() {
        return serverThread;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** registryAccess */
    public RegistryAccess.Frozen m_206579_() {
        return registries;
    }

    /** isRunning */
    public boolean m_130010_() {
        return running;
    }

    /** halt: stops the tick loop, waiting for the server thread to end when asked. */
    public void m_7570_(boolean waitForShutdown) {
        running = false;
        LockSupport.unpark(serverThread);
        if (waitForShutdown && !m_18695_()) {
            try {
                serverThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
