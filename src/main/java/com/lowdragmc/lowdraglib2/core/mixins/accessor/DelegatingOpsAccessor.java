package com.lowdragmc.lowdraglib2.core.mixins.accessor;

import com.mojang.serialization.DynamicOps;

/**
 * Accessor mixin interface on {@code net.minecraft.resources.DelegatingOps}, exposing the ops it
 * delegates to. Without a mixin applied, no ops implement it.
 */
public interface DelegatingOpsAccessor<T> {
    DynamicOps<T> getDelegate();
}
