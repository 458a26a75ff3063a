/*
 * Holds a map value type that syncs through its saved form. serializeNBT writes counter and label
 * into a fresh CompoundTag, and deserializeNBT reads them back.
 */
package com.lowdragmc.lowdraglib2.test.syncdata;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class MapSerializationTest {

    /** A map value synced through its saved form. */
    public static class NestedReadOnly implements INBTSerializable<CompoundTag> {
        public int counter;
        public String label;

        public NestedReadOnly(int counter, String label) {
            this.counter = counter;
            this.label = label;
        }

        @Override
        public CompoundTag serializeNBT() {
            var tag = new CompoundTag();
            tag.m_128405_("counter", counter);
            tag.m_128359_("label", label);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            // Overwrites this object in place, using the two keys serializeNBT writes; renaming
            // only one side loses that field.
            counter = tag.m_128451_("counter");
            label = tag.m_128461_("label");
        }
    }
}
