package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;

import org.bukkit.entity.Player;

/**
 * A skill that only grants permissions, for a feature outside this plugin: a class lists it under
 * permission-skills, and the outsourced skill config names its permissions. The hero holds the
 * permissions while the hero may use the skill.
 */
public class OutsourcedSkill extends PassiveSkill {

    private final String[] permissions;

    public OutsourcedSkill(Heroes plugin, String name, String[] permissions, String usage) {
        super(plugin, name);
        this.permissions = permissions;
        setUsage(usage);
    }

    @Override
    public String getDescription(Hero hero) {
        // The same text for every hero; the hero's values are not filled in.
        return getDescription();
    }

    @Override
    protected PassiveEffect getPassiveEffect(Hero hero) {
        // An inner class, so the effect reads this skill's permissions.
        return new PermissionEffect(this, hero.getPlayer(), effectTypes);
    }

    private class PermissionEffect extends PassiveEffect {

        PermissionEffect(PassiveSkill skill, Player applier, EffectType[] effectTypes) {
            super(skill, applier, effectTypes);
        }

        @Override
        public void applyToHero(Hero hero) {
            // The base effect is applied first, then every listed permission is granted.
            super.applyToHero(hero);
            for (String permission : permissions) {
                hero.addPermission(permission);
            }
        }

        @Override
        public void removeFromHero(Hero hero) {
            super.removeFromHero(hero);
            // Each listed permission is taken away whenever the effect is removed.
            for (String permission : permissions) {
                hero.removePermission(permission);
            }
        }
    }
}
