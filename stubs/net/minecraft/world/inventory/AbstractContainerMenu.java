// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu (a stand-in, not the game's code).
// A menu of a type, known on both sides by its container id.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** containerId */
    public final int f_38840_;
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_() { return menuType; }
}
