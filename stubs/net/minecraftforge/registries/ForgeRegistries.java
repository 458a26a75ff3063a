// Stand-in for Forge 1.20.1's net.minecraftforge.registries.ForgeRegistries (a stand-in, not Forge's code).
// Creating the registries loads the vanilla classes, whose static fields register the vanilla entries.
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

/**
 * Only five registries are created here, while Forge's class holds many more, such as entity and
 * sound registries; asking RegistryManager for any other key gives null.
 */
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = RegistryManager.ACTIVE.create(Registries.f_256747_);
    public static final IForgeRegistry<Fluid> FLUIDS = RegistryManager.ACTIVE.create(Registries.f_256808_);
    public static final IForgeRegistry<Item> ITEMS = RegistryManager.ACTIVE.create(Registries.f_256913_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = RegistryManager.ACTIVE.create(Registries.f_256922_);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = RegistryManager.ACTIVE.create(ResourceKey.m_135788_(new ResourceLocation("menu")));

    static {
        for (var c : new String[]{"level.block.Blocks", "level.material.Fluids", "item.Items", "level.block.entity.BlockEntityType"}) {
            try {
                Class.forName("net.minecraft.world." + c);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
