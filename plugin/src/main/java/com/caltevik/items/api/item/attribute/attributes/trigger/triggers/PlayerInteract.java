package com.caltevik.items.api.item.attribute.attributes.trigger.triggers;

import com.caltevik.items.api.item.attribute.attributes.trigger.Trigger;

import java.util.Set;

import org.bukkit.event.block.Action;

/**
 * Defines a trigger for a player interact.
 */
public interface PlayerInteract extends Trigger<PlayerInteract> {

    /**
     * Gets the possible actions.
     * The trigger will only work if any of these actions are performed.
     * @return a set of actions.
     */
    Set<Action> getActions();
}
