package com.lowdragmc.lowdraglib2.syncdata;

/**
 * The version is a plain long; nothing here constrains how it changes.
 */
public interface IContentVersion {
    /**
     * Retrieves the content version of the managed object,
     * which is intended to represent the version/state/validity of the serialized user data of the object.
     */
    long getContentVersion();
}
