/*
 * Game tests for a holder's own persisted data, which it writes and reads through the custom save
 * and load hooks, checked through saveManagedPersistentData and loadManagedPersistentData. One
 * test saves next to a managed @Persisted field, one with no managed fields, and a third loads a
 * tag built by hand with the custom data nested inside the managed tag. Each test passes its saved
 * tag into failure messages and calls success after all its checks.
 */
package com.lowdragmc.lowdraglib2.test.syncdata;

import com.lowdragmc.lowdraglib2.syncdata.annotation.Persisted;
import com.lowdragmc.lowdraglib2.utils.TagBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Custom persisted data saved and loaded next to the managed fields.
 */
@GameTestHolder("ldlib2")
public class PersistedCustomDataTest {

    /**
     * Only custom data, no managed fields.
     */
    public static class CustomOnly extends SyncProbeHolder {
        public String note = "";

        public CustomOnly(ServerLevel level) {
            super(level);
        }

        @Override
        public void saveCustomPersistedData(HolderLookup.Provider provider, CompoundTag tag, boolean forDrop) {
            // Skipping the key for an empty note means a holder with nothing custom to save adds
            // nothing to the tag.
            if (!note.isEmpty()) {
                tag.m_128359_("note", note);
            }
        }

        @Override
        public void loadCustomPersistedData(HolderLookup.Provider provider, CompoundTag tag) {
            note = tag.m_128461_("note");
        }
    }

    /**
     * Adds one managed persisted field so that custom data is checked beside managed data rather
     * than alone.
     */
    public static class WithFields extends CustomOnly {
        @Persisted
        public int value;

        public WithFields(ServerLevel level) {
            super(level);
        }
    }

    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void customDataSurvivesSaveAndLoad(GameTestHelper helper) {
        var level = helper.m_177100_();
        RegistryAccess registries = level.m_9598_();

        var server = new WithFields(level);
        server.value = 3;
        server.note = "hello";
        var saved = new CompoundTag();
        // The same tag is later handed to a fresh holder, so the round trip depends only on what
        // this call writes.
        server.saveManagedPersistentData(registries, saved, false);

        var loaded = new WithFields(level);
        loaded.loadManagedPersistentData(registries, saved);
        check(helper, loaded.value == 3, "managed field lost: " + saved);
        check(helper, loaded.note.equals("hello"), "custom data lost: " + saved);
        helper.m_177412_();
    }

    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void customDataSurvivesWithoutManagedFields(GameTestHelper helper) {
        var level = helper.m_177100_();
        RegistryAccess registries = level.m_9598_();

        var server = new CustomOnly(level);
        server.note = "hello";
        var saved = new CompoundTag();
        server.saveManagedPersistentData(registries, saved, false);
        // With no managed fields, anything in the saved tag must come from the custom hook writing
        // the note.
        check(helper, !saved.m_128456_(), "custom data was not saved");

        var loaded = new CustomOnly(level);
        loaded.loadManagedPersistentData(registries, saved);
        check(helper, loaded.note.equals("hello"), "custom data lost: " + saved);
        helper.m_177412_();
    }

    /**
     * Custom data nested inside the managed tag, as earlier saves have it, still loads.
     */
    @GameTest(template = "empty")
    @PrefixGameTestTemplate(false)
    public static void customDataFromEarlierSavesLoads(GameTestHelper helper) {
        var level = helper.m_177100_();
        RegistryAccess registries = level.m_9598_();

        // Builds {managed: {value: 3, custom: {note: "hello"}}} by hand instead of saving, so
        // loading must find both the field and the custom data nested under "custom".
        var custom = TagBuilder.compound().add("note", "hello").build();
        var saved = TagBuilder.compound()
                .add("managed", TagBuilder.compound().add("value", 3).add("custom", custom).build())
                .build();

        var loaded = new WithFields(level);
        loaded.loadManagedPersistentData(registries, saved);
        check(helper, loaded.value == 3, "managed field lost: " + saved);
        check(helper, loaded.note.equals("hello"), "custom data lost: " + saved);
        helper.m_177412_();
    }

    /**
     * Fails the test with the message only when ok is false, so passing checks fall through to the
     * caller's success call.
     */
    private static void check(GameTestHelper helper, boolean ok, String failure) {
        if (!ok) helper.m_177284_(failure);
    }
}
