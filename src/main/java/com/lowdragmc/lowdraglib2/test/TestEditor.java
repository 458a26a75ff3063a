package com.lowdragmc.lowdraglib2.test;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.editor.ui.View;

/**
 * The editor the UI scenarios open: the inspector on the right and a console below the center.
 */
public class TestEditor extends Editor {

    public TestEditor() {
        dock(new View("console"), "bottom");
    }
}
