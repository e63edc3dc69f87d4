/*
 * Links the Heroes character lifecycle to Citizens NPC events for NPCs whose entity is a Player.
 * On spawn, it loads a CitizensHero through the character manager once, rescales health, resets
 * combat state, syncs classes and experience, and schedules later skill and equipment checks. On
 * death or despawn, it stops delayed skills, clears effects, takes the hero out of combat, saves
 * it and removes it from the manager. All three handlers run at MONITOR priority and skip
 * cancelled events.
 */
package com.caltevik.heroes.integrations.citizens;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.CharacterManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.CombatEffect;
import com.caltevik.heroes.characters.effects.common.InvisibleEffect;
import com.caltevik.heroes.command.Command;

import java.util.UUID;

import net.citizensnpcs.api.event.NPCDeathEvent;
import net.citizensnpcs.api.event.NPCDespawnEvent;
import net.citizensnpcs.api.event.NPCSpawnEvent;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class CitizensNPCListener implements Listener {
    Heroes plugin;

    public CitizensNPCListener(Heroes plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNPCDeath(NPCDeathEvent event) {
        // NPCs whose entity is not a Player are ignored.
        if (event.getNPC().getEntity() instanceof Player) {
            CharacterManager cM = plugin.getCharacterManager();
            Hero hero = cM.getHero((Player) event.getNPC().getEntity());
            hero.cancelDelayedSkill();
            hero.silentClearEffects(false);
            hero.recheckCombat();
            // Combat is rechecked first, so leaveCombat runs only when the hero is still in
            // combat, with LOGOUT as the reason.
            if (hero.isInCombat())
                hero.leaveCombat(CombatEffect.LeaveCombatReason.LOGOUT);
            // The hero is saved before removal so its final state is written while the manager
            // still holds it.
            cM.saveHero(hero, true);
            cM.removeHero(hero);

        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNPCDespawn(NPCDespawnEvent event) {
        if (event.getNPC().getEntity() instanceof Player) {
            final Player player = (Player) event.getNPC().getEntity();
            final CharacterManager cM = plugin.getCharacterManager();
            // Returns early when no hero is loaded for this player, e.g. when death has already
            // removed it.
            if (!cM.containsHero(player))
                return;

            Hero hero = cM.getHero(player);
            hero.cancelDelayedSkill();
            hero.silentClearEffects(false);
            hero.recheckCombat();
            if (hero.isInCombat())
                hero.leaveCombat(CombatEffect.LeaveCombatReason.LOGOUT);
            // Any interactive command still in progress for this player is cancelled before the
            // save.
            this.plugin.getCommandHandler().getCommands().stream().filter(Command::isInteractive).forEach(command -> command.cancelInteraction(player));
            cM.saveHero(hero, true);
            cM.removeHero(hero);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNPCSpawn(NPCSpawnEvent event) {
        if (event.getNPC().getEntity() instanceof Player) {
            CharacterManager manager = plugin.getCharacterManager();
            Player player = (Player) event.getNPC().getEntity();
            // A hero the manager already holds is not reloaded, so repeated spawns keep one hero
            // per player.
            if (manager.containsHero(player))
                return;
            Hero hero = manager.loadCitizensHero((Player) event.getNPC().getEntity());
            // Health and max health are read before resetMaxHP so the old fraction can be kept;
            // e.g. 10 of 20 followed by a new max of 40 gives 0.5 * 40 = 20, and a ratio above 1
            // is capped at full health.
            double currentHP = player.getHealth();
            double maxHP = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
            hero.resetMaxHP();

            double ratio = currentHP / maxHP;
            if (ratio > 1.0)
                ratio = 1.0;

            player.setHealth(ratio * player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());

            // resetCombatEffect runs only when no effect named Combat is present.
            if (!hero.hasEffect("Combat")) {
                hero.resetCombatEffect();
            }
            hero.checkClasses();
            hero.syncExperience();
            hero.resolveCurrentEquipment();
            // Skill checks and equipment resolution run again on the main server thread 5 ticks
            // later.
            plugin.getServer().getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
                @Override
                public void run() {
                    plugin.getCharacterManager().performSkillChecks(hero);
                    hero.resolveCurrentEquipment();
                }
            }, 5L);
            // Without heroes.admin.seeinvis, every online player listed in
            // InvisibleEffect.hiddenPlayers is hidden from this NPC player; UUIDs with no online
            // player return null and are skipped.
            if (!player.hasPermission("heroes.admin.seeinvis")) {
                for (UUID uid : InvisibleEffect.hiddenPlayers) {
                    Player p = Bukkit.getPlayer(uid);
                    if (p != null) {
                        player.hidePlayer(Heroes.getInstance(), p);
                    }
                }
            }
        }
    }
}
