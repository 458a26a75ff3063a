package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongConsumer;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

/**
 * A live UI: attaches the tree, lays it out every frame at the screen's GUI size, draws it and
 * turns the host's input into element events. Attaching, ids and layout never touch the client.
 */
public class ModularUI {
    public final UI ui;
    final Map<String, UIElement> ids = new HashMap<>();
    private final List<LongConsumer> frameCallbacks = new ArrayList<>();
    private int screenWidth, screenHeight;
    private boolean attached, laidOut, removed;
    @Nullable
    private UIElement focused, hovered, pressed;

    public ModularUI(UI ui, @Nullable Player player) {
        this.ui = ui;
    }

    /** The UI hosted by a screen, or null. */
    @Nullable
    public static ModularUI of(@Nullable Screen screen) {
        if (screen instanceof ModularUIContainerScreen host) return host.modularUI;
        return screen instanceof ModularUIScreen host ? host.modularUI : null;
    }

    /** Attaches the tree (once); the menu, if any, is the container the UI is opened for. */
    public void setMenu(@Nullable AbstractContainerMenu menu) {
        if (attached) return;
        attached = true;
        ui.rootElement.attach(this);
    }

    /** Called by the host with its GUI size, at opening and on every resize. */
    public void init(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        setMenu(null);
        layout();
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isLaidOut() {
        return laidOut;
    }

    private void layout() {
        var root = ui.rootElement;
        root.node.computeLayout(screenWidth, screenHeight);
        root.updatePosition(0, 0);
        laidOut = true;
    }

    /** Runs the frame callbacks with the game's frame time, lays the tree out and draws it. */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long nanos = Util.m_137569_();
        for (var callback : List.copyOf(frameCallbacks)) callback.accept(nanos);
        layout();
        ui.rootElement.draw(graphics, mouseX, mouseY, partialTick);
    }

    public void addFrameCallback(LongConsumer callback) {
        frameCallbacks.add(callback);
    }

    @Nullable
    public UIElement getElementById(String id) {
        return ids.get(id);
    }

    @Nullable
    public UIElement hitTestAtScreen(float x, float y) {
        return ui.rootElement.hitTest(x, y);
    }

    @Nullable
    public UIElement getFocusedElement() {
        return focused;
    }

    public void requestFocus(@Nullable UIElement element) {
        if (element == focused) return;
        var old = focused;
        focused = element;
        if (old != null) dispatch(new UIEvent("focusOut", old));
    }

    /** Sends the event to its target and its ancestors until stopped; true if it was stopped. */
    private static boolean dispatch(UIEvent event) {
        for (var e = event.target; e != null && !event.stopped; e = e.getParent()) e.fire(event);
        return event.stopped;
    }

    private static UIEvent pointer(String type, UIElement target, double x, double y, int button) {
        var event = new UIEvent(type, target);
        event.x = (float) x;
        event.y = (float) y;
        event.button = button;
        return event;
    }

    /** Presses on the element under the pointer; focuses it or its nearest focusable ancestor. */
    public boolean mouseDown(double x, double y, int button) {
        var hit = hitTestAtScreen((float) x, (float) y);
        pressed = hit;
        var focus = hit;
        while (focus != null && !focus.focusable) focus = focus.getParent();
        requestFocus(focus);
        if (hit != null) dispatch(pointer("mouseDown", hit, x, y, button));
        return hit != null;
    }

    /** Releases; a release over the pressed element or its subtree clicks the pressed element. */
    public boolean mouseUp(double x, double y, int button) {
        var hit = hitTestAtScreen((float) x, (float) y);
        var down = pressed;
        pressed = null;
        if (down != null && hit != null && hit.getStructurePath().contains(down)) {
            dispatch(pointer("click", down, x, y, button));
        }
        return hit != null;
    }

    /** Moving with a button held drags the pressed element. */
    public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        if (pressed == null) return false;
        dispatch(pointer("drag", pressed, x, y, button));
        return true;
    }

    /** Elements the pointer comes over hear "mouseEnter". */
    public void mouseMove(double x, double y) {
        var hit = hitTestAtScreen((float) x, (float) y);
        if (hit == hovered) return;
        var left = hovered == null ? List.<UIElement>of() : hovered.getStructurePath();
        hovered = hit;
        if (hit != null) for (var e : hit.getStructurePath()) if (!left.contains(e)) e.fire(new UIEvent("mouseEnter", e));
    }

    public boolean mouseScrolled(double x, double y, double delta) {
        var hit = hitTestAtScreen((float) x, (float) y);
        if (hit == null) return false;
        var event = pointer("wheel", hit, x, y, -1);
        event.delta = (float) delta;
        return dispatch(event);
    }

    /** Keys go to the focused element; true if a listener took them. */
    public boolean keyDown(int keyCode, int scanCode, int modifiers) {
        if (focused == null) return false;
        var event = new UIEvent("keyDown", focused);
        event.keyCode = keyCode;
        event.modifiers = modifiers;
        return dispatch(event);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        if (focused == null) return false;
        var event = new UIEvent("charTyped", focused);
        event.codePoint = codePoint;
        return dispatch(event);
    }

    /** Tears the UI down: every element hears "removed". */
    public void onRemoved() {
        if (removed) return;
        removed = true;
        ui.rootElement.teardown(false);
    }

    /** Ends this UI without tearing its tree down, as another host takes the tree over. */
    public void release() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Drops an element that left the tree from the focus, hover and press state. */
    void forget(UIElement element) {
        if (focused == element) focused = null;
        if (hovered == element) hovered = null;
        if (pressed == element) pressed = null;
    }
}
