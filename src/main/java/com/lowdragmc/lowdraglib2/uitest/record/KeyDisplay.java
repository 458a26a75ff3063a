package com.lowdragmc.lowdraglib2.uitest.record;

import static org.lwjgl.glfw.GLFW.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.IntFunction;

/**
 * The key display — key combinations in a stack, consecutive identical presses merged
 * into one counted entry, and never more than {@link #MAX_KEYS} entries at once: the
 * oldest are dropped first.
 */
final class KeyDisplay {

    /** Entry life cycle: entrance, linger after the last update, fade out. */
    static final long APPEAR_NANOS = 120_000_000L;
    /**
     * An entry is removed LINGER + FADE = 1.8s after its last update.
     */
    static final long LINGER_NANOS = 1_500_000_000L;
    static final long FADE_NANOS = 300_000_000L;

    /** Consecutive same-class presses within this window join into one entry. */
    static final long JOIN_NANOS = 1_200_000_000L;

    /** Most entries ever kept at once; older ones are dropped. */
    static final int MAX_KEYS = 4;

    /** Characters kept visible of an ongoing typed string (the head is replaced by …). */
    static final int TYPED_TAIL = 28;

    enum Kind {
        // MODIFIERS entries stay open: a click amends the held combination
        // ("Ctrl" becomes "Ctrl + Right Click").
        MODIFIERS, CHORD, TYPED, SCROLL
    }

    /** One display entry. */
    static final class Key {
        final Kind kind;
        String label;
        int count = 1;
        final long createdAt;
        long updatedAt;
        /** On-screen left x in px, NaN = not placed yet. */
        float x = Float.NaN;

        private Key(Kind kind, String label, long now) {
            this.kind = kind;
            this.label = label;
            this.createdAt = now;
            this.updatedAt = now;
        }

        /** Rendered text: "{label}  ×N" or the tail-only shape of a typed string. */
        String text() {
            if (kind == Kind.TYPED && label.length() > TYPED_TAIL) {
                // The ellipsis plus the last TYPED_TAIL - 1 characters gives exactly TYPED_TAIL
                // characters. A 40-character string shows "…" plus its last 27.
                return "…" + label.substring(label.length() - (TYPED_TAIL - 1));
            }
            return count > 1 ? label + "  ×" + count : label;
        }

        /** Entrance progress 0->1. */
        float appear(long now) { return Math.min(1f, (now - createdAt) / (float) APPEAR_NANOS); }

        /** Overall opacity: full while lingering, fading out afterwards, 0 when dead. */
        float alpha(long now) {
            long idle = now - updatedAt;
            float fade = idle < LINGER_NANOS ? 1f
                    : Math.max(0f, 1f - (idle - LINGER_NANOS) / (float) FADE_NANOS);
            // appear scales the opacity too, so a new entry fades in over its first 120ms. At
            // 1.65s idle the fade is 0.5.
            return appear(now) * fade;
        }
    }

    private final List<Key> keys = new ArrayList<>();
    private final List<String> heldModifiers = new ArrayList<>();
    private final IntFunction<String> layoutName;

    KeyDisplay() {
        this(keyCode -> {
            // glfwGetKeyName returns null for keys with no printable layout name. Those keys show
            // as "Key" plus the code.
            String name = glfwGetKeyName(keyCode, 0);
            return name == null ? "Key " + keyCode : name.toUpperCase(Locale.ROOT);
        });
    }

    KeyDisplay(IntFunction<String> layoutName) {
        this.layoutName = layoutName;
    }

    /** The live display list, with fully faded entries removed. */
    List<Key> visible(long now) {
        // The threshold is the moment alpha reaches 0. This is the live list, not a copy, so later
        // events change what the caller holds.
        keys.removeIf(key -> now - key.updatedAt >= LINGER_NANOS + FADE_NANOS);
        return keys;
    }

    /** Amend a modifier-only entry with a click: "Ctrl" -> "Ctrl + Right Click". */
    void mouseDown(int button, long now) {
        Key last = latest();
        if (last != null && last.kind == Kind.MODIFIERS) {
            // Only the latest entry can be amended. If anything was pushed after the modifiers,
            // the click is not shown.
            last.label += " + " + buttonName(button); // extend even after the join window
            last.updatedAt = now;
        }
    }

    /** A wheel tick is a distinct instant action: one entry, burst-merged like repeats. */
    void scroll(double dy, long now) {
        // A dy of 0 shows as "Scroll ↓".
        push(Kind.SCROLL, dy > 0 ? "Scroll ↑" : "Scroll ↓", true, now);
    }

    void keyDown(int keyCode, long now) {
        String modifier = modifierName(keyCode);
        if (modifier != null) {
            // Left and right keys share one name, and repeats are ignored, so each name is held
            // once.
            if (!heldModifiers.contains(modifier)) heldModifiers.add(modifier);
            // Modifier presses within the join window grow one modifier-only entry;
            // a longer gap starts a new one.
            Key last = latest();
            // The label uses the fixed modifier order, not press order: Shift then Ctrl reads
            // "Ctrl + Shift".
            String label = String.join(" + ", orderedModifiers());
            if (last != null && last.kind == Kind.MODIFIERS && now - last.updatedAt < JOIN_NANOS) {
                last.label = label;
                last.updatedAt = now;
            } else {
                push(Kind.MODIFIERS, label, false, now);
            }
            return;
        }
        // A modifier-only entry while modifiers are still held was an intermediate of
        // this combination — drop it in favour of the full chord.
        Key last = latest();
        // A modifier-only entry left after every modifier was released stays in the list.
        if (last != null && last.kind == Kind.MODIFIERS && !heldModifiers.isEmpty()) {
            keys.remove(last);
        }
        String key = keyName(keyCode);
        String label = heldModifiers.isEmpty() ? key
                : String.join(" + ", orderedModifiers()) + " + " + key;
        // Counted, so repeating the same chord within the join window shows e.g. "Ctrl + S  ×3".
        push(Kind.CHORD, label, true, now);
    }

    void keyUp(int keyCode) {
        String modifier = modifierName(keyCode);
        // Removal is by name and does nothing when the name is not held.
        if (modifier != null) heldModifiers.remove(modifier);
    }

    /** Characters in quick succession join into one growing entry. */
    void charTyped(char c, long now) {
        Key last = latest();
        // Typed entries are never counted; each character extends the label instead.
        if (last != null && last.kind == Kind.TYPED && now - last.updatedAt < JOIN_NANOS) {
            last.label += c;
            last.updatedAt = now;
        } else {
            push(Kind.TYPED, String.valueOf(c), false, now);
        }
    }

    /**
     * Append an entry (or bump the latest when counting the same action in a burst),
     * dropping the oldest beyond the cap.
     */
    private void push(Kind kind, String label, boolean counted, long now) {
        Key last = latest();
        // Bursts only merge into the latest entry, never into an older one.
        if (counted && last != null && last.kind == kind && last.label.equals(label)
                && now - last.updatedAt < JOIN_NANOS) {
            last.count++;
            last.updatedAt = now;
            return;
        }
        keys.add(new Key(kind, label, now));
        // Oldest entries go first.
        while (keys.size() > MAX_KEYS) keys.remove(0);
    }

    private Key latest() {
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    private List<String> orderedModifiers() {
        ArrayList<String> ordered = new ArrayList<>(heldModifiers.size());
        // Fixed display order for modifier names, whatever order they were pressed in.
        for (String name : new String[]{"Ctrl", "Shift", "Alt", "Win"}) {
            if (heldModifiers.contains(name)) ordered.add(name);
        }
        return ordered;
    }

    private static String modifierName(int keyCode) {
        return switch (keyCode) {
            case GLFW_KEY_LEFT_CONTROL, GLFW_KEY_RIGHT_CONTROL -> "Ctrl";
            case GLFW_KEY_LEFT_SHIFT, GLFW_KEY_RIGHT_SHIFT -> "Shift";
            case GLFW_KEY_LEFT_ALT, GLFW_KEY_RIGHT_ALT -> "Alt";
            case GLFW_KEY_LEFT_SUPER, GLFW_KEY_RIGHT_SUPER -> "Win";
            default -> null;
        };
    }

    private static String buttonName(int button) {
        return switch (button) {
            case GLFW_MOUSE_BUTTON_LEFT -> "Click";
            case GLFW_MOUSE_BUTTON_RIGHT -> "Right Click";
            case GLFW_MOUSE_BUTTON_MIDDLE -> "Middle Click";
            // Buttons beyond the middle one also show as "Click".
            default -> "Click";
        };
    }

    /**
     * Readable name: English names for common keys, F-keys, letters and digits; any
     * other key falls back to the layout name.
     */
    private String keyName(int keyCode) {
        return switch (keyCode) {
            case GLFW_KEY_ENTER, GLFW_KEY_KP_ENTER -> "Enter";
            case GLFW_KEY_ESCAPE -> "Esc";
            case GLFW_KEY_TAB -> "Tab";
            case GLFW_KEY_BACKSPACE -> "Backspace";
            case GLFW_KEY_DELETE -> "Delete";
            case GLFW_KEY_INSERT -> "Insert";
            case GLFW_KEY_HOME -> "Home";
            case GLFW_KEY_END -> "End";
            case GLFW_KEY_PAGE_UP -> "PgUp";
            case GLFW_KEY_PAGE_DOWN -> "PgDn";
            case GLFW_KEY_SPACE -> "Space";
            case GLFW_KEY_UP -> "↑";
            case GLFW_KEY_DOWN -> "↓";
            case GLFW_KEY_LEFT -> "←";
            case GLFW_KEY_RIGHT -> "→";
            default -> {
                // GLFW numbers F1 to F25 contiguously, so the offset gives the F-key number.
                if (keyCode >= GLFW_KEY_F1 && keyCode <= GLFW_KEY_F25) {
                    yield "F" + (keyCode - GLFW_KEY_F1 + 1);
                }
                // GLFW codes for letters and digits equal their ASCII uppercase and digit codes.
                if (keyCode >= 'A' && keyCode <= 'Z') yield String.valueOf((char) keyCode);
                if (keyCode >= '0' && keyCode <= '9') yield String.valueOf((char) keyCode);
                yield layoutName.apply(keyCode);
            }
        };
    }
}
