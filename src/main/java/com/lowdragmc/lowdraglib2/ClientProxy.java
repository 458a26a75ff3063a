/*
 * Client-side setup, built by the mod class in place of CommonProxy. Its superclass constructor
 * runs first, so every common registration also happens on the client. The setup handler then
 * pairs the player UI menu type with its container screen and registers the editor window's UI
 * under its id.
 */
package com.lowdragmc.lowdraglib2;

import com.lowdragmc.lowdraglib2.gui.editor.UIEditor;
import com.lowdragmc.lowdraglib2.gui.factory.PlayerUIMenuType;
import com.lowdragmc.lowdraglib2.gui.holder.ModularUIContainerScreen;
import com.lowdragmc.lowdraglib2.registry.LDLRegistry;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.UITestRunner;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The client side: registers the client entries at client setup and starts the UI test runner
 * when {@code -Dldlib2.uitest=} names scenarios or recordings.
 */
@OnlyIn(Dist.CLIENT)
public class ClientProxy extends CommonProxy {

    public ClientProxy() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::clientSetup);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        LDLRegistry.registerAnnotated(LDLRegisterClient.class);
        MenuScreens.m_96206_(PlayerUIMenuType.MENU_TYPE.get(), ModularUIContainerScreen::new);
        PlayerUIMenuType.registerUI(UIEditor.WINDOW_ID, UIEditor::createUI);
        // A missing property reads as empty, and a blank or whitespace-only value starts no tests.
        var tests = System.getProperty("ldlib2.uitest", "");
        if (!tests.isBlank()) UITestRunner.start(tests);
    }
}
