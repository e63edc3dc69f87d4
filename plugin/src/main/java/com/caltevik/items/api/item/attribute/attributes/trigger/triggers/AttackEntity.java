package com.caltevik.items.api.item.attribute.attributes.trigger.triggers;

import com.caltevik.items.api.item.attribute.attributes.trigger.Trigger;

/**
 * Used to listen for any entity attacks, regardless of who the attacker is.
 */
public interface AttackEntity extends Trigger<AttackEntity> {
}
