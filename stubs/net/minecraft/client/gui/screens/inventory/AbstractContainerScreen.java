// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (a stand-in, not the game's code).
// A screen over a container menu, with its GUI's left edge and width (Forge's getters) for overlays such as JEI.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** imageWidth */
    protected int f_97726_ = 176;
    /** leftPos */
    protected int f_97735_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) { super(title); }

    public int getGuiLeft() { return f_97735_; }
    public int getXSize() { return f_97726_; }
}
