package com.lowdragmc.lowdraglib2.misc;

import net.minecraftforge.items.ItemStackHandler;

/**
 * The mod's item handler. It keeps the handler's own slot access and saved form, so the item
 * handler mark strategy takes it.
 */
public class ItemStackTransfer extends ItemStackHandler {

    /** One slot; the saved size replaces it on load, as when one is added to a managed list. */
    public ItemStackTransfer() {
    }

    public ItemStackTransfer(int size) {
        super(size);
    }
}
