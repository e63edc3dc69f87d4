package com.caltevik.items.api.item.attribute.attributes.trigger.triggers;

import com.caltevik.items.api.item.attribute.attributes.trigger.Trigger;

/**
 * Defines a trigger for an anvil.
 */
public interface Anvil extends Trigger<Anvil> {}
