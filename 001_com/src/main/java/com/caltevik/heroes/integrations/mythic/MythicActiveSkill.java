/*
 * Wraps a MythicMobs script as an active Heroes skill that takes no arguments. Using it casts the
 * script at every entity within a configured radius of the player, the player included, and
 * announces the use only when the cast succeeds.
 */
package com.caltevik.heroes.integrations.mythic;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.ActiveSkill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillSetting;
import com.caltevik.heroes.characters.skill.SkillType;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class MythicActiveSkill extends ActiveSkill implements BaseMythicSkill {

    private final String id;

    public MythicActiveSkill(Heroes plugin, String name, String id, String skillDescription, SkillType... skillTypes) {
        super(plugin, name);
        setDescription(skillDescription);
        setUsage("/skill " + name.toLowerCase());
        setIdentifiers("skill " + name.toLowerCase());
        setArgumentRange(0, 0);
        setTypes(skillTypes);
        this.id = id;
    }

    @Override
    public ConfigurationSection getDefaultConfig() {
        ConfigurationSection section = super.getDefaultConfig();
        // Default radius for new configs is 8, while use passes 4.0 as its own fallback for when
        // the setting yields nothing.
        section.set(SkillSetting.RADIUS.node(), 8);
        return section;
    }

    @Override
    public SkillResult use(Hero hero, String[] args) {
        Player player = hero.getPlayer();
        double range = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.RADIUS, 4.0d);
        // The box extends range blocks each way, so a radius of 8 searches a 16-block cube around
        // the player.
        Collection<Entity> entities = player.getNearbyEntities(range, range, range);
        // The caster is added so scripts aimed at nearby entities also reach the player.
        entities.add(player);
        Collection<Location> locations = new HashSet<>();
        locations.add(player.getLocation());
        SkillResult result = executeScript(id, hero, this, entities, locations);
        if (result.equals(SkillResult.NORMAL)) {
            broadcastExecuteText(hero);
        }
        return result;
    }

    @Override
    public String getDescription(Hero hero) {
        return getDescription();
    }
}
