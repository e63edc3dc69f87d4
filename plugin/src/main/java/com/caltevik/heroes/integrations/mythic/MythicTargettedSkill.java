/*
 * Targetted skill that passes the target chosen by the TargettedSkill base class to a MythicMobs
 * script by id, with that entity as the only target and its location as the only location.
 */
package com.caltevik.heroes.integrations.mythic;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.characters.skill.TargettedSkill;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class MythicTargettedSkill extends TargettedSkill implements BaseMythicSkill {

    private final String id;

    public MythicTargettedSkill(Heroes plugin, String name, String id, String skillDescription, SkillType... skillTypes) {
        super(plugin, name);
        setDescription(skillDescription);
        setUsage("/skill " + name.toLowerCase());
        setIdentifiers("skill " + name.toLowerCase());
        setArgumentRange(0, 0);
        setTypes(skillTypes);
        this.id = id;
    }

    @Override
    public String getDescription(Hero hero) {
        return getDescription();
    }

    @Override
    public SkillResult use(Hero hero, LivingEntity target, String[] args) {
        Collection<Entity> targets = new HashSet<>();
        targets.add(target);
        Collection<Location> locations = new HashSet<>();
        locations.add(target.getLocation());
        // Returns the result of executeScript as it is, so a missing script gives FAIL and a cast
        // that does not go through gives CANCELLED.
        return executeScript(id, hero, this, targets, locations);
    }
}
