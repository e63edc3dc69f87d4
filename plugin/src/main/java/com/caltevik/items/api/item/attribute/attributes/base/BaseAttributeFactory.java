package com.caltevik.items.api.item.attribute.attributes.base;

import com.caltevik.items.api.ItemPlugin;
import com.caltevik.items.api.item.attribute.Attribute;
import com.caltevik.items.api.item.attribute.AttributeFactory;

/**
 * Base of an {@link AttributeFactory} made by an {@link ItemPlugin}.
 *
 * @param <T> Attribute Type that this factory refers to
 */
public abstract class BaseAttributeFactory<T extends Attribute<T>> implements AttributeFactory<T> {

    /**
     * Protected so subclasses can reach the plugin's managers when creating attributes.
     */
    protected final ItemPlugin plugin;

    public BaseAttributeFactory(ItemPlugin plugin) {
        this.plugin = plugin;
    }

}
