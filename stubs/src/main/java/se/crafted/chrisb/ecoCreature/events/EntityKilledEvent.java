// Stand-in of the ecoCreature API, written for this project from the plugin's calls.
package se.crafted.chrisb.ecoCreature.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Called when a player kills an entity that ecoCreature rewards; the drops it earns follow in a DropEvent. */
public class EntityKilledEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player killer;
    private final LivingEntity entity;

    public EntityKilledEvent(Player killer, LivingEntity entity) {
        this.killer = killer;
        this.entity = entity;
    }

    public Player getKiller() {
        return killer;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
