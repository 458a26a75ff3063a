package com.lowdragmc.lowdraglib2.editor.ui;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.window.ModularUIWindow;

/**
 * An editor window in an OS window of its own, drawn at the scale its editor's appearance
 * settings give (set through the editor's View > Window Size menu).
 */
public class EditorOsWindow extends ModularUIWindow {

    EditorOsWindow(ModularUI modularUI, int[] bounds, int guiScale) {
        super(modularUI, "Editor", bounds[0], bounds[1], bounds[2], bounds[3]);
        setGuiScaleSetting(guiScale);
    }
}
