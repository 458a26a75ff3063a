package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.editor.ui.Editor;
import com.lowdragmc.lowdraglib2.uitest.TestContext;

/**
 * The editor pane maximize scenario; here only its way to the game-window editor, which
 * {@link OsWindowGuiScaleScenario} shares.
 */
final class EditorPaneMaximizeScenario {

    private EditorPaneMaximizeScenario() {}

    /** The one editor of the open UI. */
    static Editor editor(TestContext ctx) {
        return ctx.query().type(Editor.class).one().as(Editor.class);
    }
}
