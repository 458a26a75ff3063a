package com.lowdragmc.lowdraglib2.uitest;

/**
 * A scenario whose takes are recorded to video. Registered with
 * {@code @LDLRegisterClient(registry = "ldlib2:ui_recording")}.
 */
public interface UIRecording extends UIScenario {
}
