package com.lowdragmc.lowdraglib2.editor.ui;

import static org.lwjgl.glfw.GLFW.glfwGetWindowPos;

import com.lowdragmc.lowdraglib2.editor.settings.AppearanceSettings;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * The root of an editor's UI, shown as a screen in the game window or in an OS window of its own
 * ({@link EditorOsWindow}). It moves between the two keeping its editor and state: each move hands
 * the element tree to the new host without tearing it down. Restored it takes three quarters of
 * the game window's width, maximized all of it; in its own window it is maximized, and back in the
 * game window it is as it was before. Minimized it is parked until a host takes it again.
 */
public class EditorWindow extends UIElement {
    private static final Component TITLE = Component.m_237113_("Editor");

    private final Editor editor;
    private boolean maximized = true, maximizedInGameWindow, removed;
    @Nullable
    private ModularUI gameWindowUI;
    @Nullable
    private EditorOsWindow osWindow;
    @Nullable
    private BooleanSupplier gameWindowReopener;
    @Nullable
    private Player player;

    public EditorWindow(Supplier<? extends Editor> editorFactory) {
        editor = editorFactory.get();
        editor.getLayout().style.flexGrow = 1;
        addChild(editor);
        addEventListener("removed", e -> removed = true);
        applyMaximized();
    }

    /** The editor; null once torn down. */
    @Nullable
    public Editor getCurrentEditor() {
        return removed ? null : editor;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void toggleMaximized() {
        maximized = !maximized;
        applyMaximized();
    }

    private void applyMaximized() {
        layout(l -> l.widthPercent(maximized ? 100 : 75).heightPercent(100));
    }

    public boolean isInOsWindow() {
        return osWindow != null && osWindow.isOpen();
    }

    @Nullable
    public EditorOsWindow getOsWindow() {
        return osWindow;
    }

    public boolean prefersOsWindow() {
        return AppearanceSettings.of(editor).map(AppearanceSettings::isPreferOsWindow).orElse(false);
    }

    /** How docking shows it in the game window again (through its menu); false falls back to a plain screen. */
    public void setGameWindowReopener(BooleanSupplier reopener) {
        this.gameWindowReopener = reopener;
    }

    /** Whether a host may take it: it is neither torn down nor shown in the game window. */
    public boolean isHostable() {
        return !removed && (gameWindowUI == null || gameWindowUI.isRemoved());
    }

    /** Shows it as a plain screen in the game window. */
    public void hostAsScreen() {
        var mc = Minecraft.m_91087_();
        mc.m_91152_(new ModularUIScreen(hostInGameWindow(mc.f_91074_), TITLE));
    }

    /** The UI a game-window host shows it in; it leaves its own window, restored as it was there before. */
    public ModularUI hostInGameWindow(@Nullable Player player) {
        this.player = player;
        leaveOsWindow();
        if (gameWindowUI != null) {
            maximized = maximizedInGameWindow;
            applyMaximized();
        }
        return gameWindowUI = new ModularUI(UI.of(this), player);
    }

    /** Moves it into an OS window of its own, maximized; the game window is left without a screen. */
    public boolean popOutToOsWindow() {
        if (removed || isInOsWindow()) return false;
        var mc = Minecraft.m_91087_();
        if (gameWindowUI != null && !gameWindowUI.isRemoved()) {
            maximizedInGameWindow = maximized;
            gameWindowUI.release();
            if (ModularUI.of(mc.f_91080_) == gameWindowUI) mc.m_91152_(null);
        }
        maximized = true;
        applyMaximized();
        var appearance = AppearanceSettings.of(editor);
        appearance.ifPresent(a -> a.setPreferOsWindow(true));
        osWindow = new EditorOsWindow(new ModularUI(UI.of(this), player), gameWindowBounds(this),
                appearance.map(AppearanceSettings::getScreenScale).orElse(-1));
        osWindow.open();
        return true;
    }

    /** Shows it in the game window again, through the reopener or else as a plain screen. */
    public boolean dockIntoGameWindow() {
        if (!isHostable()) return false;
        AppearanceSettings.of(editor).ifPresent(a -> a.setPreferOsWindow(false));
        if (gameWindowReopener == null || !gameWindowReopener.getAsBoolean()) hostAsScreen();
        return true;
    }

    /** Closes its OS window and parks it, telling the player with a toast. */
    public void minimizeWindow() {
        if (!isInOsWindow()) return;
        leaveOsWindow();
        Minecraft.m_91087_().m_91300_().m_94922_(new SystemToast(SystemToast.SystemToastIds.PERIODIC_NOTIFICATION,
                Component.m_237115_("editor.minimized.title"), null));
    }

    /** Exits from its OS window, tearing the editor down. */
    public void closeWindow() {
        if (osWindow != null) osWindow.close();
    }

    /**
     * The screen box {x, y, width, height} over an element laid out in the game window, at least
     * 320x240: where a window taking the element out opens.
     */
    public static int[] gameWindowBounds(UIElement element) {
        var game = Minecraft.m_91087_().m_91268_();
        int[] x = new int[1], y = new int[1];
        glfwGetWindowPos(game.m_85439_(), x, y);
        double scale = game.m_85449_();
        return new int[]{x[0] + (int) (element.getPositionX() * scale), y[0] + (int) (element.getPositionY() * scale),
                Math.max(320, (int) (element.getSizeWidth() * scale)), Math.max(240, (int) (element.getSizeHeight() * scale))};
    }

    private void leaveOsWindow() {
        if (osWindow == null) return;
        osWindow.getModularUI().release();
        osWindow.close();
        osWindow = null;
    }
}
