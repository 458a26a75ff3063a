package com.lowdragmc.lowdraglib2.uitest.input;

import static org.lwjgl.glfw.GLFW.*;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.window.ModularUIWindow;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.record.CursorPath;
import com.lowdragmc.lowdraglib2.uitest.record.Pacing;

import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * The input motor: a pointer and a keyboard driven at a human pace. Calls queue input, which
 * {@link #tick()} plays frame by frame on the render thread, entering where the window's GLFW
 * callbacks enter (the MouseHandler and KeyboardHandler), so it reaches the UI as a user's does.
 * Pointer moves follow {@link CursorPath} strokes, and every gap comes from {@link Pacing}. The
 * listener hears each press, release, key and character as it is sent.
 */
@OnlyIn(Dist.CLIENT)
public final class InputDriver {
    /** GLFW modifier bits and the key that holds each, in the order they go down. */
    private static final int[][] MODIFIERS = {{GLFW_MOD_CONTROL, GLFW_KEY_LEFT_CONTROL},
            {GLFW_MOD_SHIFT, GLFW_KEY_LEFT_SHIFT}, {GLFW_MOD_ALT, GLFW_KEY_LEFT_ALT}, {GLFW_MOD_SUPER, GLFW_KEY_LEFT_SUPER}};

    /** One queued piece of input, run each frame until it says it is done. */
    private interface Action {
        boolean run(long now);
    }

    private final Minecraft mc;
    private final Pacing pacing;
    private final Queue<Action> queue = new ConcurrentLinkedQueue<>();
    @Nullable
    private volatile InputListener listener;
    private volatile float x = -1, y = -1;
    private int mods, buttons;
    /** Whether the pointer moved since the last press (a drag). */
    private boolean moved;
    /** The next stroke goes across, then down: after a hover, into the submenu it opened. */
    private boolean elbowNext;
    @Nullable
    private volatile Throwable error;

    /** The OS window driven instead of the game window, or null. */
    @Nullable
    private final ModularUIWindow window;
    private final Map<ModularUIWindow, InputDriver> windows = new ConcurrentHashMap<>();

    public InputDriver(Minecraft mc, Pacing pacing) {
        this(mc, pacing, null);
    }

    private InputDriver(Minecraft mc, Pacing pacing, @Nullable ModularUIWindow window) {
        this.mc = mc;
        this.pacing = pacing;
        this.window = window;
    }

    /** The driver of an OS window's pointer and keyboard (GUI pixels of that window), played with this one. */
    public InputDriver forWindow(ModularUIWindow window) {
        return windows.computeIfAbsent(window, w -> new InputDriver(mc, pacing, w));
    }

    public void setListener(@Nullable InputListener listener) {
        this.listener = listener;
    }

    /** The pointer in GUI pixels; negative before the first move. */
    public float cursorX() {
        return x;
    }

    public float cursorY() {
        return y;
    }

    /** Travels to the element's centre. */
    public InputDriver moveTo(UIElement element) {
        return travel(() -> target(element), 1);
    }

    /** {x, y, target size} of an element's centre. */
    public static float[] target(UIElement element) {
        var bounds = ElementBounds.of(element);
        return new float[]{bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height())};
    }

    /** Travels to {x, y, target size}, read when the stroke starts. */
    public InputDriver travel(Supplier<float[]> target, float slowdown) {
        queue.add(new Action() {
            CursorPath path;
            long start;

            @Override
            public boolean run(long now) {
                if (path == null) {
                    var to = target.get();
                    int width = window != null ? window.getModularUI().getScreenWidth() : mc.m_91268_().m_85445_();
                    int height = window != null ? window.getModularUI().getScreenHeight() : mc.m_91268_().m_85446_();
                    float fromX = x < 0 ? width / 2f : x, fromY = y < 0 ? height / 2f : y;
                    path = pacing.travel(fromX, fromY, to[0], to[1], to[2], height, elbowNext, slowdown);
                    elbowNext = false;
                    start = now;
                }
                double ms = (now - start) / 1e6;
                var at = path.at(ms);
                move(at[0], at[1]);
                return ms >= path.durationMs();
            }
        });
        return this;
    }

    /** Travels onto a target and stays: the next stroke leaves it across first, then down. */
    public InputDriver hover(Supplier<float[]> target) {
        travel(target, 1);
        return then(() -> elbowNext = true);
    }

    /** Moves straight to the point and presses there. */
    public InputDriver mouseDown(float x, float y, int button) {
        then(() -> move(x, y));
        return mouseDown(button);
    }

    public InputDriver mouseUp(float x, float y, int button) {
        then(() -> move(x, y));
        return mouseUp(button);
    }

    public InputDriver mouseDown(int button) {
        pause(pacing::beforePress);
        return then(() -> {
            button(button, GLFW_PRESS);
            buttons |= 1 << button;
            moved = false;
            var l = listener;
            if (l != null) l.mouseDown(x, y, button);
        });
    }

    /** Releases after a hold, or after a pause before the drop when the pointer moved. */
    public InputDriver mouseUp(int button) {
        pause(() -> moved ? pacing.beforeDrop() : pacing.pressHold());
        then(() -> {
            button(button, GLFW_RELEASE);
            buttons &= ~(1 << button);
            var l = listener;
            if (l != null) l.mouseUp(x, y, button);
        });
        return pause(pacing::afterRelease);
    }

    /** A chord: the modifiers of {@code modifiers} go down one by one, then the key. */
    public InputDriver key(int key, int modifiers) {
        pause(pacing::beforeKey);
        var held = new ArrayList<int[]>();
        for (var modifier : MODIFIERS) {
            if ((modifiers & modifier[0]) == 0) continue;
            then(() -> keyEvent(modifier[1], modifier[0], true));
            pause(pacing::modifierLead);
            held.add(0, modifier);
        }
        then(() -> keyEvent(key, 0, true));
        pause(pacing::keyHold);
        then(() -> keyEvent(key, 0, false));
        for (var modifier : held) then(() -> keyEvent(modifier[1], modifier[0], false));
        return pause(pacing::afterKey);
    }

    /** Types the text character by character into whatever has focus. */
    public InputDriver type(String text) {
        char previous = 0;
        for (char c : text.toCharArray()) {
            char before = previous;
            pause(() -> pacing.beforeChar(before));
            then(() -> {
                if (window != null) window.onChar(c, mods);
                else mc.f_91068_.m_90889_(handle(), c, mods);
                var l = listener;
                if (l != null) l.charTyped(c);
            });
            previous = c;
        }
        return pause(pacing::afterTyping);
    }

    /** Plays queued input due by now; called on the render thread at the start of each frame. */
    public void tick() {
        long now = Util.m_137569_();
        try {
            for (Action action; (action = queue.peek()) != null && action.run(now); ) queue.poll();
        } catch (Throwable t) {
            error = t;
            abort();
        }
        windows.values().forEach(InputDriver::tick);
    }

    /** Whether all queued input has been played. */
    public boolean isIdle() {
        return queue.isEmpty() && windows.values().stream().allMatch(InputDriver::isIdle);
    }

    /** The failure that stopped queued input, once; null when none. */
    @Nullable
    public Throwable takeError() {
        var t = error;
        error = null;
        for (var driver : windows.values()) if (t == null) t = driver.takeError();
        return t;
    }

    /** Drops queued input and lets go of held buttons and keys; on the render thread. */
    public void abort() {
        queue.clear();
        for (int button = 0; buttons != 0; button++) {
            if ((buttons & 1 << button) == 0) continue;
            button(button, GLFW_RELEASE);
            buttons &= ~(1 << button);
        }
        for (var modifier : MODIFIERS) {
            if ((mods & modifier[0]) != 0) keyEvent(modifier[1], modifier[0], false);
        }
        windows.values().forEach(InputDriver::abort);
    }

    private void button(int button, int action) {
        if (window != null) window.onMouseButton(button, action, mods);
        else mc.f_91067_.m_91530_(handle(), button, action, mods);
    }

    private void move(float toX, float toY) {
        if (toX == x && toY == y) return;
        x = toX;
        y = toY;
        if (buttons != 0) moved = true;
        double scale = window != null ? window.getGuiScale() : mc.m_91268_().m_85449_();
        if (window != null) window.onCursorPos(toX * scale, toY * scale);
        else mc.f_91067_.m_91561_(handle(), toX * scale, toY * scale);
    }

    private void keyEvent(int key, int modifierBit, boolean press) {
        // as GLFW reports them: a modifier's own press does not carry its bit, its release does
        if (window != null) window.onKey(key, 0, press ? GLFW_PRESS : GLFW_RELEASE, mods);
        else mc.f_91068_.m_90893_(handle(), key, 0, press ? GLFW_PRESS : GLFW_RELEASE, mods);
        var l = listener;
        if (l != null) {
            if (press) l.keyDown(key, mods);
            else l.keyUp(key, mods);
        }
        mods = press ? mods | modifierBit : mods & ~modifierBit;
    }

    private long handle() {
        return mc.m_91268_().m_85439_();
    }

    private InputDriver then(Runnable input) {
        queue.add(now -> {
            input.run();
            return true;
        });
        return this;
    }

    private InputDriver pause(LongSupplier ms) {
        queue.add(new Action() {
            long end;
            boolean started;

            @Override
            public boolean run(long now) {
                if (!started) {
                    started = true;
                    end = now + ms.getAsLong() * 1_000_000L;
                }
                return now >= end;
            }
        });
        return this;
    }
}
