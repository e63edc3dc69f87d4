package com.caltevik.heroes.storage;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.AttributeType;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.classes.HeroClass;
import com.caltevik.heroes.characters.skill.HeroSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.nms.NMSHandler;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * Base for storage backends; only hero creation and the do-not-save list live here, everything
 * else is left to subclasses.
 */
public abstract class Storage {

    protected Heroes plugin;
    protected String name;
    /**
     * An ArrayList, so a UUID can be added more than once, and one remove call drops only one
     * copy.
     */
    protected List<UUID> playerNotToSave = new ArrayList<>();

    public Storage(Heroes plugin, String name) {
        this.plugin = plugin;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Create a new Hero object
     *
     * @param player
     *
     * @return a new Hero object
     */
    public Hero createNewHero(Player player) {
        // With no default race configured, the default profession fills the race slot as well.
        HeroClass defaultRace = plugin.getClassManager().getDefaultRace();
        if (defaultRace == null) {
            defaultRace = plugin.getClassManager().getDefaultProfession();
        }

        // The hero ID is looked up by UUID before the Hero exists, so getHeroID has to work for a
        // player with no stored hero yet.
        Hero hero = new Hero(plugin, player, this, plugin.getClassManager().getDefaultClass(), plugin.getClassManager().getDefaultProfession(), defaultRace, getHeroID(player.getUniqueId()));
        hero.setVerboseExp(Heroes.properties.defaultVerboseExp);
        hero.setVerboseMana(Heroes.properties.defaultVerboseMana);
        hero.setVerboseStamina(Heroes.properties.defaultVerboseStamina);
        hero.setVerboseSkills(Heroes.properties.defaultVerboseSkills);

        // Max HP must be recalculated first, since the health set on the player below is read from
        // it; max mana and stamina too, as the new hero starts with them full.
        hero.rebuildAttributes();
        hero.resetMaxHP();
        // Persists through the storage manager's current storage, which need not be this instance.
        plugin.getStorageManager().getStorage().createHero(hero);
        // Bukkit rejects health outside zero to the player's own max health, so this relies on the
        // hero maximum fitting that range.
        player.setHealth(hero.getMaxHealth());
        NMSHandler.getInterface().setAbsorptionHearts(player, hero.resolveMaxShield());
        // A new hero starts with full mana and stamina.
        hero.setMana(hero.getMaxMana());
        hero.setStamina(hero.getMaxStamina());

        return hero;
    }

    /**
     * Get a list of players not to save
     *
     * @return List<UUID>
     */
    public List<UUID> getPlayerNotToSave() {

        // A read-only view of the live list: callers see later changes but cannot modify it.
        return Collections.unmodifiableList(playerNotToSave);
    }

    /**
     * Add a player to the do not save list
     *
     * @param player
     */
    public void addPlayerNotToSave(Player player) {

        // No duplicate check; adding the same player twice needs two removals to clear.
        playerNotToSave.add(player.getUniqueId());
    }

    /**
     * Remove a player from the do not save list
     *
     * @param player
     */
    public void removePlayerNotToSave(Player player) {

        // Removes a single occurrence of the UUID; nothing happens if it is absent.
        playerNotToSave.remove(player.getUniqueId());
    }

    /**
     * Check if the player is not to save
     *
     * @param player
     * @return
     */
    public boolean isPlayerNotToSave(Player player) {

        return playerNotToSave.contains(player.getUniqueId());
    }

    /**
     * Load hero from database
     *
     * @param player
     * @return Hero
     */
    public abstract Hero loadHero(Player player);

    /**
     * Save hero to database
     *
     * @param player
     */
    public void savePlayer(Player player) {

        // Always passes async as true, and takes the hero from the character manager rather than
        // loading it through this storage.
        saveHero(Heroes.getInstance().getCharacterManager().getHero(player), true);
    }

    /**
     * Save hero to database
     *
     * @param hero
     * @param async if this save is being made from an Async thread
     */
    @Deprecated
    public abstract void saveHero(Hero hero, boolean async);

    /**
     * Safely disable the storage
     */
    public abstract void shutdown();

    /**
     * Save a single Hero Class experience
     *
     * @param hero
     * @param heroClass
     */
    public abstract void saveHeroXP(Hero hero, HeroClass heroClass);

    /**
     * Save Hero classes
     *
     * @param hero
     * @param heroClass
     * @param setPrimary
     * @param setSecondary
     */
    public abstract void saveHeroClass(Hero hero, HeroClass heroClass, boolean setPrimary, boolean setSecondary);

    /**
     * Destroy saved binds
     *
     * @param hero
     * @param type
     */
    public abstract void destroyHeroBind(Hero hero, Material type);

    /**
     * Save a new bind
     *
     * @param hero
     * @param type
     * @param skills
     */
    public abstract void saveHeroBind(Hero hero, Material type, String[] skills);

    /**
     * delete all a Hero's binds
     *
     * @param hero
     */
    public abstract void clearHeroBinds(Hero hero);

    /**
     * Save a skill setting
     *
     * @param hero
     * @param skill
     * @param node
     * @param value
     */
    public abstract void saveHeroSkillSettings(Hero hero, String skill, String node, Object value);

    /**
     * Save Hero attribute settings
     *
     * @param hero
     * @param heroClass
     * @param attributeType
     * @param value
     */
    public abstract void saveHeroAttribute(Hero hero, HeroClass heroClass, AttributeType attributeType, int value);

    /**
     * Remove attribute settings
     *
     * @param hero
     */
    public abstract void resetHeroAttribute(Hero hero);

    /**
     * Save a Hero's cooldown
     *
     * @param hero
     * @param name
     * @param expiry
     */
    public abstract void saveHeroCooldown(Hero hero, String name, long expiry);

    /**
     * Clear all cooldowns in the database
     *
     * @param hero
     */
    public abstract void clearHeroCooldowns(Hero hero);

    /**
     * Remove a Hero's cooldown in the database
     *
     * @param hero
     * @param name
     */
    public abstract void removeHeroCooldown(Hero hero, String name);

    /**
     * Save a Hero's allocation points
     *
     * @param hero
     * @param heroClass
     * @param amount
     */
    public abstract void saveHeroAllocationPoint(Hero hero, HeroClass heroClass, int amount);

    /**
     * Reset a Hero's allocation points
     *
     * @param hero
     */
    public abstract void resetHeroAllocationPoint(Hero hero);

    /**
     * Save a Hero's suppressed skills
     *
     * @param hero
     * @param skill
     */
    public abstract void addHeroSuppressedSkill(Hero hero, Skill skill);

    /**
     * Remove a Hero's suppressed skills
     *
     * @param hero
     * @param skill
     */
    public abstract void removeHeroSuppressedSkill(Hero hero, Skill skill);

    /**
     * Save Hero skill points
     *
     * @param heroSkill
     */
    public abstract void addHeroLearnedSkill(HeroSkill heroSkill);

    /**
     * Load Hero skill points
     *
     * @param heroSkill
     */
    public abstract void loadHeroLearnedSkill(HeroSkill heroSkill);

    /**
     * Remove Hero skill points
     *
     * @param heroSkill
     */
    public abstract void removeHeroLearnedSkill(HeroSkill heroSkill);

    /**
     * Save skill preparation
     *
     * @param hero
     * @param skill
     */
    public abstract void addHeroPreparedSkill(Hero hero, Skill skill);

    /**
     * Remove skill preparation
     *
     * @param hero
     * @param skill
     */
    public abstract void removeHeroPreparedSkill(Hero hero, Skill skill);

    /**
     * Reset Hero class experience
     *
     * @param hero
     */
    public abstract void resetHeroExperience(Hero hero);

    /**
     * Reset Hero class mastery
     *
     * @param hero
     */
    public abstract void resetHeroMasteries(Hero hero);

    /**
     * Set Hero class mastery
     *
     * @param hero
     * @param heroClass
     */
    public abstract void setHeroClassMastered(Hero hero, HeroClass heroClass);

    /**
     * Save a Hero's verbose EXP setting
     *
     * @param hero
     * @param newValue
     */
    public abstract void setHeroVerboseExp(Hero hero, boolean newValue);

    /**
     * Save a Hero's verbose Mana setting
     *
     * @param hero
     * @param newValue
     */
    public abstract void setHeroVerboseMana(Hero hero, boolean newValue);

    /**
     * Save a Hero's verbose Stamina setting
     *
     * @param hero
     * @param newValue
     */
    public abstract void setHeroVerboseStamina(Hero hero, boolean newValue);

    /**
     * Save a Hero's verbose Skills setting
     *
     * @param hero
     * @param newValue
     */
    public abstract void setHeroVerboseSkills(Hero hero, boolean newValue);

    /**
     * Create a Hero object in the database
     *
     * @param hero
     */
    public abstract void createHero(Hero hero);

    /**
     * Save basic player metadata to the database
     *
     * @param playerName
     * @param uuid
     * @param address
     */
    public abstract void updatePlayerMetadata(String playerName, UUID uuid, InetAddress address);

    /**
     * Get the hero ID associated to a UUID
     * @param uuid
     * @return hero id
     */
    public abstract int getHeroID(UUID uuid);

    /**
     * Load hero from legacy storage
     *
     * @param player
     * @return hero
     */
    public abstract Hero loadLegacyHero(Player player);
}
