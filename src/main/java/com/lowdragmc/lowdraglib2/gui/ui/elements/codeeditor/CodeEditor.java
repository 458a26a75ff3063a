package com.lowdragmc.lowdraglib2.gui.ui.elements.codeeditor;

import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;

/**
 * A text area for code; for now it edits like a {@link TextArea}.
 */
public class CodeEditor extends TextArea {
}
