/*
 * Defines a development-only UI test scenario that opens the test editor, tears its inspector view
 * into a native window and checks that window's own GUI scale. The scale is chosen by driving the
 * real right-click and View menus through test input. Steps run in order and share state through
 * TestContext keys. The game's scale and UI width are recorded first, and every later "follows the
 * game" or "did not move" check compares against them. The editor window and its original
 * appearance values are stored so the teardowns can restore them. Lookup helpers walk the element
 * tree and throw when a window or entry is missing, so the step fails instead of acting on the
 * wrong element.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.client.window.OsWindowManager;
import com.lowdragmc.lowdraglib2.editor.settings.AppearanceSettings;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.editor.ui.floating.FloatingLayout;
import com.lowdragmc.lowdraglib2.editor.ui.floating.FloatingViewWindow;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Menu;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Tab;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.window.ModularUIWindow;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.test.TestEditor;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;

/**
 * Scenario for the per-window GUI scale.
 *
 * <p>A view torn out of the editor draws at the scale its window sets - independently of the
 * game's - and keeps that scale with the layout when it is docked, saved and reopened.
 *
 * <p>The scale is chosen from the real right-click menus, driven through the test input.
 */
@LDLRegisterClient(name = "os_window_gui_scale", registry = "ldlib2:ui_scenario",
        group = "ldlib2", environment = RegistrationEnvironment.DEV_ONLY)
public class OsWindowGuiScaleScenario implements UIScenario {

    /**
     * Context key for the game window's scale, stored as a boxed double by the baseline step and
     * unboxed by gameScale. It is read before any view is floated.
     */
    private static final String GAME_SCALE = "game_scale";
    /**
     * Context key for the editor's UI width in the game window. It is read back as an Integer to
     * prove that changing a floated view's scale left the game-window layout alone.
     */
    private static final String GAME_UI_WIDTH = "game_ui_width";

    /** The editor put into a window of its own, and the settings it started at. */
    private static final String EDITOR_WINDOW = "editor_window";
    /**
     * Context keys for the user's screen scale and prefer-OS-window values before the scenario
     * overwrites them. The teardown restores them only when both were recorded and the editor
     * window exists.
     */
    private static final String ORIGINAL_SETTING = "original_screen_scale";
    private static final String ORIGINAL_PREFERENCE = "original_prefer_os_window";

    /** The marker classes that tell a menu's branch rows from its leaf rows. */
    private static final String BRANCH = "__menu_branch-node__";
    /**
     * Filtering by marker lets a lookup match only the kind of row it wants: branch rows are
     * hovered to open their submenu, and leaf rows are clicked to pick a value.
     */
    private static final String LEAF = "__menu_leaf-node__";

    @Override
    public void configure(ScenarioOptions options) {
        // Waits 60 ms for things to settle by default and tags the scenario for selection. It asks
        // for a game GUI scale of 2, so picking 1 or 4 later is a visible change away from the
        // game's value.
        options.defaultSettleMs(60).tags("editor", "window", "scale").guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // Steps run top to bottom. Each frames(n) gives the windows n rendered frames before the
        // next step, and the checks after resizes and menu picks rely on that delay.
        s.openModularUI("editor", ctx -> new ModularUI(UI.of(new TestEditor()), ctx.player()))
                .awaitScreen(ModularUIScreen.class)
                .awaitModularUI()
                .waitUntil("the editor has laid out", ctx -> editor(ctx).centerWindow.getSizeWidth() > 0)
                .step("remember the game window's scale and layout", ctx -> {
                    // The baseline is read once, before anything is floated. Later checks compare
                    // the floated window and the game window against this value.
                    ctx.put(GAME_SCALE, ctx.mc().m_91268_().m_85449_());
                    ctx.put(GAME_UI_WIDTH, ctx.requireUI().getScreenWidth());
                })

                // Torn off, a view draws at the game's scale by default.
                .group("a floated tab follows the game by default", g -> g
                        .step("float the inspector", ctx -> ctx.check("floated",
                                editor(ctx).getFloatingViews().floatView(editor(ctx).inspectorView)))
                        .frames(20)
                        .step("size its window", ctx -> floating(ctx).window().setSize(1300, 1000)).frames(15)
                        .check("it follows the game",
                                ctx -> floating(ctx).getGuiScaleSetting() == -1
                                        && floating(ctx).getGuiScale() == gameScale(ctx))
                        .check("its UI is laid out at that scale", ctx -> laidOutAt(floating(ctx), gameScale(ctx)))
                        .check("its tab strip has height", ctx -> {
                            // The container is checked for null so that a view placed nowhere
                            // fails the check instead of throwing.
                            var container = editor(ctx).inspectorView.getViewContainer();
                            return container != null && container.tabView.tabHeaderContainer.getSizeHeight() > 0;
                        })
                        .check("its context is the game window's", ctx -> sameContext(
                                ctx.mc().m_91268_().m_85439_(), floating(ctx).window().handle())))

                // Right-clicking the title bar offers "Window Scale"; picking a size sets that
                // view's scale alone, whatever the game window does.
                .group("its title bar's right-click menu gives it a scale of its own", g -> g
                        .step("right-click the title bar", ctx -> ctx.input(floating(ctx))
                                .moveTo(floating(ctx).getRoot().titleLabel)
                                .mouseDown(1).mouseUp(1))
                        .frames(5)
                        .step("open Window Scale", ctx -> ctx.input(floating(ctx))
                                .moveTo(menuEntry(floating(ctx), BRANCH, "editor.window.scale")))
                        .frames(5)
                        .check("it offers following the game",
                                ctx -> menuEntries(floating(ctx), LEAF, "editor.window.scale.follow_game").size() == 1)
                        .step("pick 1", ctx -> clickMenuEntry(ctx, floating(ctx), LEAF, "1")).frames(10)
                        .check("the window draws at 1",
                                ctx -> floating(ctx).getGuiScaleSetting() == 1
                                        && floating(ctx).getGuiScale() == 1.0)
                        .check("its UI is laid out at 1", ctx -> laidOutAt(floating(ctx), 1.0))
                        // Both halves: the window followed it, and the game did not move.
                        .check("the game's scale did not move",
                                ctx -> ctx.mc().m_91268_().m_85449_() == gameScale(ctx))
                        .check("nor did the editor in the game window",
                                ctx -> ctx.requireUI().getScreenWidth() == ((Integer) ctx.get(GAME_UI_WIDTH)))
                        .screenshotSurface("01_floated_tab_at_scale_1",
                                ctx -> floating(ctx).surface()))

                .group("at the new scale clicks still land on what is under them", g -> g
                        .step("right-click the title bar again", ctx -> ctx.input(floating(ctx))
                                .moveTo(floating(ctx).getRoot().titleLabel).mouseDown(1).mouseUp(1))
                        .frames(5)
                        .step("open Window Scale", ctx -> ctx.input(floating(ctx))
                                .moveTo(menuEntry(floating(ctx), BRANCH, "editor.window.scale")))
                        .frames(5)
                        .step("pick auto", ctx -> clickMenuEntry(ctx, floating(ctx), LEAF, "options.guiScale.auto"))
                        .frames(10)
                        // "Auto" is the largest scale at which the UI stays at least 320x240.
                        .check("auto is the largest scale that keeps the UI at 320x240",
                                ctx -> floating(ctx).getGuiScaleSetting() == 0
                                        && floating(ctx).getGuiScale() == largestFitting(floating(ctx))))

                .group("the tab's own right-click menu has the scale too", g -> g
                        .step("right-click the inspector's tab",
                                ctx -> ctx.input(floating(ctx)).moveTo(tabOf(ctx)).mouseDown(1).mouseUp(1))
                        .frames(5)
                        .check("the tab's menu opened",
                                ctx -> menuEntries(floating(ctx), LEAF, "editor.tab.dock_back").size() == 1)
                        .step("open Window Scale", ctx -> ctx.input(floating(ctx))
                                .moveTo(menuEntry(floating(ctx), BRANCH, "editor.window.scale")))
                        .frames(5)
                        .step("pick following the game",
                                ctx -> clickMenuEntry(ctx, floating(ctx), LEAF,
                                        "editor.window.scale.follow_game"))
                        .frames(10)
                        .check("it follows the game again",
                                ctx -> floating(ctx).getGuiScaleSetting() == -1
                                        && floating(ctx).getGuiScale() == gameScale(ctx)))

                // A scale that does not fit the window is drawn at what fits. The setting is
                // kept: the scale returns when the window grows again.
                .group("a fixed scale is lowered while the window is too small for it", g -> g
                        .step("set 4", ctx -> editor(ctx).getFloatingViews().setWindowScale(floating(ctx), 4))
                        .step("shrink the window", ctx -> floating(ctx).window().setSize(700, 500)).frames(15)
                        .check("it draws at what fits",
                                ctx -> floating(ctx).getGuiScale() == Math.min(4, largestFitting(floating(ctx))))
                        .check("and it was lowered", ctx -> floating(ctx).getGuiScale() < 4)
                        .check("but still asks for 4", ctx -> floating(ctx).getGuiScaleSetting() == 4)
                        .step("grow it back", ctx -> floating(ctx).window().setSize(1300, 1000)).frames(15)
                        .check("back at 4", ctx -> floating(ctx).getGuiScale() == 4)
                        .check("laid out at 4", ctx -> laidOutAt(floating(ctx), 4)))

                // The scale belongs to the view, not the screen it sits on: it is docked back,
                // torn off again, and comes back at 4.
                .group("the scale goes with the tab", g -> g
                        .step("dock it back", ctx -> editor(ctx).getFloatingViews().dockBack(editor(ctx).inspectorView))
                        .frames(10)
                        .step("float it again", ctx -> ctx.check("floated",
                                editor(ctx).getFloatingViews().floatView(editor(ctx).inspectorView)))
                        .frames(20)
                        .check("it comes back at 4", ctx -> floating(ctx).getGuiScaleSetting() == 4)
                        // The layout - where every window goes - can be saved and brought back.
                        .check("the saved layout carries it", ctx -> {
                            var layouts = editor(ctx).getFloatingViews().capture();
                            var scales = editor(ctx).getFloatingViews().captureScales();
                            // Exactly one captured layout is expected, since only the inspector is
                            // floated. The scale of 4 must appear both in that layout and in
                            // captureScales under the inspector's name.
                            return layouts.size() == 1
                                    && layouts.get(0).guiScale() == 4
                                    && Integer.valueOf(4).equals(scales.get(editor(ctx).inspectorView.getName()));
                        })
                        .check("and reads it back", ctx -> {
                            var layout = editor(ctx).getFloatingViews().capture().get(0);
                            // Round-trips the layout through serialize and deserialize, so the
                            // scale has to survive being written as a tag and read back.
                            return FloatingLayout.deserialize(layout.serialize()).guiScale() == 4;
                        })
                        // A layout saved before scales existed has no "guiScale": it must come
                        // back following the game.
                        .check("a layout saved before scales existed follows the game", ctx -> {
                            var tag = editor(ctx).getFloatingViews().capture().get(0).serialize();
                            // Dropping the guiScale entry mimics a layout written before scales
                            // existed. Deserialize must then fall back to -1, the value that means
                            // following the game.
                            tag.m_128473_("guiScale");
                            return FloatingLayout.deserialize(tag).guiScale() == -1;
                        })
                        .step("follow the game again", ctx -> editor(ctx).getFloatingViews()
                                .setWindowScale(floating(ctx), -1)).frames(10)
                        .check("it follows the game",
                                ctx -> floating(ctx).getGuiScale() == gameScale(ctx))
                        .check("laid out at the game's scale", ctx -> laidOutAt(floating(ctx), gameScale(ctx))))

                // An editor put into a window of its own takes its window's scale from the
                // editor's own setting, set through View > Window Size.
                .group("an editor in its own window takes View > Window Size for itself", g -> g
                        .step("open an editor window", ctx -> {
                            // The window is stored before it is hosted, so the teardown can still
                            // find it and restore settings if a later step fails.
                            var window = new EditorWindow(TestEditor::new);
                            ctx.put(EDITOR_WINDOW, window);
                            window.hostAsScreen();
                        })
                        .awaitScreen(ModularUIScreen.class)
                        .awaitModularUI().frames(5)
                        // The user's values are remembered so the teardown can put them back.
                        .step("start it without a scale or a host of its own", ctx -> {
                            var appearance = appearance(ctx);
                            ctx.put(ORIGINAL_SETTING, appearance.getScreenScale());
                            ctx.put(ORIGINAL_PREFERENCE, appearance.isPreferOsWindow());
                            // A scale of -1 follows the game, and false keeps the editor out of
                            // its own window. The pop-out and the first follows-the-game check
                            // then start from a known state, whatever the user had saved.
                            appearance.setScreenScale(-1);
                            appearance.setPreferOsWindow(false);
                        })
                        .step("pop it out", ctx -> ctx.check("popped out",
                                editorWindow(ctx).popOutToOsWindow()))
                        .frames(20)
                        .check("popping out recorded that it prefers its own window",
                                ctx -> editorWindow(ctx).prefersOsWindow())
                        .step("size its window", ctx -> editorOsWindow(ctx).window().setSize(1300, 1000))
                        .frames(15)
                        .check("it follows the game",
                                ctx -> editorOsWindow(ctx).getGuiScale() == gameScale(ctx))
                        .step("open the View menu", ctx -> ctx.input(editorOsWindow(ctx))
                                .moveTo(textElement(editorOsWindow(ctx).getModularUI().ui.rootElement,
                                        Component.m_237115_("editor.view").getString()))
                                .mouseDown(0).mouseUp(0))
                        .frames(5)
                        .step("open Window Size", ctx -> ctx.input(editorOsWindow(ctx))
                                .moveTo(menuEntry(editorOsWindow(ctx), BRANCH, "ldlib.gui.editor.menu.view.window_size")))
                        .frames(5)
                        .check("it offers following the game",
                                ctx -> menuEntries(editorOsWindow(ctx), LEAF,
                                        "editor.window.scale.follow_game").size() == 1)
                        // Both halves: the editor's window took it, and the game did not.
                        .step("pick 1", ctx -> clickMenuEntry(ctx, editorOsWindow(ctx), LEAF, "1")).frames(10)
                        .check("its window draws at 1", ctx -> editorOsWindow(ctx).getGuiScale() == 1.0)
                        .check("laid out at 1", ctx -> laidOutAt(editorOsWindow(ctx), 1.0))
                        .check("the game's scale did not move",
                                ctx -> ctx.mc().m_91268_().m_85449_() == gameScale(ctx))
                        .check("it is the editor's setting",
                                ctx -> appearance(ctx).getScreenScale() == 1)
                        .screenshotSurface("02_editor_window_at_scale_1",
                                ctx -> editorOsWindow(ctx).surface())
                        // Applying the editor's settings re-applies its scale, and that must not
                        // drag the editor out of a window it was put in.
                        .step("unset it", ctx -> {
                            appearance(ctx).setScreenScale(-1);
                            // editor(EditorWindow) throws if the window has lost its editor, so a
                            // missing editor fails this step directly. Applying the settings is
                            // what re-applies the scale and could move the editor back.
                            editor(editorWindow(ctx)).getEditorSettings().applyCurrentSettings();
                        })
                        .frames(10)
                        .check("applying the settings left it in its own window",
                                ctx -> editorWindow(ctx).isInOsWindow())
                        .check("it follows the game again",
                                ctx -> editorOsWindow(ctx).getGuiScale() == gameScale(ctx)))

                .check("no window host ever threw while being driven",
                        ctx -> OsWindowManager.totalFailures() == 0)

                .teardown("put the editor's settings back", ctx -> {
                    // Each value is null if the step that stores it never ran. In that case
                    // nothing was changed, so the teardown returns without touching the settings.
                    var window = (EditorWindow) ctx.get(EDITOR_WINDOW);
                    var setting = (Integer) ctx.get(ORIGINAL_SETTING);
                    var preference = (Boolean) ctx.get(ORIGINAL_PREFERENCE);
                    if (window == null || setting == null || preference == null
                            || window.getCurrentEditor() == null) return;
                    // An editor without appearance settings is skipped, but its settings are still
                    // saved below.
                    AppearanceSettings.of(window.getCurrentEditor()).ifPresent(appearance -> {
                        appearance.setScreenScale(setting);
                        appearance.setPreferOsWindow(preference);
                    });
                    // Saved so the restored values are on disk too.
                    window.getCurrentEditor().getEditorSettings().saveAllSettingsToFile();
                })
                // Ends as it began: no window the scenario opened is left behind.
                .teardown("close any window the run left behind", ctx -> {
                    // Closes every host the manager lists, not only those this scenario opened, so
                    // the next scenario starts with no native windows.
                    for (var host : OsWindowManager.hosts()) OsWindowManager.close(host);
                })
                .teardown("close the screen", ctx -> ctx.mc().m_91152_(null));
    }

    /**
     * Delegates to EditorPaneMaximizeScenario, so both scenarios resolve the game-window editor
     * the same way.
     */
    private static Editor editor(TestContext ctx) {
        return EditorPaneMaximizeScenario.editor(ctx);
    }

    /**
     * Overload for the editor hosted by an EditorWindow. It throws rather than returning null, so
     * callers can chain on the result.
     */
    private static Editor editor(EditorWindow window) {
        Editor editor = window.getCurrentEditor();
        if (editor == null) {
            throw new IllegalStateException("The editor window has no editor");
        }
        return editor;
    }

    /**
     * Looked up afresh on every call, so after docking back and floating again it returns the new
     * window. A window that exists but is closed counts as absent.
     */
    private static FloatingViewWindow floating(TestContext ctx) {
        var window = editor(ctx).getFloatingViews().windowOf(editor(ctx).inspectorView);
        if (window == null || !window.isOpen()) {
            throw new IllegalStateException("The inspector is not in a native window");
        }
        return window;
    }

    /**
     * Returns null until the "open an editor window" step has stored the window. Every helper
     * built on it assumes that step has run.
     */
    private static EditorWindow editorWindow(TestContext ctx) {
        return (EditorWindow) ctx.get(EDITOR_WINDOW);
    }

    /**
     * Follows the same rule as floating: the editor's native window must exist and be open, or the
     * step fails with an exception.
     */
    private static ModularUIWindow editorOsWindow(TestContext ctx) {
        var window = editorWindow(ctx).getOsWindow();
        if (window == null || !window.isOpen()) {
            throw new IllegalStateException("The editor is not in its own window");
        }
        return window;
    }

    /**
     * Reads the appearance settings of the editor inside the EditorWindow, not the game-window
     * editor. It throws if that editor has none.
     */
    private static AppearanceSettings appearance(TestContext ctx) {
        return AppearanceSettings.of(editor(editorWindow(ctx))).orElseThrow(() ->
                new IllegalStateException("The test editor has no appearance settings"));
    }

    /**
     * Unboxes the Double stored by the baseline step. Calling it before that step fails on a null.
     */
    private static double gameScale(TestContext ctx) {
        return (Double) ctx.get(GAME_SCALE);
    }

    /** Whether the window's UI was laid out for {@code scale}: a screen of the framebuffer at it. */
    private static boolean laidOutAt(ModularUIWindow window, double scale) {
        // The UI size must equal the framebuffer size divided by the scale on both axes. For
        // example, a 1300x1000 framebuffer at scale 2 must give a 650x500 UI. Without a surface
        // the check fails.
        var surface = window.surface();
        if (surface == null) return false;
        return window.getModularUI().getScreenWidth() == Mth.m_14165_(surface.framebufferWidth() / scale)
                && window.getModularUI().getScreenHeight() == Mth.m_14165_(surface.framebufferHeight() / scale);
    }

    /** The largest scale whose UI is at least 320x240, and never below 1. */
    private static int largestFitting(ModularUIWindow window) {
        // Integer division on each axis, then the smaller result wins. A 1300x1000 framebuffer
        // gives min(4, 4) = 4, and 700x500 gives min(2, 2) = 2, which is why a requested 4 draws
        // at 2 after the shrink if the framebuffer matches the window size. Widths under 320 give
        // 0, which is raised to 1.
        var surface = window.surface();
        if (surface == null) return 1;
        return Math.max(1, Math.min(
                surface.framebufferWidth() / 320,
                surface.framebufferHeight() / 240));
    }

    /**
     * Finds the inspector's tab by matching each tab's displayed label against the view's name,
     * which picks it out among other tabs in the same container. require fails the step if the
     * view is not docked anywhere.
     */
    private static UIElement tabOf(TestContext ctx) {
        var view = editor(ctx).inspectorView;
        var container = view.getViewContainer();
        ctx.require("the inspector is docked somewhere", container != null);

        var tabs = new ArrayList<Tab>();
        collect(container, Tab.class, tabs);
        String name = view.getViewNameComponent().getString();
        for (var tab : tabs) {
            if (name.equals(labelOf(tab))) return tab;
        }
        throw new IllegalStateException("No tab labelled " + name);
    }

    /**
     * Whether the two windows' GL contexts were created alike: client API, creation API,
     * version major and minor, profile and forward compatibility.
     */
    private static boolean sameContext(long first, long second) {
        // Both handles are GLFW window handles. The check passes only if all six attributes read
        // back equal, and the first difference returns false.
        for (int attribute : new int[]{GLFW.GLFW_CLIENT_API, GLFW.GLFW_CONTEXT_CREATION_API, GLFW.GLFW_CONTEXT_VERSION_MAJOR,
                GLFW.GLFW_CONTEXT_VERSION_MINOR, GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_FORWARD_COMPAT}) {
            if (GLFW.glfwGetWindowAttrib(first, attribute) != GLFW.glfwGetWindowAttrib(second, attribute)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first TextElement, in depth-first order, whose text equals the string exactly.
     * It is used to find the View menu button by its displayed name and throws if nothing matches.
     */
    private static UIElement textElement(UIElement root, String text) {
        var out = new ArrayList<TextElement>();
        collect(root, TextElement.class, out);
        for (var element : out) {
            if (text.equals(element.getText().getString())) return element;
        }
        throw new IllegalStateException("No text '" + text + "'");
    }

    /** Clicks a menu's entry, found in the element tree by its marker class and translation key. */
    private static void clickMenuEntry(TestContext ctx, ModularUIWindow window, String nodeClass, String key) {
        // Presses and releases the left button (0) on the entry. The title bar and the tab are
        // opened with button 1 instead.
        ctx.input(window).moveTo(menuEntry(window, nodeClass, key)).mouseDown(0).mouseUp(0);
    }

    /**
     * Demanding exactly one match means a missing or duplicated entry fails loudly instead of
     * clicking the wrong row.
     */
    private static UIElement menuEntry(ModularUIWindow window, String nodeClass, String key) {
        var entries = menuEntries(window, nodeClass, key);
        if (entries.size() != 1) {
            throw new IllegalStateException("Expected one menu entry '" + key + "' but found " + entries.size());
        }
        return entries.get(0);
    }

    private static List<UIElement> menuEntries(ModularUIWindow window, String nodeClass, String key) {
        // Matches the key's resolved display text, because labelOf compares rendered strings
        // rather than keys.
        String label = Component.m_237115_(key).getString();
        var menus = new ArrayList<Menu>();
        // Searches every Menu currently in the window's element tree, starting from the root.
        collect(window.getModularUI().ui.rootElement, Menu.class, menus);

        var entries = new ArrayList<UIElement>();
        for (var menu : menus) collectEntries(menu, nodeClass, label, entries);
        // Menus may nest, so the same entry can be reached from more than one of them.
        return entries.stream().distinct().toList();
    }

    private static void collectEntries(UIElement element, String nodeClass, String label,
                                       List<UIElement> out) {
        // An element matches on its marker class plus the first non-empty text beneath it. The
        // walk continues into the children even after a match, which is how nested menus yield
        // duplicates.
        if (element.hasClass(nodeClass) && label.equals(labelOf(element))) out.add(element);
        for (UIElement child : element.getChildren()) collectEntries(child, nodeClass, label, out);
    }

    private static <T> void collect(UIElement element, Class<T> type, List<T> out) {
        // Pre-order walk: a parent is added before its descendants, so results come out in tree
        // order.
        if (type.isInstance(element)) out.add(type.cast(element));
        for (UIElement child : element.getChildren()) collect(child, type, out);
    }

    /** The first non-empty text of the element or its descendants, or an empty string. */
    private static String labelOf(UIElement element) {
        // A TextElement returns its own text even when it is empty and is not searched further.
        // The caller then moves on to the next sibling.
        if (element instanceof TextElement text) return text.getText().getString();
        for (UIElement child : element.getChildren()) {
            String nested = labelOf(child);
            if (!nested.isEmpty()) return nested;
        }
        return "";
    }
}
