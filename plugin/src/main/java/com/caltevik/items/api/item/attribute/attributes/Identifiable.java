/*
 * A triggerable attribute that offers an identified ItemStack, or an empty Optional when none is
 * produced.
 */
package com.caltevik.items.api.item.attribute.attributes;

import com.caltevik.items.api.item.attribute.attributes.trigger.Triggerable;

import java.util.Optional;

import org.bukkit.inventory.ItemStack;

public interface Identifiable extends Triggerable<Identifiable> {

    Optional<ItemStack> identifyItem();

}
