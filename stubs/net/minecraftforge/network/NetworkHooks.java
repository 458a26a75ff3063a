// Stand-in for Forge 1.20.1's net.minecraftforge.network.NetworkHooks (a stand-in, not Forge's code).
// openScreen: the server makes the menu; the opening (menu type id, container id, title, extra data as bytes)
// goes to the client of this process, which makes its own menu and screen on the render thread as Forge's handler does.
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.ForgeRegistries;

public class NetworkHooks {
    private static int containerCounter;

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        int id = containerCounter = containerCounter % 100 + 1;
        var type = ForgeRegistries.MENU_TYPES.getKey(provider.m_7208_(id, player.m_150109_(), player).m_6772_());
        var buf = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        var data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        var title = provider.m_5446_();
        var mc = Minecraft.m_91087_();
        if (mc != null) mc.execute(() -> openOnClient(mc, ForgeRegistries.MENU_TYPES.getValue(type), id, title, data));
    }

    private static <T extends AbstractContainerMenu> void openOnClient(Minecraft mc, MenuType<T> type, int id, Component title, byte[] data) {
        if (mc.f_91074_ == null || type == null) return;
        var inventory = mc.f_91074_.m_150109_();
        MenuScreens.getScreenFactory(type).ifPresent(factory -> mc.m_91152_(factory.m_96214_(
                type.create(id, inventory, new FriendlyByteBuf(Unpooled.wrappedBuffer(data))), inventory, title)));
    }
}
