// Stand-in for JEI 15's mezz.jei.forge.JustEnoughItems (a stand-in, not JEI's code).
// On the client, JEI's runtime starts at client setup and is handed to every @JeiPlugin class; its
// ingredient list is shown (a grey panel) right of an open container screen's GUI when a column of slots fits.
package mezz.jei.forge;

import com.mojang.blaze3d.systems.RenderSystem;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.objectweb.asm.Type;

@Mod("jei")
public class JustEnoughItems {
    private static final int SLOT = 18;

    public JustEnoughItems() {
        if (FMLEnvironment.dist == Dist.CLIENT) FMLJavaModLoadingContext.get().getModEventBus().addListener((FMLClientSetupEvent e) -> start());
    }

    private static void start() {
        IIngredientListOverlay overlay = () -> listArea() != null;
        IJeiRuntime runtime = () -> overlay;
        MinecraftForge.EVENT_BUS.addListener((TickEvent.RenderTickEvent e) -> {
            if (e.phase == TickEvent.Phase.END) draw();
        });
        var plugin = Type.getType(JeiPlugin.class);
        for (var scan : ModList.get().getAllScanData()) {
            for (var a : scan.getAnnotations()) {
                if (!plugin.equals(a.annotationType())) continue;
                var name = a.clazz().getClassName();
                try {
                    ((IModPlugin) Class.forName(name).getDeclaredConstructor().newInstance()).onRuntimeAvailable(runtime);
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("Could not load JEI plugin " + name, ex);
                }
            }
        }
    }

    /** {x1, y1, x2, y2} of the list in GUI px, or null when no container screen leaves it a column. */
    private static int[] listArea() {
        if (!(Minecraft.m_91087_().f_91080_ instanceof AbstractContainerScreen<?> screen)) return null;
        int x = screen.getGuiLeft() + screen.getXSize() + 4, right = screen.f_96543_ - 4;
        return right - x < SLOT ? null : new int[]{x, 4, right, screen.f_96544_ - 4};
    }

    private static void draw() {
        var area = listArea();
        if (area == null) return;
        var mc = Minecraft.m_91087_();
        var modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_252880_(0, 0, -11000);
        RenderSystem.applyModelViewMatrix();
        var graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        graphics.m_280509_(area[0], area[1], area[2], area[3], 0xFF8B8B8B);
        graphics.m_280262_();
        modelView.m_85849_();
        RenderSystem.applyModelViewMatrix();
    }
}
