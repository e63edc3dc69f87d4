/*
 * Describes a named item type that may have a parent and may be transient.
 */
package com.caltevik.items.api.item;

public interface ItemType {

    String getName();

    boolean hasParent();

    ItemType getParent();

    boolean isType(ItemType type);

    boolean isTransient();

}
