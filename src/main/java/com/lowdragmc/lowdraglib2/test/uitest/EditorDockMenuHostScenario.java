/*
 * Builds one scenario whose groups run in order and share state through the test context: the
 * first group stores the editor window, its editor and a counter of that editor's "removed"
 * events, and every later group reads them back through window, sameEditor and removals. Each
 * group moves the editor between the game window and its OS window, then checks by object identity
 * whether the same editor survived, and by the counter whether it was torn down. openThroughMenu
 * is the shared way to bring an editor up through the server. The teardowns close any leftover OS
 * window hosts and the screen.
 */
package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.gui.editor.UIEditor;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ElementBounds;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;

import java.util.List;

/**
 * Moves an editor opened through its menu between the game window and its own OS window, and
 * checks that it keeps its state on the way, that JEI is shown beside it when docked, and that
 * closing or exiting it tears it down.
 */
@LDLRegisterClient(name = "editor_dock_menu_host", group = "ldlib2",
        registry = "ldlib2:ui_scenario", environment = RegistrationEnvironment.DEV_ONLY)
public class EditorDockMenuHostScenario implements UIScenario {

    /** Context key of the remembered editor window. */
    private static final String WINDOW = "editor_window";
    /** Context key of the remembered editor. */
    private static final String EDITOR = "editor";
    /** Context key of the count of "removed" events on the remembered editor. */
    private static final String REMOVALS = "editor_removals";
    /** Context key of the editor's own OS window. */
    private static final String OS_WINDOW = "os_window";

    /**
     * Translation key searched for among the system toast titles that systemToastKeys reads; a
     * dock must not show it, while a minimize the player asked for must.
     */
    private static final String MINIMIZED_TOAST = "editor.minimized.title";

    @Override
    public void configure(ScenarioOptions o) {
        // A world is required because openThroughMenu opens the menu for the server-side player.
        o.defaultSettleMs(60).tags("editor", "window", "xei")
         .requiresWorld(true).guiScale(2);
    }

    @Override
    public void define(ScenarioBuilder s) {
        // The later groups depend on the state this group leaves behind, so it must run first and
        // must call rememberEditor before any step uses window(ctx).
        s.group("a restored editor in its menu has JEI beside it", g -> {
            openThroughMenu(g);
            g.step("remember the editor", EditorDockMenuHostScenario::rememberEditor)
             .step("restore it", ctx -> {
                 // Toggling only when maximized makes the step end restored whatever state the
                 // editor opened in, since toggleMaximized flips the state.
                 if (window(ctx).isMaximized()) {
                     window(ctx).toggleMaximized();
                 }
             }).frames(5)
             .check("it is restored", ctx -> !window(ctx).isMaximized())
             .waitUntil("JEI lists ingredients", ctx -> Jei.listShown());
        })

        .group("the title bar toggle moves it into its own window", g -> {
            g.step("click the toggle", ctx -> {
                // The click is a down and an up at the toggle's centre in game-window coordinates;
                // the following 25 frames give the OS window time to open before the checks.
                var toggle = ElementBounds.of(hostToggle(ctx));
                ctx.input().mouseDown(toggle.centerX(), toggle.centerY(), 0);
                ctx.input().mouseUp(toggle.centerX(), toggle.centerY(), 0);
            }).frames(25)
             .check("it is in its own window", ctx -> window(ctx).isInOsWindow())
             .check("it fills that window", ctx -> window(ctx).isMaximized())
             .check("the game window has no screen", ctx -> ctx.mc().f_91080_ == null)
             .check("it prefers its own window now", ctx -> window(ctx).prefersOsWindow());
        })

        .group("the toggle in its window docks it back through the menu", g -> {
            // Once the editor lives in its OS window, input must be routed to that window, so
            // ctx.input takes getOsWindow(); docking back reopens through the menu, hence the
            // container screen is awaited.
            g.step("click the toggle in its window", ctx ->
                    ctx.input(window(ctx).getOsWindow()).moveTo(hostToggle(ctx)).mouseDown(0).mouseUp(0))
             .awaitScreen(ModularUIContainerScreen.class)
             .awaitModularUI().frames(5)
             .check("its window closed", ctx -> !window(ctx).isInOsWindow()
                     && !com.lowdragmc.lowdraglib2.client.window.OsWindowManager.hasWindows())
             .check("the same editor came back", EditorDockMenuHostScenario::sameEditor)
             .check("it is restored as it was before popping out", ctx -> !window(ctx).isMaximized())
             .check("it no longer prefers its own window", ctx -> !window(ctx).prefersOsWindow())
             .check("no minimized toast for a dock", ctx -> !systemToastKeys(ctx).contains(MINIMIZED_TOAST))
             .check("the editor was never torn down on the way", ctx -> removals(ctx) == 0)
             .waitUntil("JEI lists ingredients again", ctx -> Jei.listShown())
             .screenshot("01_docked_back_with_jei");
        })

        .group("minimized from its own window, it comes back restored", g -> {
            // popOutToOsWindow returns whether it succeeded, and ctx.check records that result as
            // a check of its own.
            g.step("pop it out", ctx -> ctx.check("popped out", window(ctx).popOutToOsWindow()))
             .frames(20)
             .check("it is in its own window", ctx -> window(ctx).isInOsWindow())
             .step("minimize it", ctx -> window(ctx).minimizeWindow()).frames(5)
             .check("its window closed", ctx -> !com.lowdragmc.lowdraglib2.client.window.OsWindowManager.hasWindows());

            // After a minimize the editor comes back only when the menu is opened again, and
            // sameEditor then proves the remembered window was reused rather than rebuilt.
            openThroughMenu(g);
            g.check("the same editor came back", EditorDockMenuHostScenario::sameEditor)
             .check("it is restored as it was before popping out", ctx -> !window(ctx).isMaximized())
             .check("a minimize the player asked for still says so",
                     ctx -> systemToastKeys(ctx).contains(MINIMIZED_TOAST))
             .check("the editor was never torn down on the way", ctx -> removals(ctx) == 0)
             .waitUntil("JEI lists ingredients", ctx -> Jei.listShown());
        })

        .group("a reopener that cannot reopen docks into a plain screen", g -> {
            // With the reopener returning false the dock cannot come back through the menu, so the
            // checks below expect a plain ModularUIScreen instead of the container screen.
            g.step("make the reopener refuse", ctx -> window(ctx).setGameWindowReopener(() -> false))
             .step("pop it out", ctx -> ctx.check("popped out", window(ctx).popOutToOsWindow())).frames(20)
             .step("dock it", ctx -> ctx.check("docked", window(ctx).dockIntoGameWindow()))
             .awaitScreen(ModularUIScreen.class).awaitModularUI().frames(5)
             .check("its window closed", ctx -> !com.lowdragmc.lowdraglib2.client.window.OsWindowManager.hasWindows())

             // The exact class is compared, so that no other screen type passes for the plain one.
             .check("it is in a plain screen", ctx -> ctx.mc().f_91080_ != null
                     && ctx.mc().f_91080_.getClass() == ModularUIScreen.class)
             .check("the same editor came back", EditorDockMenuHostScenario::sameEditor)
             .check("it is restored as it was before popping out", ctx -> !window(ctx).isMaximized())
             .check("the editor was never torn down on the way", ctx -> removals(ctx) == 0);
        })

        .group("closing it still tears it down", g -> {
            // Closing the screen goes the ordinary way; the counter attached in the first group
            // still listens on the old editor, so a count above zero shows it was removed.
            g.closeScreen().frames(5);

            openThroughMenu(g);
            g.check("the old editor was torn down", ctx -> removals(ctx) > 0)
             .check("a new editor opened", ctx -> editorWindow(ctx) != window(ctx));
        })

        .group("exiting it from its own window tears it down", g -> {
            // Remembering again attaches a fresh counter to the editor opened by the previous
            // group, so the removal check below counts only this editor.
            g.step("remember the new editor", EditorDockMenuHostScenario::rememberEditor)
             .step("pop it out", ctx -> {
                 ctx.check("popped out", window(ctx).popOutToOsWindow());
                 // The OS window is stored while the editor is still in it, so the check after the
                 // exit can reach that window's ModularUI.
                 ctx.put(OS_WINDOW, window(ctx).getOsWindow());
             }).frames(20)

             .step("exit it", ctx -> window(ctx).closeWindow()).frames(10)
             .check("its window closed", ctx -> !com.lowdragmc.lowdraglib2.client.window.OsWindowManager.hasWindows())
             .check("the window's UI was torn down", ctx ->
                     ((com.lowdragmc.lowdraglib2.editor.ui.EditorOsWindow) ctx.get(OS_WINDOW))
                             .getModularUI().isRemoved())
             .check("the editor was torn down", ctx -> removals(ctx) > 0);

            openThroughMenu(g);
            // Identity comparison: had the exited editor been kept and reused, the new root would
            // be the remembered window.
            g.check("it was not left parked: a new editor opened", ctx -> editorWindow(ctx) != window(ctx));
        })

        // Whatever the run left behind, the cleanup closes every host.
        .teardown("close any window the run left behind", ctx -> {
            // Every host still registered is closed, so a failed group cannot leave an OS window
            // open for later scenarios.
            for (var host : com.lowdragmc.lowdraglib2.client.window.OsWindowManager.hosts()) {
                com.lowdragmc.lowdraglib2.client.window.OsWindowManager.close(host);
            }
        })
        .teardown("close the screen", ctx -> {
            // ctx.player() is checked for null before it is used.
            if (ctx.player() != null) ctx.player().m_6915_();
            ctx.mc().m_91152_(null);
        });
    }

    /** Opens the UI editor's menu from the server side and waits for its screen and UI. */
    private static void openThroughMenu(ScenarioBuilder g) {
        // The menu is opened on the server for the scenario's player; the client then waits for
        // the container screen, its ModularUI and five more frames.
        g.server("open the UI editor's menu", sc -> PlayerUIMenuType.openUI(sc.player(), UIEditor.WINDOW_ID))
         .awaitScreen(ModularUIContainerScreen.class)
         .awaitModularUI().frames(5);
    }

    /**
     * Takes the editor window that is the root of the open UI, requires a current editor, counts
     * that editor's "removed" events in a new counter, and stores all three under the context keys
     * that window, sameEditor and removals read.
     */
    private static void rememberEditor(TestContext ctx) {
        var window = editorWindow(ctx);
        var editor = window.getCurrentEditor();
        ctx.require("the editor is open", editor != null);

        // Each call makes a new counter, so earlier listeners keep counting into their own
        // counters and never into the one stored here.
        var removals = new java.util.concurrent.atomic.AtomicInteger();
        editor.addEventListener("removed", e -> removals.incrementAndGet());

        ctx.put(WINDOW, window);
        ctx.put(EDITOR, editor);
        ctx.put(REMOVALS, removals);
    }

    private static int removals(TestContext ctx) {
        return ((java.util.concurrent.atomic.AtomicInteger) ctx.get(REMOVALS)).get();
    }

    private static EditorWindow editorWindow(TestContext ctx) {
        // The open UI's root must itself be an EditorWindow; any other root fails the calling
        // check with this exception.
        if (ctx.requireUI().ui.rootElement instanceof EditorWindow w) return w;
        throw new IllegalStateException("The open UI is not an editor window");
    }

    /**
     * The window stored by rememberEditor, unlike editorWindow, which reads whatever UI is open
     * now; comparing the two tells reuse from rebuild.
     */
    private static EditorWindow window(TestContext ctx) {
        return (EditorWindow) ctx.get(WINDOW);
    }

    /** Whether the open UI is still the remembered editor window, holding the remembered editor. */
    private static boolean sameEditor(TestContext ctx) {
        var editor = (Editor) ctx.get(EDITOR);
        // Both comparisons are by reference: the same window object must be the root again and
        // still hold the very editor stored earlier.
        return editorWindow(ctx) == window(ctx)
                && window(ctx).getCurrentEditor() == editor;
    }

    /** Finds the host toggle in the title bar by its id. */
    private static UIElement hostToggle(TestContext ctx) {
        // The toggle is looked up on the remembered window's current editor each time, so it is
        // found again after each move between windows.
        var editor = window(ctx).getCurrentEditor();
        ctx.require("the editor is open", editor != null);
        return editor.buttonContainer.selectId("editor_host_toggle")
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No host toggle in the title bar"));
    }

    /** Translation keys of the titles of the queued and visible system toasts, read by reflection. */
    private static List<String> systemToastKeys(TestContext ctx) {
        try {
            // Private fields are read by their declared names: "queued" and "visible" on the toast
            // component, "title" on SystemToast.
            var toasts = ctx.mc().m_91300_();

            java.util.ArrayList<net.minecraft.client.gui.components.toasts.Toast> all = new java.util.ArrayList<>();

            var queued = net.minecraft.client.gui.components.toasts.ToastComponent.class.getDeclaredField("queued");
            queued.setAccessible(true);
            for (var toast : (java.util.Collection<?>) queued.get(toasts)) {
                all.add((net.minecraft.client.gui.components.toasts.Toast) toast);
            }

            // A showing toast has been taken off the queue, so it is read off the slot.
            var visible = net.minecraft.client.gui.components.toasts.ToastComponent.class.getDeclaredField("visible");
            visible.setAccessible(true);
            for (var slot : (java.util.Collection<?>) visible.get(toasts)) {
                // The slot's getToast method is looked up on its runtime class, as the slot type
                // itself is not named here.
                var getToast = slot.getClass().getDeclaredMethod("getToast");
                getToast.setAccessible(true);
                all.add((net.minecraft.client.gui.components.toasts.Toast) getToast.invoke(slot));
            }

            var titleField = net.minecraft.client.gui.components.toasts.SystemToast.class.getDeclaredField("title");
            titleField.setAccessible(true);

            var keys = new java.util.ArrayList<String>();
            for (var toast : all) {
                // Only system toasts whose title is translatable yield a key; other toasts and
                // literal titles are skipped, so they can never match MINIMIZED_TOAST.
                if (!(toast instanceof net.minecraft.client.gui.components.toasts.SystemToast)) continue;
                var title = (net.minecraft.network.chat.Component) titleField.get(toast);
                if (title.m_214077_() instanceof net.minecraft.network.chat.contents.TranslatableContents c) {
                    keys.add(c.m_237508_());
                }
            }
            return keys;
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an IllegalStateException carrying the cause, so the
            // calling check fails instead of quietly finding no toast.
            throw new IllegalStateException("Could not read the toast queue", e);
        }
    }

    private static final class Jei {
        static boolean listShown() {
            var runtime = com.lowdragmc.lowdraglib2.integration.xei.jei.LDLibJEIPlugin.jeiRuntime;
            // A null runtime counts as "not shown", so waitUntil keeps waiting instead of
            // throwing.
            return runtime != null && runtime.getIngredientListOverlay().isListDisplayed();
        }
    }
}
