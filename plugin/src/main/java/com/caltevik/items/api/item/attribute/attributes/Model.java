package com.caltevik.items.api.item.attribute.attributes;

import com.caltevik.items.api.item.attribute.Attribute;

import java.util.function.BinaryOperator;

import org.bukkit.inventory.ItemStack;

/**
 * An interface for a model Attribute
 */
public interface Model extends Attribute<Model> {

    // Picks the model with the higher priority, keeping the first one on ties
    BinaryOperator<Model> PRIORITY = (one, two) -> two.getPriority() > one.getPriority() ? two : one;

    /**
     * Applies this model to the given ItemStack
     *
     * @param item ItemStack to apply to
     */
    void apply(ItemStack item);

    /**
     * Provides an Integer that indicates how early a Model should be applied.
     * Higher numbers will apply later than smaller numbers.
     *
     * @return the current Model's base priority
     */
    int getPriority();

}
