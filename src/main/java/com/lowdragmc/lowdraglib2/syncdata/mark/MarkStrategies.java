package com.lowdragmc.lowdraglib2.syncdata.mark;

import com.lowdragmc.lowdraglib2.syncdata.accessor.IMarkFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The registry of {@linkplain IMarkStrategy mark strategies}, ordered by priority: the first
 * strategy (in ascending priority order) able to handle a type marks all its values. Built-in
 * strategies are registered via {@link #init()} and users can add their own with {@link #register}.
 *
 * <p>The mark function returned by {@link #orElse} delegates to the strategy proper to the <b>runtime</b>
 * type of each value, so it also covers sub-typing cases. The per-type lookup is cached and only
 * invalidated when a new strategy is registered.
 */
public final class MarkStrategies {

    private MarkStrategies() {}

    private record Holder(IMarkStrategy<?, ?> strategy, int priority) {}

    /** A cached lookup result, valid only while {@code among} is the current strategy list. */
    private record Lookup(List<Holder> among, @Nullable IMarkStrategy<Object, Object> strategy) {}

    /**
     * Replaced wholesale with an immutable list on every register, so find reads a consistent list
     * without locking.
     */
    private static volatile List<Holder> strategies = List.of();
    private static final Map<Class<?>, Lookup> LOOKUP = new ConcurrentHashMap<>();
    private static boolean initialized;

    /** Registers a strategy; lower priorities are consulted first, equal ones in registration order. */
    public static synchronized void register(IMarkStrategy<?, ?> strategy, int priority) {
        var next = new ArrayList<>(strategies);
        int i = 0;
        while (i < next.size() && next.get(i).priority <= priority) i++;
        // New entries go after every entry of lower or equal priority. For example, registering at
        // 1000 into [-1, 1000] puts it at index 2.
        next.add(i, new Holder(strategy, priority));
        strategies = List.copyOf(next);
    }

    /** Finds the strategy proper to the given type, or {@code null} if none handles it. */
    @Nullable
    public static IMarkStrategy<Object, Object> find(Class<?> type) {
        // Read once, so the scan and the cache entry refer to the same list.
        var among = strategies;
        var lookup = LOOKUP.get(type);
        // The identity check is enough, since every register installs a new list object. Any
        // cached entry from before a registration is recomputed.
        if (lookup == null || lookup.among != among) {
            IMarkStrategy<Object, Object> strategy = null;
            for (var holder : among) {
                if (holder.strategy.test(type)) {
                    strategy = (IMarkStrategy<Object, Object>) holder.strategy;
                    break;
                }
            }
            lookup = new Lookup(among, strategy);
            // A null result is cached too. Concurrent callers may compute the same entry; for the
            // same list they store equal results.
            LOOKUP.put(type, lookup);
        }
        return lookup.strategy;
    }

    /**
     * The mark strategy to use when supposed to receive a sub-type of the original method param-type
     * and should try foremost to find the best suited sub-strategy for that and fall back to the provided
     * {@code fallback} if it can't find one.
     */
    public static <T> IMarkFunction<T, Object> orElse(IMarkFunction<? super T, ?> fallback) {
        return new WithFallback<>((IMarkFunction<Object, Object>) fallback);
    }

    /** Whether the method obtained by the given {@code name} and {@code parameters} is declared by the {@code owner}. */
    public static boolean isDeclaredBy(Class<?> type, Class<?> owner, String name, Class<?>... parameters) {
        try {
            // getMethod only sees public methods, inherited ones included.
            return type.getMethod(name, parameters).getDeclaringClass() == owner;
        } catch (NoSuchMethodException | LinkageError e) {
            return false;
        }
    }

    /** Registers the built-in strategies, once. */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        // Priority -1 sorts before the handlers' 1000, so a versioned handler is marked by its
        // version.
        register(new ContentVersionStrategy(), -1); // consulted before the handler strategies
        register(new ItemHandlerStrategy(), 1000);
        register(new FluidStorageStrategy(), 1000);
    }

    private record Marked(IMarkFunction<Object, Object> by, Object mark) {}

    private record WithFallback<T>(IMarkFunction<Object, Object> fallback) implements IMarkFunction<T, Object> {
        private IMarkFunction<Object, Object> markerOf(T value) {
            // Uses the runtime class, so subtypes get their own strategy. The value must be
            // non-null.
            var strategy = find(value.getClass());
            return strategy == null ? fallback : strategy;
        }

        @Override
        public @NotNull Object obtainManagedMark(@NotNull T value) {
            var by = markerOf(value);
            // The mark records which function produced it, so a later switch of function can be
            // detected.
            return new Marked(by, by.obtainManagedMark(value));
        }

        @Override
        public boolean areDifferent(@NotNull Object mark, @NotNull T value) {
            var by = markerOf(value);
            // A mark made by another function, or one not wrapped at all, counts as dirty without
            // consulting either function.
            return !(mark instanceof Marked m && m.by == by) || by.areDifferent(m.mark, value);
        }

        @Override
        public Object updateMark(@NotNull Object mark, @NotNull T value) {
            var by = markerOf(value);
            if (mark instanceof Marked m && m.by == by) {
                var next = by.updateMark(m.mark, value);
                // A null from the inner function still means nothing to re-arm.
                return next == null ? null : new Marked(by, next);
            }
            return new Marked(by, by.obtainManagedMark(value)); // marker switched: re-arm from scratch
        }
    }
}
