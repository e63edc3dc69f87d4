package com.caltevik.items.api.item.attribute.attributes.trigger;

import com.caltevik.items.api.item.attribute.Attribute;

/**
 * An Attribute for an event that sets off its Item's Triggerables.
 *
 * @param <T> the type of this
 */
public interface Trigger<T extends Trigger<T>> extends Attribute<T> {
}
