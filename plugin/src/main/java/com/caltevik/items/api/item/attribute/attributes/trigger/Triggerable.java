package com.caltevik.items.api.item.attribute.attributes.trigger;

import com.caltevik.items.api.item.attribute.Attribute;

/**
 * An Attribute that a {@link Trigger} sets off.
 *
 * @param <T> the type of this
 */
public interface Triggerable<T extends Triggerable<T>> extends Attribute<T> {
}
