package com.caltevik.heroes.characters.skill.skills;

import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.bukkit.entity.Entity;

/**
 * A skill that acts on entities; its filter tells which entities the hero may target with it.
 */
public interface EntityTargetSkill {

    /**
     * @param reference where the filter may store why an entity was refused; may be null.
     */
    Predicate<Entity> getTargetFilter(Hero hero, AtomicReference<SkillResult.ResultType> reference);
}
