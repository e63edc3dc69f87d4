package com.caltevik.items.api.item.attribute.attributes.trigger.triggerables.effects;

import com.caltevik.items.api.item.attribute.attributes.trigger.Triggerable;

/**
 * Defines an implementation of a specific effect.
 *
 * @param <T> the type of this.
 */
public interface Effect<T extends Triggerable<T>> extends Triggerable<T> {
}
