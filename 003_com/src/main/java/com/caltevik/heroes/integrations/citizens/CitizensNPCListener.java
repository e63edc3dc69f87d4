/*
 * Ties the hero lifecycle to Citizens NPCs whose entity is a Player, finding the hero through the
 * plugin's character manager. Death and despawn wind the hero down in the same order: cancel any
 * delayed skill, clear effects silently, recheck and leave combat, save at once, then drop the
 * hero from the manager. Spawn rebuilds maximum health while keeping the health fraction, and
 * restores combat, class, experience and equipment state. It reruns skill and equipment checks
 * five ticks later and hides invisible players. Every handler runs at MONITOR priority and skips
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
        if (event.getNPC().getEntity() instanceof Player) {
            CharacterManager cM = plugin.getCharacterManager();
            Hero hero = cM.getHero((Player) event.getNPC().getEntity());
            hero.cancelDelayedSkill();
            hero.silentClearEffects(false);
            hero.recheckCombat();
            if (hero.isInCombat())
                hero.leaveCombat(CombatEffect.LeaveCombatReason.LOGOUT);
            // Saved with the now flag set before removal, so storage receives the hero while the
            // manager still holds it.
            cM.saveHero(hero, true);
            cM.removeHero(hero);
            cM.getHero((Player) event.getNPC().getEntity());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNPCDespawn(NPCDespawnEvent event) {
        if (event.getNPC().getEntity() instanceof Player) {
            final CharacterManager cM = plugin.getCharacterManager();
            Hero hero = cM.getHero((Player) event.getNPC().getEntity());
            // The player is taken before removeHero, so the command cancellation at the end still
            // has it.
            Player player = hero.getPlayer();
            hero.cancelDelayedSkill();
            hero.silentClearEffects(false);
            hero.recheckCombat();
            if (hero.isInCombat())
                hero.leaveCombat(CombatEffect.LeaveCombatReason.LOGOUT);
            cM.saveHero(hero, true);
            cM.removeHero(hero);
            // Every registered command marked interactive is told to cancel any interaction
            // pending for this player.
            plugin.getCommandHandler().getCommands().stream().filter(Command::isInteractive).forEach(command -> command.cancelInteraction(player));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onNPCSpawn(NPCSpawnEvent event) {
    	if (event.getNPC().getEntity() instanceof Player) {
    		final Hero hero = plugin.getCharacterManager().getHero((Player) event.getNPC().getEntity());
    		final Player player = hero.getPlayer();
    		// Health and the old maximum are read before resetMaxHP, so the ratio uses the maximum
    		// in force before the reset; with 15 of 20 and a new maximum of 40, health becomes 30.
    		double currentHP = player.getHealth();
    		double maxHP = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    		
    		//Keep the same health percentage across the max HP reset
    		hero.resetMaxHP();
    		double ratio = (double)currentHP / (double)maxHP;
    		// Capped at 1.0 so health above the old maximum cannot scale past the new maximum.
    		if(ratio > 1.0D) {
    			ratio = 1.0D;
    		}
    		
    		player.setHealth((double)ratio * (double)(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
    		
    		if (!hero.hasEffect("Combat")) {
    			hero.resetCombatEffect();
    		}
    		hero.checkClasses();
    		hero.syncExperience();
    		hero.resolveCurrentEquipment();
            // Runs on the main thread five ticks after spawn, redoing skill checks and resolving
            // equipment a second time.
            plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                @Override
                public void run() {
                    plugin.getCharacterManager().performSkillChecks(hero);
                    hero.resolveCurrentEquipment();
                }
            }, 5L);
    		if (!player.hasPermission("heroes.admin.seeinvis")) {
                for (UUID uid : InvisibleEffect.hiddenPlayers) {
                    player.hidePlayer(Bukkit.getPlayer(uid));
                }
    		}
    	}
    }
}
