/*
 * An attribute with a settable bound flag that also reacts to equip and unequip through
 * Equippable.
 */
package com.caltevik.items.api.item.attribute.attributes;

import com.caltevik.items.api.item.Equippable;
import com.caltevik.items.api.item.attribute.Attribute;

public interface Soulbound extends Attribute<Soulbound>, Equippable {

    boolean isBound();

    void setBound(boolean bound);

}
