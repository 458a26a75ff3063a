package com.lowdragmc.lowdraglib2.gui.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;

import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDisplay;
import dev.vfyjxf.taffy.tree.TaffyNode;

import org.jetbrains.annotations.Nullable;

/**
 * A node of a UI tree, laid out as a flexbox (a column unless its layout says otherwise), drawn
 * with its background and content, and receiving events. Setters chain.
 */
public class UIElement {
    private static final Pattern SELECTOR_PART = Pattern.compile("([#.]?)([\\w-]+)");

    protected final TaffyNode node = new TaffyNode();
    private final Layout layout = new Layout(node.style);
    private final Style style = new Style();
    private final List<UIElement> children = new ArrayList<>();
    private final Set<String> classes = new HashSet<>();
    private final Map<String, List<Consumer<UIEvent>>> listeners = new HashMap<>();
    @Nullable
    private UIElement parent;
    @Nullable
    private ModularUI modularUI;
    @Nullable
    private String id;
    /** Whether a press on it (or on a child that is not focusable itself) focuses it. */
    protected boolean focusable;
    private float positionX, positionY;

    public UIElement() {
        node.style.flexDirection = FlexDirection.COLUMN;
    }

    public UIElement setId(@Nullable String id) {
        if (modularUI != null) {
            if (this.id != null) modularUI.ids.remove(this.id, this);
            if (id != null) modularUI.ids.put(id, this);
        }
        this.id = id;
        return this;
    }

    public UIElement addClass(String className) {
        classes.add(className);
        return this;
    }

    public boolean hasClass(String className) {
        return classes.contains(className);
    }

    public UIElement layout(Consumer<Layout> builder) {
        builder.accept(layout);
        return this;
    }

    public Layout getLayout() {
        return layout;
    }

    public UIElement style(Consumer<Style> builder) {
        builder.accept(style);
        return this;
    }

    /** A hidden element is laid out as 0x0, is not drawn and is never hit. */
    public UIElement setDisplay(boolean display) {
        node.style.display = display ? TaffyDisplay.FLEX : TaffyDisplay.NONE;
        return this;
    }

    /** Whether this and all its ancestors are displayed. */
    public boolean isDisplayed() {
        for (var e = this; e != null; e = e.parent) {
            if (e.node.style.display == TaffyDisplay.NONE) return false;
        }
        return true;
    }

    /**
     * Appends a child, taking it from its old parent.
     *
     * @throws IllegalArgumentException if the child is this element or one of its ancestors
     */
    public UIElement addChild(UIElement child) {
        for (var e = this; e != null; e = e.parent) {
            if (e == child) throw new IllegalArgumentException("adding " + child + " would make a cycle");
        }
        if (child.parent != null) child.parent.removeChild(child);
        children.add(child);
        node.addChild(child.node);
        child.parent = this;
        if (modularUI != null) child.attach(modularUI);
        return this;
    }

    public UIElement addChildren(UIElement... children) {
        for (var child : children) addChild(child);
        return this;
    }

    /** Removes a child; if the tree is attached, its subtree hears "removed" and leaves the id map. */
    public void removeChild(UIElement child) {
        if (child.parent != this) return;
        children.remove(child);
        node.removeChild(child.node);
        child.parent = null;
        if (modularUI != null) child.teardown(true);
    }

    /**
     * Puts the children in the given order.
     *
     * @throws IllegalArgumentException unless the list is exactly the children rearranged
     */
    public void reorderChildren(List<UIElement> order) {
        if (order.size() != children.size() || !new HashSet<>(order).equals(new HashSet<>(children))) {
            throw new IllegalArgumentException("not a permutation of the children: " + order);
        }
        children.clear();
        children.addAll(order);
        node.setChildren(order.stream().map(e -> e.node).toList());
    }

    public List<UIElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Nullable
    public UIElement getParent() {
        return parent;
    }

    @Nullable
    public ModularUI getModularUI() {
        return modularUI;
    }

    /** Where this element's content goes: the element itself unless it is a container. */
    public UIElement getContentHost() {
        return this;
    }

    /** The root first, this element last. */
    public List<UIElement> getStructurePath() {
        var path = new ArrayList<UIElement>();
        for (var e = this; e != null; e = e.parent) path.add(0, e);
        return path;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public float getSizeWidth() {
        return node.width();
    }

    public float getSizeHeight() {
        return node.height();
    }

    public boolean isMouseOver(double x, double y) {
        return isDisplayed() && contains((float) x, (float) y);
    }

    public boolean isFocused() {
        return modularUI != null && modularUI.getFocusedElement() == this;
    }

    public UIElement addEventListener(String type, Consumer<UIEvent> listener) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
        return this;
    }

    /** Runs this element's listeners of the event's type (no bubbling). */
    protected void fire(UIEvent event) {
        var list = listeners.get(event.type);
        if (list != null) List.copyOf(list).forEach(l -> l.accept(event));
    }

    /**
     * The descendants (not this element) matching a selector: compounds of {@code Type},
     * {@code .class} and {@code #id} (Type = a simple class name of the element's class or a
     * superclass), separated by spaces for descendants.
     */
    public Stream<UIElement> select(String selector) {
        var parts = selector.trim().split("\\s+");
        return descendants().filter(e -> e.matches(parts, parts.length - 1));
    }

    public Stream<UIElement> selectId(String id) {
        return descendants().filter(e -> id.equals(e.id));
    }

    private Stream<UIElement> descendants() {
        return children.stream().flatMap(c -> Stream.concat(Stream.of(c), c.descendants()));
    }

    private boolean matches(String[] parts, int last) {
        if (!matches(parts[last])) return false;
        if (last == 0) return true;
        for (var a = parent; a != null; a = a.parent) {
            if (a.matches(parts, last - 1)) return true;
        }
        return false;
    }

    private boolean matches(String compound) {
        var m = SELECTOR_PART.matcher(compound);
        while (m.find()) {
            var name = m.group(2);
            boolean ok = switch (m.group(1)) {
                case "#" -> name.equals(id);
                case "." -> classes.contains(name);
                default -> isType(name);
            };
            if (!ok) return false;
        }
        return true;
    }

    private boolean isType(String simpleName) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) return true;
        }
        return false;
    }

    void attach(ModularUI mui) {
        modularUI = mui;
        if (id != null) mui.ids.put(id, this);
        if (mui.ui.stylesheet != null) mui.ui.stylesheet.apply(this);
        for (var child : children) child.attach(mui);
    }

    /** Fires "removed" on the subtree; when unlinking, also takes it out of its modular UI. */
    void teardown(boolean unlink) {
        fire(new UIEvent("removed", this));
        for (var child : children) child.teardown(unlink);
        if (unlink && modularUI != null) {
            if (id != null) modularUI.ids.remove(id, this);
            modularUI.forget(this);
            modularUI = null;
        }
    }

    /** Sets the absolute positions of the subtree from the last layout. */
    void updatePosition(float parentX, float parentY) {
        positionX = parentX + node.x();
        positionY = parentY + node.y();
        float x = positionX - childOffsetX(), y = positionY - childOffsetY();
        for (var child : children) child.updatePosition(x, y);
    }

    /** How far the children are scrolled. */
    protected float childOffsetX() {
        return 0;
    }

    protected float childOffsetY() {
        return 0;
    }

    private boolean contains(float x, float y) {
        return x >= positionX && y >= positionY && x < positionX + getSizeWidth() && y < positionY + getSizeHeight();
    }

    /** The deepest displayed element under the point, not looking past overflow-hidden edges. */
    @Nullable
    UIElement hitTest(float x, float y) {
        if (node.style.display == TaffyDisplay.NONE) return null;
        boolean inside = contains(x, y);
        if (!inside && node.style.overflowHidden) return null;
        for (int i = children.size() - 1; i >= 0; i--) {
            var hit = children.get(i).hitTest(x, y);
            if (hit != null) return hit;
        }
        return inside ? this : null;
    }

    /** Draws the background, then (clipped when overflow is hidden) the content and the children. */
    protected void draw(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (node.style.display == TaffyDisplay.NONE) return;
        float w = getSizeWidth(), h = getSizeHeight();
        if (style.background != null) style.background.draw(graphics, mouseX, mouseY, positionX, positionY, w, h, partialTick);
        boolean clip = node.style.overflowHidden;
        if (clip) {
            graphics.m_280588_((int) Math.floor(positionX), (int) Math.floor(positionY),
                    (int) Math.ceil(positionX + w), (int) Math.ceil(positionY + h));
        }
        drawContent(graphics, mouseX, mouseY, partialTick);
        for (var child : children) child.draw(graphics, mouseX, mouseY, partialTick);
        if (clip) graphics.m_280618_();
    }

    protected void drawContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (id == null ? "" : "#" + id);
    }
}
