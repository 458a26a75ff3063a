package com.lowdragmc.lowdraglib2.uitest.mp;

/**
 * A test run on a server with named clients over the wire: its options, then its steps. Registered
 * with {@code @LDLRegister(registry = "ldlib2:mp_scenario")} and a no-argument constructor.
 */
public interface MPScenario {
    void configure(MPScenarioOptions options);

    void define(MPScenarioBuilder builder);
}
