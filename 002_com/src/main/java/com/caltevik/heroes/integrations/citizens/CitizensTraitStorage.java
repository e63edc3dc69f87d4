/*
 * Stores a hero's classes, cooldowns, class experience and mastered classes on the Citizens NPC
 * that a Player entity belongs to, through a HeroesNPCTrait. loadHero reads the trait's stored
 * strings, resolves class identifiers through the class manager with a separate default for each
 * slot, builds a CitizensHero and replays cooldowns, experience and mastery onto it, then fills
 * health and mana. saveHero writes the same fields back to the trait, which encodes them as
 * delimited strings. Both methods add the trait when the NPC lacks it, so either one may run
 * first.
 */
package com.caltevik.heroes.integrations.citizens;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.classes.HeroClassManager;
import com.caltevik.heroes.characters.skill.HeroSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.libs.jetbrains.annotations.Nullable;
import com.caltevik.heroes.storage.Storage;

import java.net.InetAddress;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Level;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;

public class CitizensTraitStorage extends Storage {

    /**
     * Class manager taken from the plugin on each loadHero; it stays null until the first load.
     */
    private HeroClassManager manager;

    public CitizensTraitStorage(Heroes plugin) {
        super(plugin, "CitizensTraitStorage");
    }

    @Override
    public Hero loadHero(Player player) {
        // The trait is added when absent so that getTrait below returns a live instance; on an NPC
        // that never had it, every stored field starts out null and each class slot falls back to
        // its default.
        NPC npc = CitizensAPI.getNPCRegistry().getNPC(player);
        if (!npc.hasTrait(HeroesNPCTrait.class)) {
            npc.addTrait(HeroesNPCTrait.class);
        }
        manager = plugin.getClassManager();
        HeroesNPCTrait trait = npc.getTrait(HeroesNPCTrait.class);
        // Each slot has its own fallback, used when the trait holds no identifier or holds one the
        // manager cannot find: for example, a stored secondary "Miner" that is no longer loaded
        // yields getDefaultProfession().
        HeroClass heroClass = getClassOrDefault(manager, trait.getPrimaryClass(), HeroClassManager::getDefaultClass);
        HeroClass secondClass = getClassOrDefault(manager, trait.getSecondaryClass(), HeroClassManager::getDefaultProfession);
        HeroClass raceClass = getClassOrDefault(manager, trait.getRaceClass(), HeroClassManager::getDefaultRace);

        Hero hero = new CitizensHero(plugin, player, this, heroClass, secondClass, raceClass);

        // Any exception while replaying stored values, such as a NumberFormatException from
        // non-numeric text, is logged, and the partly filled hero is still returned.
        try {
            if (trait.getCooldowns() != null) {
                for (Map.Entry<String, String> entry : trait.getCooldowns().entrySet()) {
                    // Cooldowns come back as the decimal text that setCooldowns wrote, so "12345"
                    // becomes 12345L.
                    long cd = Long.valueOf(entry.getValue());
                    hero.setCooldown(entry.getKey(), cd);
                }
            }
            if (trait.getExperience() != null) {
                for (Map.Entry<String, String> entry : trait.getExperience().entrySet()) {
                    // Experience keys are class identifiers; an identifier the manager no longer
                    // knows gives a null class, which is passed to setExperience as it is.
                    HeroClass hClass = plugin.getClassManager().getClass(entry.getKey());
                    double exp = Double.valueOf(entry.getValue());
                    hero.setExperience(hClass, exp);
                }
            }
            if (trait.getMastered() != null) {
                for (String entry : trait.getMastered()) {
                    HeroClass hClass = plugin.getClassManager().getClass(entry);
                    hero.setMastered(hClass);
                }
            }
        } catch (Exception e) {
            Heroes.log(Level.SEVERE, "Error loading Citizen NPC Hero");
            e.printStackTrace();
        }
        // Health is set to the max-health attribute and mana to the hero's maximum, so a loaded
        // NPC hero starts full; saveHero stores neither value.
        player.setHealth(player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        hero.setMana(hero.getMaxMana());
        return hero;
    }

    /**
     * Resolves a stored identifier to a HeroClass and calls the supplied default getter when the
     * identifier is null or unknown to the manager.
     */
    @NotNull
    private HeroClass getClassOrDefault(HeroClassManager manager, @Nullable String traitClass,
                                          Function<HeroClassManager, HeroClass> defaultClass) {
        if (traitClass == null) return defaultClass.apply(manager);
        HeroClass main = manager.getClass(traitClass);
        return main == null ? defaultClass.apply(manager) : main;
    }

    @Override
    public void saveHero(Hero hero) {
        // Writes every persisted field in one pass. The trait setters turn classes into
        // identifiers and maps into delimited strings, and they store a null secondary or race
        // class as the manager's default. Citizens writes @Persist fields to disk when it saves
        // the NPC.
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

    @Override
    public Hero loadLegacyHero(Player player) {
        return null;
    }

    @Override
    public void shutdown() {

    }

    @Override
    public void saveHeroXP(Hero hero, HeroClass hc) {

    }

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

    @Override
    public int getHeroID(UUID uuid) {
        return 0;
    }
}
