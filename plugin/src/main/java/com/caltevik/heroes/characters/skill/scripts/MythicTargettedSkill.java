/*
 * Wraps a MythicMobs skill id as a targeted skill: the target chosen by TargettedSkill goes into a
 * one-element set that is passed to the script. The execute text naming that target is broadcast
 * only after a NORMAL result.
 */
package com.caltevik.heroes.characters.skill.scripts;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.characters.skill.TargettedSkill;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

public class MythicTargettedSkill extends TargettedSkill implements BaseMythicSkill {

    private final String id;

    public MythicTargettedSkill(Heroes plugin, String name, String id, String skillDescription, SkillType...skillTypes ) {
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
        // Delegates to the no-argument getDescription, so every hero gets the same text.
        return getDescription();
    }

    @Override
    public SkillResult use(Hero hero, LivingEntity target, String[] args) {
        // A HashSet holds the single target, and executeScript hands it to the cast as the
        // explicit target collection.
        Collection<Entity> targets = new HashSet<Entity>();
        targets.add(target);
        SkillResult result = executeScript(id, hero, this, targets);
        if (result.equals(SkillResult.NORMAL)) {
            broadcastExecuteText(hero, target);
        }
        return result;
    }
}
