/*
 * A Hero variant for a player entity backed by a Citizens NPC, created by
 * CitizensTraitStorage.loadHero. It stores the NPC found for the player at construction and uses
 * that NPC's ID for duplicate detection. Its equipment, class and visual hooks are empty or return
 * a fixed true.
 */
package com.caltevik.heroes.integrations.citizens;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.storage.Storage;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;

public final class CitizensHero extends Hero {
    private final NPC npc;

    public CitizensHero(Heroes plugin, Player player, Storage storage, HeroClass heroClass, HeroClass secondClass, HeroClass raceClass) {
        super(plugin, player, storage, heroClass, secondClass, raceClass);
        // The NPC is resolved once here, and getNPC and checkDuplicate use this stored reference.
        this.npc = CitizensAPI.getNPCRegistry().getNPC(player);
    }

    public NPC getNPC() {
        return this.npc;
    }

    // The following methods are overridden with dummy implementations for this hero variant.

    @Override
    public void renderVisualComponents() { }

    @Override
    public boolean checkDuplicate(Player player) {
        // True when the player now maps to an NPC with a different Citizens ID from the stored
        // one; e.g. stored 7 and current 9 gives true, and equal IDs give false.
        return this.npc.getId() != CitizensAPI.getNPCRegistry().getNPC(player).getId();
    }

    @Override
    public String getDuplicateMessage() {
        return "Hero with duplicate Citizens ID detected and reloaded - if this is happening there is something very wrong with your system.";
    }

    @Override
    public void checkClasses() { }

    /**
     * Each resolve method here returns true without inspecting any gear.
     */
    @Override
    public boolean resolveWeapon() { return true; } // Primary Hand

    @Override
    public boolean resolveHelmet() { return true; }

    @Override
    public boolean resolveChestplate() { return true; }

    @Override
    public boolean resolveLeggings() { return true; }

    @Override
    public boolean resolveBoots() { return true; }

    @Override
    public boolean resolveOffhand() { return true; } // Offhand

    @Override
    public void resolveCurrentEquipment() { }

}
