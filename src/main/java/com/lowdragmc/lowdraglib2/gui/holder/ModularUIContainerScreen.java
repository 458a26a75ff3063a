/*
 * Shows a menu-opened UI: the constructor asks PlayerUIMenuType for the UI registered under the
 * menu's id, and each override passes drawing, input and removal straight to that ModularUI. After
 * each draw it copies the root element's box into inherited fields, so the container's area
 * follows the laid-out root.
 */
package com.lowdragmc.lowdraglib2.gui.holder;

import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The screen of a menu-opened UI: hosts the UI registered for the menu's id as
 * {@link ModularUIScreen} does, its root's box being the GUI's area (so overlays such as JEI's
 * list sit beside it).
 */
public class ModularUIContainerScreen extends AbstractContainerScreen<PlayerUIMenuType.PlayerUIMenu> {
    public final ModularUI modularUI;

    public ModularUIContainerScreen(PlayerUIMenuType.PlayerUIMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Throws IllegalStateException when no factory is registered for menu.uiId; building the
        // UI here means it already exists when the host's first size call reaches it.
        this.modularUI = PlayerUIMenuType.createUI(menu, playerInventory.f_35978_);
    }

    @Override
    protected void m_7856_() {
        modularUI.init(f_96543_, f_96544_);
    }

    @Override
    public void m_6305_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        modularUI.render(graphics, mouseX, mouseY, partialTick);
        var root = modularUI.ui.rootElement;
        // render has just laid the tree out, so these are this frame's values: the left edge is
        // cut to an int and the width rounded up, so a 175.2 px wide root gives 176.
        f_97735_ = (int) root.getPositionX();
        f_97726_ = (int) Math.ceil(root.getSizeWidth());
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return modularUI.mouseDown(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return modularUI.mouseUp(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return modularUI.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return modularUI.mouseScrolled(mouseX, mouseY, delta);
    }

    @Override
    public void m_94757_(double mouseX, double mouseY) {
        modularUI.mouseMove(mouseX, mouseY);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // keyDown is false when nothing is focused or no listener stopped the event, and only then
        // does the base screen get the key.
        return modularUI.keyDown(keyCode, scanCode, modifiers) || super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return modularUI.charTyped(codePoint, modifiers);
    }

    @Override
    public void m_7861_() {
        modularUI.onRemoved();
    }
}
