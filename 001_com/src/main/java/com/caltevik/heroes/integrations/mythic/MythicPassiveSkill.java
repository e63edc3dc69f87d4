/*
 * Turns a pair of MythicMobs scripts into a passive Heroes skill. The passive effect it builds for
 * each hero runs one script when applied and another when removed, each aimed at the hero's player
 * at their current location. The script results are ignored, so a failed or unknown script does
 * not stop the effect from being applied or removed.
 */
package com.caltevik.heroes.integrations.mythic;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.PassiveSkill;
import com.caltevik.heroes.characters.skill.SkillType;

import java.util.Collection;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class MythicPassiveSkill extends PassiveSkill implements BaseMythicSkill {

    /**
     * Script ids for the apply and remove hooks; neither is checked here, so an unknown id only
     * reaches executeScript's warning path when the effect changes.
     */
    private final String onApplySkill, onRemoveSkill;

    public MythicPassiveSkill(Heroes plugin, String name, String description, String onApplySkill, String onRemoveSkill, SkillType... skillTypes) {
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
    protected PassiveEffect getPassiveEffect(Hero hero) {
        return new MythicPassiveEffect(this, hero.getPlayer(), effectTypes);
    }

    public class MythicPassiveEffect extends PassiveEffect {

        protected MythicPassiveEffect(PassiveSkill skill, Player applier, EffectType[] effectTypes) {
            super(skill, applier, effectTypes);
        }

        @Override
        public void applyToHero(Hero hero) {
            Collection<Entity> targets = new HashSet<>();
            targets.add(hero.getPlayer());
            Collection<Location> locations = new HashSet<>();
            locations.add(hero.getPlayer().getLocation());
            // The script runs before the base effect is applied, with the effect's own skill as
            // the calling skill for the power calculation.
            MythicPassiveSkill.this.executeScript(onApplySkill, hero, skill, targets, locations);
            super.applyToHero(hero);
        }

        @Override
        public void removeFromHero(Hero hero) {
            Collection<Entity> targets = new HashSet<>();
            targets.add(hero.getPlayer());
            Collection<Location> locations = new HashSet<>();
            locations.add(hero.getPlayer().getLocation());
            MythicPassiveSkill.this.executeScript(onRemoveSkill, hero, skill, targets, locations);
            super.removeFromHero(hero);
        }
    }


}
