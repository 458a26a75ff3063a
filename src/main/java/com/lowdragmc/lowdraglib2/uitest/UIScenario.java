package com.lowdragmc.lowdraglib2.uitest;

/**
 * A UI test run in the game client: its options, then its steps, checks and groups. Registered
 * with {@code @LDLRegisterClient(registry = "ldlib2:ui_scenario")} and a no-argument constructor.
 */
public interface UIScenario {
    void configure(ScenarioOptions options);

    void define(ScenarioBuilder builder);
}
