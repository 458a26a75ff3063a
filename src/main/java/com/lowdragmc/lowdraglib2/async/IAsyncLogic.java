package com.lowdragmc.lowdraglib2.async;

/**
 * Logic ticked once per period on the async thread of {@link AsyncThreadData}.
 */
public interface IAsyncLogic {
    void asyncTick(long periodID);
}
