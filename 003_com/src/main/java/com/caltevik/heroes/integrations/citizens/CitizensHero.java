/*
 * Represents a hero whose player entity is a Citizens NPC. It is built with the shared Hero state
 * plus a handle on that NPC, taken from the Citizens registry at construction. The duplicate check
 * compares that captured NPC's id with the one the registry now maps to the player. Visual
 * rendering, class checks and current-equipment resolution do nothing, and every equipment-slot
 * check returns true.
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

    private NPC npc;

    public CitizensHero(Heroes plugin, Player player, Storage storage, HeroClass heroClass, HeroClass secondClass, HeroClass raceClass) {
        super(plugin, player, storage, heroClass, secondClass, raceClass);
        // Looked up once, after the superclass is built; later duplicate checks compare against
        // this captured NPC.
        npc = CitizensAPI.getNPCRegistry().getNPC(player);
    }

    public NPC getNPC() {
        return npc;
    }

    @Override
    public void renderVisualComponents() {

    }

    @Override
    public boolean checkDuplicate(Player player) {
        // True when the registry now maps the player to an NPC with a different id, as captured id
        // 4 against current id 7.
        return npc.getId() != CitizensAPI.getNPCRegistry().getNPC(player).getId();
    }

    @Override
    public String getDuplicateMessage() {
        return "Hero with duplicate Citizens ID detected and reloaded - if this is happening there is something very wrong with your system.";
    }

    @Override
    public void checkClasses() {

    }

    @Override
    public boolean resolveWeapon() {
        return true;
    }

    @Override
    public boolean resolveHelmet() {
        return true;
    }

    @Override
    public boolean resolveChestplate() {
        return true;
    }

    @Override
    public boolean resolveLeggings() {
        return true;
    }

    @Override
    public boolean resolveBoots() {
        return true;
    }

    @Override
    public boolean resolveOffhand() {
        return true;
    }

    @Override
    public void resolveCurrentEquipment() {

    }

}
