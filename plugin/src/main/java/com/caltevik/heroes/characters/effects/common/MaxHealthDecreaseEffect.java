/*
 * A timed, harmful lowering of a hero's maximum health by a whole number. The constructors
 * converge on one that adds the harmful and max-health-decreasing tags. setDelta keeps the amount
 * non-negative, and the syncTask override has the hero recompute its maximum health.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxHealthDecreaseEffect extends AbstractSyncChangeEffect<Integer> {

    /**
     * Defaults the name to "MaxHealthDecrease" and the texts to Translate's health-decrease and
     * health-normal messages, then chains to the full constructor.
     */
    public MaxHealthDecreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "MaxHealthDecrease", applier, duration, delta, Translate.get("chat.health-decrease"), Translate.get("chat.health-normal"));
    }

    public MaxHealthDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.health-decrease"), Translate.get("chat.health-normal"));
    }

    public MaxHealthDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "MaxHealthDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * delta goes to the superclass as passed. The HARMFUL and MAX_HEALTH_DECREASING tags are added
     * afterwards.
     */
    public MaxHealthDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.HARMFUL);
        types.add(EffectType.MAX_HEALTH_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // The new maximum is worked out by Hero; this override just asks for it.
        hero.resolveMaxHealth();
    }

    @Override
    public void setDelta(Integer delta) {
        // A negative request such as -4 is stored as 0, while 10 stays 10. A null Integer throws
        // NullPointerException in the comparison.
        super.setDelta(delta < 0 ? 0 : delta);
    }

}
