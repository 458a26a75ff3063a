// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestInfo (a stand-in, not the game's code).
// One running test: its function runs on its first tick, then its each-tick runnables every tick,
// until it succeeds, fails or times out.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestInfo {
    final String name;
    final Method method;
    final ServerLevel level;
    final BlockPos origin;
    final int timeoutTicks;
    private final List<Runnable> eachTick = new ArrayList<>();
    private final String setupError;
    private long tick = -1;
    private boolean done;
    private Throwable error;

    GameTestInfo(String name, Method method, ServerLevel level, BlockPos origin, String setupError) {
        this.name = name;
        this.method = method;
        this.level = level;
        this.origin = origin;
        this.timeoutTicks = method.getAnnotation(GameTest.class).timeoutTicks();
        this.setupError = setupError;
    }

    void tick() {
        if (done) return;
        tick++;
        // The function runs on the first tick with no structure placed; the game places the
        // template and waits its setup ticks first.
        if (tick == 0) {
            if (setupError != null) {
                fail(new GameTestAssertException(setupError));
                return;
            }
            try {
                method.invoke(null, new GameTestHelper(this));
            } catch (Throwable t) {
                fail(t instanceof InvocationTargetException e ? e.getCause() : t);
            }
        }
        if (tick < timeoutTicks) {
            for (var runnable : List.copyOf(eachTick)) {
                if (done) return;
                try {
                    runnable.run();
                } catch (Throwable t) {
                    fail(t);
                }
            }
        }
        // The game fails a timeout with its own timeout exception, not an assert exception.
        if (!done && tick > timeoutTicks) fail(new GameTestAssertException("Didn't succeed or fail within " + timeoutTicks + " ticks"));
    }

    void onEachTick(Runnable runnable) {
        eachTick.add(runnable);
    }

    void succeed() {
        done = true;
    }

    private void fail(Throwable t) {
        if (done) return;
        error = t;
        done = true;
        if (!(t instanceof GameTestAssertException)) t.printStackTrace();
    }

    boolean isDone() {
        return done;
    }

    /** The failure message, or null when the test passed. */
    String errorMessage() {
        return error == null ? null : error instanceof GameTestAssertException ? error.getMessage() : String.valueOf(error);
    }
}
