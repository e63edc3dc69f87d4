/*
 * Passive skill whose effect runs one MythicMobs script when it is applied to a hero and another
 * when it is removed. Both scripts receive the hero's own player as the only target and that
 * player's location as the only location. Both go through executeScript, so they get the same
 * power scaling and damage attribution as the active Mythic skills. In each case the script runs
 * before the base effect's own apply or remove logic.
 */
package com.caltevik.heroes.integrations.mythic;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.PassiveSkill;
import com.caltevik.heroes.characters.skill.SkillSetting;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class MythicPassiveSkill extends PassiveSkill implements BaseMythicSkill {

    private final String onApplySkill;
    private final String onRemoveSkill;

    public MythicPassiveSkill(Heroes plugin, String name, String description, String onApplySkill, String onRemoveSkill,  SkillType... skillTypes) {
        super(plugin, name);
        setDescription(description);
        setUsage("/skill " + name.toLowerCase());
        setIdentifiers("skill " + name.toLowerCase());
        setArgumentRange(0, 0);
        setTypes(skillTypes);
        this.onApplySkill = onApplySkill;
        this.onRemoveSkill = onRemoveSkill;
    }

    @Override
    public String getDescription(Hero hero) {
        return getDescription();
    }

    @Override
    public ConfigurationSection getDefaultConfig() {
        ConfigurationSection section = super.getDefaultConfig();
        // Adds a RADIUS default of 8.0 to the base passive config; this class does not read it.
        section.set(SkillSetting.RADIUS.node(), 8.0);
        return section;
    }

    @Override
    protected PassiveEffect getPassiveEffect(Hero hero) {
        // Each call builds a new effect with the hero's player as applier and the skill's effect
        // types.
        return new MythicPassiveEffect(this, hero.getPlayer(), effectTypes);
    }

    /**
     * Non-static inner class, so it reads the script ids from the enclosing MythicPassiveSkill
     * instance.
     */
    public class MythicPassiveEffect extends PassiveSkill.PassiveEffect {
        //PassiveEffect for handling passive skill functionality
        protected MythicPassiveEffect(@NotNull PassiveSkill skill, Player applier, EffectType[] effectTypes) {
            super(skill, applier, effectTypes);
        }

        @Override
        public void applyToHero(Hero hero) {
            Collection<Entity> targets = new HashSet<>();
            targets.add(hero.getPlayer());
            Collection<Location> locations = new HashSet<>();
            locations.add(hero.getPlayer().getLocation());
            assert skill != null;
            // The result of executeScript is not checked, so the effect is applied even when the
            // script is missing or its cast fails.
            executeScript(onApplySkill, hero, skill, targets, locations);
            super.applyToHero(hero);
        }

        @Override
        public void removeFromHero(Hero hero) {
            Collection<Entity> targets = new HashSet<>();
            targets.add(hero.getPlayer());
            Collection<Location> locations = new HashSet<>();
            locations.add(hero.getPlayer().getLocation());
            executeScript(onRemoveSkill, hero, skill, targets, locations);
            super.removeFromHero(hero);
        }
    }
}
