package com.lowdragmc.lowdraglib2.gui.editor;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.EditorWindow;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * The UI editor, opened as a player UI menu under {@link #WINDOW_ID}. While its window is out of
 * the game window (in its own OS window, or minimized), opening the menu brings that same window
 * back; docking it goes back through its menu.
 */
public class UIEditor extends Editor {
    public static final ResourceLocation WINDOW_ID = LDLib2.id("ui_editor");
    @Nullable
    private static EditorWindow window;

    /** The UI of an opened menu: the window out of the game window if there is one, else a new one. */
    public static ModularUI createUI(PlayerUIMenuType.PlayerUIMenu menu, Player player) {
        if (window == null || !window.isHostable()) window = new EditorWindow(UIEditor::new);
        window.setGameWindowReopener(() -> {
            Minecraft.m_91087_().m_91152_(new ModularUIContainerScreen(menu, player.m_150109_(), Component.m_237113_(WINDOW_ID.toString())));
            return true;
        });
        return window.hostInGameWindow(player);
    }
}
