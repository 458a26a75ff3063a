package com.lowdragmc.lowdraglib2.uitest.mp;

import java.util.List;

/**
 * How an MP scenario runs: the names of its clients and its tags (selectable by {@code -Dldlib2.mptest=}).
 */
public final class MPScenarioOptions {
    List<String> clients = List.of(), tags = List.of();

    public MPScenarioOptions clients(String... names) {
        this.clients = List.of(names);
        return this;
    }

    public MPScenarioOptions tags(String... tags) {
        this.tags = List.of(tags);
        return this;
    }
}
