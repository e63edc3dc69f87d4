// Stand-in of the ecoCreature API, written for this project from the plugin's calls.
package se.crafted.chrisb.ecoCreature.events;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

import se.crafted.chrisb.ecoCreature.drops.Drop;

/** Called with the drops a player earned, before they are handed out; classType names the kind of event that earned them. */
public class DropEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Collection<Drop> drops;
    private final Class<? extends Event> classType;

    public DropEvent(Player player, Collection<Drop> drops, Class<? extends Event> classType) {
        this.player = player;
        this.drops = drops;
        this.classType = classType;
    }

    public Player getPlayer() {
        return player;
    }

    public Collection<Drop> getDrops() {
        return drops;
    }

    public Class<? extends Event> getClassType() {
        return classType;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
