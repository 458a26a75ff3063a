package com.lowdragmc.lowdraglib2.test.uitest;

import com.lowdragmc.lowdraglib2.uitest.TestContext;

/** Where a scenario's saved preferences live. */
final class ScenarioPreferences {

    private ScenarioPreferences() {}

    /**
     * Keeps the scenario's preferences under its own name. The node graph toolkit saves none, so
     * a graph scenario starts clean as it is; this logs the name the run is kept under.
     */
    static void isolate(TestContext ctx, String name) {
        ctx.log("preferences kept under " + name);
    }
}
