package com.lowdragmc.lowdraglib2.gui.factory;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * UIs opened for a player as menus, by the id they are registered under: the server opens the
 * menu, and the player's client builds the UI registered for the id and shows it in a
 * {@link ModularUIContainerScreen}.
 */
public final class PlayerUIMenuType {
    private static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(ForgeRegistries.MENU_TYPES, LDLib2.MOD_ID);
    public static final RegistryObject<MenuType<PlayerUIMenu>> MENU_TYPE = MENU_TYPES.register("player_ui",
            () -> IForgeMenuType.create((id, inventory, data) -> new PlayerUIMenu(id, data.m_130281_())));
    private static final Map<ResourceLocation, BiFunction<PlayerUIMenu, Player, ModularUI>> UIS = new ConcurrentHashMap<>();

    private PlayerUIMenuType() {}

    public static void register(IEventBus modBus) {
        MENU_TYPES.register(modBus);
    }

    /** Registers, on the client, how the UI of the menus opened under the id is built. */
    public static void registerUI(ResourceLocation id, BiFunction<PlayerUIMenu, Player, ModularUI> factory) {
        UIS.put(id, factory);
    }

    /** Opens the menu of the UI registered under the id for the player. */
    public static void openUI(ServerPlayer player, ResourceLocation id) {
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237113_(id.toString());
            }

            @Override
            public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player p) {
                return new PlayerUIMenu(containerId, id);
            }
        }, buf -> buf.m_130085_(id));
    }

    /** The client's UI for an opened menu. */
    public static ModularUI createUI(PlayerUIMenu menu, Player player) {
        var factory = UIS.get(menu.uiId);
        if (factory == null) throw new IllegalStateException("No player UI is registered as " + menu.uiId);
        return factory.apply(menu, player);
    }

    /**
     * The menu of a player UI, naming the UI by its id.
     */
    public static class PlayerUIMenu extends AbstractContainerMenu {
        public final ResourceLocation uiId;

        PlayerUIMenu(int containerId, ResourceLocation uiId) {
            super(MENU_TYPE.get(), containerId);
            this.uiId = uiId;
        }
    }
}
