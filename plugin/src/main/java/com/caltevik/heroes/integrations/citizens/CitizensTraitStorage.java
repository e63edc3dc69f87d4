/*
 * Keeps hero data for Citizens NPC players in a HeroesNPCTrait on the NPC rather than in a
 * database. Loading and saving both attach the trait first if the NPC lacks it, so neither path
 * meets a missing trait. loadHero rebuilds a CitizensHero from the stored class names, cooldowns,
 * experience and mastered classes, then sets full health and mana. saveHero writes those same
 * kinds of data back. Every other Storage hook is overridden to do nothing, so per-change writes
 * never touch the trait and state reaches it only when saveHero runs.
 */
package com.caltevik.heroes.integrations.citizens;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.HeroSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.storage.Storage;

import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

public class CitizensTraitStorage extends Storage {

    public CitizensTraitStorage(Heroes plugin) {
        super(plugin, "CitizensTraitStorage");
    }

    @Override
    public Hero loadHero(Player player) {
        NPC npc = CitizensAPI.getNPCRegistry().getNPC(player);
        if (!npc.hasTrait(HeroesNPCTrait.class)) {
            npc.addTrait(HeroesNPCTrait.class);
        }
        // getTrait returns the instance attached to the NPC, so what saveHero last set is what
        // this load reads.
        HeroesNPCTrait trait = npc.getTrait(HeroesNPCTrait.class);
        // A trait class that is missing or unknown falls back to the default class, profession or race.
        HeroClass heroClass = plugin.getClassManager().getClass(trait.getPrimaryClass());
        HeroClass secondClass = plugin.getClassManager().getClass(trait.getSecondaryClass());
        HeroClass raceClass = plugin.getClassManager().getClass(trait.getRaceClass());
        heroClass = heroClass == null ? plugin.getClassManager().getDefaultClass() : heroClass;
        secondClass = secondClass == null ? plugin.getClassManager().getDefaultProfession() : secondClass;
        raceClass = raceClass == null ? plugin.getClassManager().getDefaultRace() : raceClass;

        // The hero is built before stored progress is applied, since cooldowns, experience and
        // mastery are set on this instance.
        Hero hero = new CitizensHero(plugin, player, this, heroClass, secondClass, raceClass);
        try {    	
            // The trait getters return an empty map or set rather than null when nothing is
            // stored, so a new trait runs no iterations here.
            if (trait.getCooldowns() != null) {
                for(Map.Entry<String, String> entry : trait.getCooldowns().entrySet()) {
                    // A value that is not a whole number throws here. The catch below logs it and
                    // skips every later entry, including experience and mastery, yet the hero is
                    // still returned.
                    long cd = Long.valueOf(entry.getValue());
                    hero.setCooldown(entry.getKey(), cd);
                }
            }
			
            if (trait.getExperience() != null) {
                for(Map.Entry<String, String> entry : trait.getExperience().entrySet()) {
                    // Each key is a class name looked up again, and the stored string, written
                    // from a Double, is parsed back, as "120.5" to 120.5.
                    HeroClass hClass = plugin.getClassManager().getClass(entry.getKey());
                    double exp = Double.valueOf(entry.getValue());
                    hero.setExperience(hClass, exp);
                }
            }
            
            if (trait.getMastered() != null) {
                for(String entry : trait.getMastered()) {
                    // Each stored name is resolved to a class through the class manager before it
                    // is marked mastered.
                    HeroClass hClass = plugin.getClassManager().getClass(entry);
                    hero.setMastered(hClass);
                }
            }
        } catch (Exception e) {
            Heroes.log(Level.SEVERE, "Error loading Citizen NPC Hero");
            e.printStackTrace();
        }
    	
    	
    	// The maxima come from the attributes, as when a stored hero loads; always spawns at full
    	// health and mana; those values are not stored.
    	hero.rebuildAttributes();
    	player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        hero.setMana(hero.getMaxMana());
        
        return hero;
    }

    @Override
    public void saveHero(Hero hero, boolean now) {
        NPC npc = CitizensAPI.getNPCRegistry().getNPC(hero.getPlayer());
        if (!npc.hasTrait(HeroesNPCTrait.class)) {
            npc.addTrait(HeroesNPCTrait.class);
        }
        HeroesNPCTrait trait = npc.getTrait(HeroesNPCTrait.class);
        trait.setPrimaryClass(hero.getHeroClass());
        trait.setSecondaryClass(hero.getSecondaryClass());
        trait.setRaceClass(hero.getRaceClass());
        trait.setCooldowns(hero.getCooldowns());
        trait.setExperience(hero.getExperienceMap());
        trait.setMastered(hero.getMasteredClasses());
    }

    /**
     * Nothing to flush or close, since the data is held in the NPC traits.
     */
    @Override
    public void shutdown() {
    }

    @Override
    public void saveHeroXP(Hero hero, HeroClass hc) {
    }

    /**
     * From here to updatePlayerMetadata each hook does nothing; of their data, only classes,
     * cooldowns, experience and mastery are later written by saveHero.
     */
    @Override
    public void saveHeroClass(Hero hero, HeroClass hc, boolean secondary, boolean race) {
    }

    @Override
    public void destroyHeroBind(Hero hero, Material material) {
    }

    @Override
    public void saveHeroBind(Hero hero, Material material, String[] skills) {
    }

    @Override
    public void clearHeroBinds(Hero hero) {
    }

    @Override
    public void saveHeroSkillSettings(Hero hero, String skillName, String node, Object val) {
    }

    @Override
    public void saveHeroAttribute(Hero hero, HeroClass heroClass, AttributeType attributeType, int value) {
    }

    @Override
    public void resetHeroAttribute(Hero hero) {
    }

    @Override
    public void saveHeroCooldown(Hero hero, String name, long cooldown) {
    }

    @Override
    public void clearHeroCooldowns(Hero hero) {
    }

    @Override
    public void removeHeroCooldown(Hero hero, String name) {
    }

    @Override
    public void saveHeroAllocationPoint(Hero hero, HeroClass heroClass, int value) {
    }

    @Override
    public void resetHeroAllocationPoint(Hero hero) {
    }

    @Override
    public void addHeroSuppressedSkill(Hero hero, Skill skill) {
    }

    @Override
    public void removeHeroSuppressedSkill(Hero hero, Skill skill) {
    }

    @Override
    public void addHeroLearnedSkill(HeroSkill heroSkill) {
    }

    @Override
    public void loadHeroLearnedSkill(HeroSkill heroSkill) {
    }

    @Override
    public void removeHeroLearnedSkill(HeroSkill heroSkill) {
    }

    @Override
    public void addHeroPreparedSkill(Hero hero, Skill skill) {
    }

    @Override
    public void removeHeroPreparedSkill(Hero hero, Skill skill) {
    }

    @Override
    public void resetHeroExperience(Hero hero) {
    }

    @Override
    public void resetHeroMasteries(Hero hero) {
    }

    @Override
    public void setHeroClassMastered(Hero hero, HeroClass heroClass) {
    }

    @Override
    public void setHeroVerboseExp(Hero hero, boolean value) {
    }

    @Override
    public void setHeroVerboseMana(Hero hero, boolean isVerbose) {
    }

    @Override
    public void setHeroVerboseStamina(Hero hero, boolean isVerbose) {
    }

    @Override
    public void setHeroVerboseSkills(Hero hero, boolean isVerbose) {
    }

    @Override
    public void createHero(Hero hero) {
    }

    @Override
    public void updatePlayerMetadata(String playerName, UUID uuid, InetAddress address) {
    }

    /**
     * Returns 0 for every UUID, and loadLegacyHero below returns null for every player.
     */
    @Override
    public int getHeroID(UUID uuid) {
        return 0;
    }

    @Override
    public Hero loadLegacyHero(Player player) {
        return null;
    }

}
