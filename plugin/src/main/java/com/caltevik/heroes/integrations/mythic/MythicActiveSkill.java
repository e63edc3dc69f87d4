/*
 * Active skill that fires a MythicMobs script by id, either against every entity around the caster
 * or against one aimed-at entity, depending on whether the skill has the AREA_OF_EFFECT type. use
 * collects the entities, adds the block the player is looking at as a location, and passes both to
 * executeScript. Targeting goes through canTarget via getTargetFilter. Radius, range and hit
 * tolerance come from the hero's cached skill settings.
 */
package com.caltevik.heroes.integrations.mythic;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.ActiveSkill;
import com.caltevik.heroes.characters.skill.SkillConfigManager;
import com.caltevik.heroes.characters.skill.SkillSetting;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.characters.skill.skills.AreaOfEffectSkill;
import com.caltevik.heroes.characters.skill.skills.EntityTargetSkill;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class MythicActiveSkill extends ActiveSkill implements BaseMythicSkill, AreaOfEffectSkill, EntityTargetSkill {

    private final String id;

    public MythicActiveSkill(Heroes plugin, String name, String id, String skillDescription, SkillType... skillTypes) {
        super(plugin, name);
        setDescription(skillDescription);
        // Usage and identifier both come from the lower-cased name, so "Fireball" becomes "/skill
        // fireball"; the skill takes no arguments.
        setUsage("/skill " + name.toLowerCase());
        setIdentifiers("skill " + name.toLowerCase());
        setArgumentRange(0, 0);
        setTypes(skillTypes);
        this.id = id;
    }

    @Override
    public ConfigurationSection getDefaultConfig() {
        ConfigurationSection section = super.getDefaultConfig();
        // Only the setting read by the chosen targeting mode gets a default: RADIUS 8 for area
        // skills, MAX_DISTANCE 8.0 otherwise. Area skills therefore rely on the 16.0 passed in
        // getLocations for their block range.
        if (isType(SkillType.AREA_OF_EFFECT)) {
            section.set(SkillSetting.RADIUS.node(), 8);
        } else {
            section.set(SkillSetting.MAX_DISTANCE.node(), 8.0);
        }
        return section;
    }

    @Override
    public SkillResult use(Hero hero, String[] args) {
        Collection<Entity> targets = isType(SkillType.AREA_OF_EFFECT) ? getTargets(hero) : getSingleTarget(hero);
        return executeScript(id, hero, this, targets, getLocations(hero));
    }

    private Collection<Entity> getTargets(Hero hero) {
        // Gathers entities within the radius of the caster's location and keeps those that
        // canTarget accepts; the filter makes no use of the null result reference.
        double radius = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.RADIUS, 8.0).doubleValue();
        return getEntitiesInRadius(hero.getPlayer().getLocation(), radius)
                .stream()
                .filter(getTargetFilter(hero, null))
                .collect(Collectors.toList());
    }

    private Collection<Entity> getSingleTarget(Hero hero) {
        double maxDistance = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.MAX_DISTANCE, 8.0).doubleValue();
        double hitTolerance = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.TARGET_HIT_TOLERANCE, 0.4).doubleValue();
        // When nothing is hit within maxDistance and the hit tolerance, the collection is empty
        // rather than null, so the script still runs with no entity targets.
        LivingEntity target = getTarget(hero, maxDistance, hitTolerance).getTarget();
        Collection<Entity> entities = new ArrayList<>();
        if (target != null) {
            entities.add(target);
        }
        return entities;
    }

    private Collection<Location> getLocations(Hero hero) {
        Collection<Location> locations = new ArrayList<>();
        // The distance is truncated to an int, so 8.0 gives 8 blocks; when no block is within
        // reach the list stays empty.
        Block block = hero.getPlayer().getTargetBlockExact(SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.MAX_DISTANCE, 16.0).intValue());
        if (block != null) {
            locations.add(block.getLocation());
        }
        return locations;
    }

    @Override
    public String getDescription(Hero hero) {
        return getDescription();
    }

    @Override
    public Predicate<Entity> getTargetFilter(Hero hero, AtomicReference<SkillResult.ResultType> reference) {
        // Ignores the reference and asks canTarget about each entity.
        return e -> canTarget(hero, e);
    }
}
