/*
 * Runs a MythicMobs script as a targeted Heroes skill. The chosen living target becomes the
 * script's single target and its location the single cast location, and the use is announced with
 * that target only when the cast succeeds.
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

    /**
     * Takes no arguments; the id names the MythicMobs skill cast on each use and is not checked
     * until then, and the description is returned unchanged for every hero.
     */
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
        SkillResult result = executeScript(id, hero, this, targets, locations);
        if (result.equals(SkillResult.NORMAL)) {
            broadcastExecuteText(hero, target);
        }
        return result;
    }
}
