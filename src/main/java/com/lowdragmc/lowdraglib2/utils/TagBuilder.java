/*
 * Fills one compound tag through chained add calls, one overload per value type, and hands that
 * tag back from build.
 */
package com.lowdragmc.lowdraglib2.utils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * Builds a compound tag entry by entry.
 */
public final class TagBuilder {
    private final CompoundTag tag = new CompoundTag();

    /**
     * Instances come only from compound().
     */
    private TagBuilder() {}

    public static TagBuilder compound() {
        return new TagBuilder();
    }

    public TagBuilder add(String key, int value) {
        tag.m_128405_(key, value);
        return this;
    }

    public TagBuilder add(String key, double value) {
        tag.m_128347_(key, value);
        return this;
    }

    public TagBuilder add(String key, String value) {
        tag.m_128359_(key, value);
        return this;
    }

    public TagBuilder add(String key, Tag value) {
        tag.m_128365_(key, value);
        return this;
    }

    /**
     * This returns the builder's own tag, so a later add on the same builder still changes a tag
     * that was already built.
     */
    public CompoundTag build() {
        return tag;
    }
}
