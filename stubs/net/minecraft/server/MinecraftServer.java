// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer (a stand-in, not the game's code).
// Runs on its own "Server thread" at 20 ticks a second of Util.getNanos time, catching up after slow
// ticks as the game does; work handed to execute() runs on that thread between ticks.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import net.minecraft.Util;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Thread serverThread = new Thread(this::runServer, "Server thread");
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final RegistryAccess registries = new RegistryAccess() {};
    private final ServerLevel overworld = new ServerLevel(this);
    private volatile boolean running = true;
    private volatile int tickCount;

    /** Starts the server thread. */
    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        serverThread.start();
    }

    private void runServer() {
        try {
            long nextTick = Util.m_137569_();
            while (running) {
                long now = Util.m_137569_();
                // over 2 s behind, the game skips the missed ticks
                if (now - nextTick > 2_000_000_000L) nextTick = now;
                nextTick += 50_000_000L;
                long deadline = nextTick;
                tickCount++;
                m_5705_(() -> Util.m_137569_() < deadline);
                // run queued work while waiting for the next tick
                while (running) {
                    for (Runnable task; (task = tasks.poll()) != null; ) {
                        try {
                            task.run();
                        } catch (Throwable t) {
                            LOGGER.error("Error executing task on Server", t);
                        }
                    }
                    long wait = nextTick - Util.m_137569_();
                    if (wait <= 0) break;
                    LockSupport.parkNanos(this, Math.min(wait, 1_000_000L));
                }
            }
        } catch (Throwable t) {
            LOGGER.error("Encountered an unexpected exception", t);
        } finally {
            running = false;
        }
    }

    /** tickServer */
    protected abstract void m_5705_(BooleanSupplier hasTimeLeft);

    /** Queues the work for the server thread, where it runs between ticks. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
        LockSupport.unpark(serverThread);
    }

    /** isSameThread */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** registryAccess */
    public RegistryAccess m_206579_() {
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
