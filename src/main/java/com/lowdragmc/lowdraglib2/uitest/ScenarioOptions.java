package com.lowdragmc.lowdraglib2.uitest;

import java.util.List;

/**
 * How a scenario runs: its tags (selectable by {@code -Dldlib2.uitest=}), the game's GUI scale,
 * the pause after each input action and whether it needs a world.
 */
public final class ScenarioOptions {
    List<String> tags = List.of();
    /** 0 keeps the scale the game started with. */
    int guiScale;
    int defaultSettleMs;
    boolean requiresWorld;

    public ScenarioOptions tags(String... tags) {
        this.tags = List.of(tags);
        return this;
    }

    public ScenarioOptions guiScale(int guiScale) {
        this.guiScale = guiScale;
        return this;
    }

    public ScenarioOptions defaultSettleMs(int ms) {
        this.defaultSettleMs = ms;
        return this;
    }

    public ScenarioOptions requiresWorld(boolean requiresWorld) {
        this.requiresWorld = requiresWorld;
        return this;
    }
}
