package com.lowdragmc.lowdraglib2.syncdata.mark;

import com.lowdragmc.lowdraglib2.syncdata.accessor.IMarkFunction;

/**
 * A {@link IMarkFunction} that can decide whether it manages values of a given type — thus
 * choosing the strategy on the class of the value.
 */
public interface IMarkStrategy<T, MARK> extends IMarkFunction<T, MARK> {

    /** Whether this strategy can mark objects of the given type. */
    boolean test(Class<?> type);
}
