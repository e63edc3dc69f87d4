/*
 * Names an item model with a path and applies it to a stack.
 */
package com.caltevik.items.api.item.model;

import org.bukkit.inventory.ItemStack;

public interface Model {

    String getName();

    String getPath();

    void apply(ItemStack stack);
}
