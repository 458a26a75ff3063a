package com.lowdragmc.lowdraglib2.async;

import com.lowdragmc.lowdraglib2.LDLib2;

import it.unimi.dsi.fastutil.objects.Reference2IntMaps;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

/**
 * The async logics of one level. Every server has one daemon thread that, while the server runs,
 * starts a period every 50 ms, ticking each logic of its levels once per add; the period tasks
 * collected meanwhile run on the server thread after the period.
 */
public class AsyncThreadData {
    private static final long PERIOD_NANOS = 50_000_000L;
    private static final Map<MinecraftServer, Worker> WORKERS = new HashMap<>();
    /**
     * The tasks of the period in progress, set only on an async thread while a period runs.
     */
    private static final ThreadLocal<Map<Object, PeriodTask>> TASKS = new ThreadLocal<>();

    /**
     * A task collected during a period and run on the server thread after it.
     */
    public interface PeriodTask {
        void run(MinecraftServer server);
    }

    private final Worker worker;
    /**
     * Each logic with how often it was added.
     */
    private final Reference2IntOpenHashMap<IAsyncLogic> logics = new Reference2IntOpenHashMap<>();
    private IAsyncLogic[] ticking = new IAsyncLogic[0];
    private boolean changed;

    private AsyncThreadData(Worker worker) {
        this.worker = worker;
    }

    public static synchronized AsyncThreadData getOrCreate(ServerLevel level) {
        var worker = WORKERS.computeIfAbsent(level.m_7654_(), Worker::launch);
        return worker.levels.computeIfAbsent(level, k -> new AsyncThreadData(worker));
    }

    /**
     * Returns the task of this period for the key, made by the factory on first request, or
     * null when not called inside a period on the async thread.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends PeriodTask> T periodTask(Object key, Supplier<T> factory) {
        var tasks = TASKS.get();
        return tasks == null ? null : (T) tasks.computeIfAbsent(key, k -> factory.get());
    }

    public long getPeriodID() {
        return worker.periodID;
    }

    public synchronized void addAsyncLogic(IAsyncLogic logic) {
        logics.addTo(logic, 1);
        changed = true;
    }

    public synchronized void removeAsyncLogic(IAsyncLogic logic) {
        if (logics.addTo(logic, -1) <= 1) {
            logics.removeInt(logic);
        }
        changed = true;
    }

    /**
     * The logics to tick, each as often as it was added, rebuilt only after a change.
     */
    private synchronized IAsyncLogic[] ticking() {
        if (changed) {
            var list = new ArrayList<IAsyncLogic>();
            for (var entry : Reference2IntMaps.fastIterable(logics)) {
                for (int i = 0; i < entry.getIntValue(); i++) list.add(entry.getKey());
            }
            ticking = list.toArray(IAsyncLogic[]::new);
            changed = false;
        }
        return ticking;
    }

    private static final class Worker extends Thread {
        private final MinecraftServer server;
        private final Map<ServerLevel, AsyncThreadData> levels = new ConcurrentHashMap<>();
        private volatile long periodID;

        private Worker(MinecraftServer server) {
            super("LDLib Async Thread");
            this.server = server;
            setDaemon(true);
        }

        private static Worker launch(MinecraftServer server) {
            var worker = new Worker(server);
            worker.start();
            return worker;
        }

        @Override
        public void run() {
            var next = System.nanoTime();
            while (server.m_130010_()) {
                var id = ++periodID;
                var tasks = new LinkedHashMap<Object, PeriodTask>();
                TASKS.set(tasks);
                for (var data : levels.values()) {
                    for (var logic : data.ticking()) {
                        try {
                            logic.asyncTick(id);
                        } catch (Throwable e) {
                            LDLib2.LOGGER.error("Async logic {} failed", logic, e);
                        }
                    }
                }
                TASKS.remove();
                if (!tasks.isEmpty()) {
                    server.execute(() -> tasks.values().forEach(task -> {
                        try {
                            task.run(server);
                        } catch (Throwable e) {
                            LDLib2.LOGGER.error("Period task {} failed", task, e);
                        }
                    }));
                }
                // A period that overran starts the next one at once instead of catching up.
                next = Math.max(next + PERIOD_NANOS, System.nanoTime());
                long wait;
                while ((wait = next - System.nanoTime()) > 0) {
                    LockSupport.parkNanos(wait);
                }
            }
            synchronized (AsyncThreadData.class) {
                WORKERS.remove(server);
            }
        }
    }
}
