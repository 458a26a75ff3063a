package com.lowdragmc.lowdraglib2.editor.ui.floating;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Where a floated window goes: its views, its place and size on the screen, and its GUI scale
 * (-1 follows the game; layouts saved before scales existed read as -1).
 */
public record FloatingLayout(List<String> views, int x, int y, int width, int height, int guiScale) {

    public CompoundTag serialize() {
        var tag = new CompoundTag();
        var names = new ListTag();
        views.forEach(name -> names.add(StringTag.m_129297_(name)));
        tag.m_128365_("views", names);
        tag.m_128405_("x", x);
        tag.m_128405_("y", y);
        tag.m_128405_("width", width);
        tag.m_128405_("height", height);
        tag.m_128405_("guiScale", guiScale);
        return tag;
    }

    public static FloatingLayout deserialize(CompoundTag tag) {
        var views = new ArrayList<String>();
        for (Tag name : tag.m_128437_("views", 8)) views.add(name.m_7916_());
        return new FloatingLayout(views, tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("width"), tag.m_128451_("height"),
                tag.m_128441_("guiScale") ? tag.m_128451_("guiScale") : -1);
    }
}
