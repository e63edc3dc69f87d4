/*
 * Base listener that gives each item-roll source the shared manager singleton.
 */
package com.caltevik.heroes.feature.roll;

import org.bukkit.event.Listener;

public abstract class AbstractItemRoll implements Listener {
    final ItemRollManager manager = ItemRollManager.get();
}
