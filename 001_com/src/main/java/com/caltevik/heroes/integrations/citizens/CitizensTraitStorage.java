/*
 * Stores Hero state for Citizens NPCs by reading and writing a HeroesNPCTrait attached to the NPC
 * behind a player entity. loadHero adds the trait if it is missing and resolves the three classes
 * from stored names, using the manager's defaults for unset ones. It then builds a CitizensHero
 * and replays cooldowns, per-class experience and masteries from the trait's parsed maps. saveHero
 * writes the same six values back through the trait setters, which turn them into the strings
 * Citizens persists. The remaining storage hooks either do nothing or return a fixed null or 0.
 */
package com.caltevik.heroes.integrations.citizens;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.classes.HeroClassManager;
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
    /**
     * Class manager, assigned only inside loadHero on every call, so it stays null until the first
     * load.
     */
    private HeroClassManager manager;

    public CitizensTraitStorage(Heroes plugin) {
        super(plugin, "CitizensTraitStorage");
    }

    @Override
    public Hero loadHero(Player player) {
        NPC npc = CitizensAPI.getNPCRegistry().getNPC(player);
        // A newly added trait has all fields null, so each class below falls back to its default
        // and the restore loops find no entries.
        if (!npc.hasTrait(HeroesNPCTrait.class)) {
            npc.addTrait(HeroesNPCTrait.class);
        }

        this.manager = plugin.getClassManager();
        HeroesNPCTrait trait = npc.getTrait(HeroesNPCTrait.class);
        // A stored name is looked up by name, and only a missing name picks the default; for
        // example, a null primaryClass yields manager.getDefaultClass().
        HeroClass heroClass = trait.getPrimaryClass() == null ? manager.getDefaultClass() : manager.getClass(trait.getPrimaryClass());
        HeroClass secondClass = trait.getSecondaryClass() == null ? manager.getDefaultProfession() : manager.getClass(trait.getSecondaryClass());
        HeroClass raceClass = trait.getRaceClass() == null ? manager.getDefaultRace() : manager.getClass(trait.getRaceClass());
        // The hero is built before state is restored because the setters below act on it.
        Hero hero = new CitizensHero(plugin, player, this, heroClass, secondClass, raceClass);
        try {
            // The trait getters return an empty map or collection for unset data, so these guards
            // only skip work; each value is a string parsed here, e.g. "Fireball:0" gives Fireball
            // a cooldown of 0L.
            if (trait.getCooldowns() != null)
                for (Map.Entry<String, String> entry : trait.getCooldowns().entrySet()) {
                    long cd = Long.valueOf(entry.getValue());
                    hero.setCooldown(entry.getKey(), cd);
                }
            if (trait.getExperience() != null)
                for (Map.Entry<String, String> entry : trait.getExperience().entrySet()) {
                    // Experience keys are class names resolved again through the class manager,
                    // e.g. "Mage:1000.0" gives the Mage class 1000.0 experience.
                    HeroClass hClass = plugin.getClassManager().getClass(entry.getKey());
                    double exp = Double.valueOf(entry.getValue());
                    hero.setExperience(hClass, exp);
                }
            if (trait.getMastered() != null)
                for (String entry : trait.getMastered()) {
                    HeroClass hClass = plugin.getClassManager().getClass(entry);
                    hero.setMastered(hClass);
                }
        } catch (Exception e) {
            Heroes.log(Level.SEVERE, "Error loading Citizen NPC Hero");
            e.printStackTrace();
        }

        // On every load, health is set to the full max-health attribute value and mana to the
        // hero's maximum, so neither comes from stored data.
        player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        hero.setMana(hero.getMaxMana());
        return hero;
    }

    @Override
    public void saveHero(Hero hero) {
        // Uses the same lookup and trait attachment as loadHero, so an NPC that was never loaded
        // still has a trait to write into.
        NPC npc = CitizensAPI.getNPCRegistry().getNPC(hero.getPlayer());
        if (!npc.hasTrait(HeroesNPCTrait.class)) {
            npc.addTrait(HeroesNPCTrait.class);
        }
        HeroesNPCTrait trait = npc.getTrait(HeroesNPCTrait.class);
        trait.setPrimaryClass(hero.getHeroClass());

        // A null secondary or race class is stored by the trait setter as the default's name.
        trait.setSecondaryClass(hero.getSecondaryClass());

        trait.setRaceClass(hero.getRaceClass());

        // The trait setters flatten cooldowns, experience and masteries into delimited strings; a
        // null map or collection leaves the field null.
        trait.setCooldowns(hero.getCooldowns());

        trait.setExperience(hero.getExperienceMap());

        trait.setMastered(hero.getMasteredClasses());
    }

    @Override
    public void shutdown() { }

    /**
     * Always returns null, so no legacy data is loaded for NPC heroes.
     */
    @Override
    public Hero loadLegacyHero(Player player) { return null; }

    /**
     * The per-change save hooks from here to createHero do nothing; NPC state is written only when
     * saveHero copies the whole hero into the trait.
     */
    @Override
    public void saveHeroXP(Hero hero, HeroClass hc) { }

    @Override
    public void saveHeroClass(Hero hero, HeroClass hc, boolean secondary, boolean race) { }

    @Override
    public void destroyHeroBind(Hero hero, Material material) { }

    @Override
    public void saveHeroBind(Hero hero, Material material, String[] skills) { }

    @Override
    public void clearHeroBinds(Hero hero) { }

    @Override
    public void saveHeroSkillSettings(Hero hero, String skillName, String node, Object val) { }

    @Override
    public void saveHeroAttribute(Hero hero, HeroClass heroClass, AttributeType attributeType, int value) {}

    @Override
    public void resetHeroAttribute(Hero hero) { }

    @Override
    public void saveHeroCooldown(Hero hero, String name, long cooldown) { }

    @Override
    public void clearHeroCooldowns(Hero hero) { }

    @Override
    public void removeHeroCooldown(Hero hero, String name) { }

    @Override
    public void saveHeroAllocationPoint(Hero hero, HeroClass heroClass, int value) { }

    @Override
    public void resetHeroAllocationPoint(Hero hero) { }

    @Override
    public void addHeroSuppressedSkill(Hero hero, Skill skill) { }

    @Override
    public void removeHeroSuppressedSkill(Hero hero, Skill skill) { }

    @Override
    public void addHeroLearnedSkill(HeroSkill heroSkill) { }

    @Override
    public void loadHeroLearnedSkill(HeroSkill heroSkill) { }

    @Override
    public void removeHeroLearnedSkill(HeroSkill heroSkill) { }

    @Override
    public void addHeroPreparedSkill(Hero hero, Skill skill) { }

    @Override
    public void removeHeroPreparedSkill(Hero hero, Skill skill) { }

    @Override
    public void resetHeroExperience(Hero hero) { }

    @Override
    public void resetHeroMasteries(Hero hero) { }

    @Override
    public void setHeroClassMastered(Hero hero, HeroClass heroClass) { }

    @Override
    public void setHeroVerboseExp(Hero hero, boolean value) { }

    @Override
    public void setHeroVerboseMana(Hero hero, boolean isVerbose) { }

    @Override
    public void setHeroVerboseStamina(Hero hero, boolean isVerbose) { }

    @Override
    public void setHeroVerboseSkills(Hero hero, boolean isVerbose) { }

    @Override
    public void createHero(Hero hero) { }

    @Override
    public void updatePlayerMetadata(String playerName, UUID uuid, InetAddress address) { }

    /**
     * Always returns 0 for any UUID.
     */
    @Override
    public int getHeroID(UUID uuid) { return 0; }
}
