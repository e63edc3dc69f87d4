/*
 * Passes skill damage through a MythicDamageEvent. When the attacker carries the
 * doing-skill-damage metadata and the defender carries skill-damage, the damage is offered to
 * listeners, who may cancel it or change the amount.
 */
package com.caltevik.heroes.listeners.damage.type;

import com.caltevik.heroes.api.events.MythicDamageEvent;
import com.caltevik.heroes.characters.CharacterTemplate;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.listeners.damage.api.ChildHandler;
import com.caltevik.heroes.util.Pair;

import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class MythicDamageHandler extends ChildHandler<EntityDamageByEntityEvent, Pair<CharacterTemplate, CharacterTemplate>> {

    public MythicDamageHandler() {
        // The predicate reads the attacker, which sits on the right of the pair.
        super((event, pair) -> pair.getRight().getEntity().hasMetadata("doing-skill-damage"));
    }

    @Override
    public boolean run(@NotNull EntityDamageByEntityEvent event, @NotNull Pair<CharacterTemplate, CharacterTemplate> pair) {
        CharacterTemplate defender = pair.getLeft();
        if (defender.getEntity().hasMetadata("skill-damage")) {
            MythicDamageEvent mythicDamageEvent = new MythicDamageEvent(pair.getRight(), defender, event.getDamage());
            plugin.getServer().getPluginManager().callEvent(mythicDamageEvent);

            // A cancelled MythicDamageEvent cancels the Bukkit event; otherwise the damage,
            // possibly changed by listeners, is written back.
            if (mythicDamageEvent.isCancelled()) {
                event.setCancelled(true);
            } else {
                event.setDamage(mythicDamageEvent.getDamage());
            }
            return true;
        }
        // Without the defender flag the event is left untouched.
        return false;
    }

}
