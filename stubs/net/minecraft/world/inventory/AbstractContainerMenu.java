// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu (a stand-in, not the game's code).
// A menu of a type; the container id is taken as in the game and not kept, as no caller reads it.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    /** getType */
    public MenuType<?> m_6772_() { return menuType; }
}
