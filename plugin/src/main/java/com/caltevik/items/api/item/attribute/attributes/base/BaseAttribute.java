package com.caltevik.items.api.item.attribute.attributes.base;

import com.caltevik.items.api.item.Item;
import com.caltevik.items.api.item.attribute.Attribute;
import com.caltevik.items.api.item.attribute.AttributeLore;
import com.caltevik.items.api.item.attribute.AttributeType;
import com.caltevik.items.api.storage.nbt.NBTTagCompound;

/**
 * Base of an Attribute that belongs to an Item and has a name and a type.
 *
 * @param <T> the type of this
 */
public abstract class BaseAttribute<T extends Attribute<T>> implements Attribute<T> {

    /**
     * The Item holding this attribute, fixed at construction.
     */
    private final Item item;
    private final String name;
    private final AttributeType<T> type;

    public BaseAttribute(Item item, String name, AttributeType<T> type) {
        this.item = item;
        this.name = name;
        this.type = type;
    }

    public Item getItem() {
        return item;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public AttributeType<T> getType() {
        return type;
    }

    /**
     * Adds no lore by default.
     */
    @Override
    public AttributeLore getLore() {
        return AttributeLore.NONE;
    }

    /**
     * Saves the name of the type under "type", so the attribute can be loaded again by its type's
     * factory.
     */
    @Override
    public void saveToNBT(NBTTagCompound compound) {
        // A subclass overriding this should call super, or the saved compound lacks the "type" key
        // its factory is found by.
        compound.setString("type", type.getName());
    }

}
