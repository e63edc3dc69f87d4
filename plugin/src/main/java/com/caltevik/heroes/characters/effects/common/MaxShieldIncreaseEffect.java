/*
 * A timed effect that raises a hero's maximum shield by a whole-number amount and tags itself
 * BENEFICIAL and MAX_SHIELD_INCREASING. The three shorter constructors fill in the default name
 * "MaxShieldIncrease" and the translated shield-increase and shield-normal chat texts, then pass
 * to the seven-argument constructor. syncTask has the hero recompute its maximum shield.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxShieldIncreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public MaxShieldIncreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "MaxShieldIncrease", applier, duration, delta, Translate.get("chat.shield-increase"), Translate.get("chat.shield-normal"));
    }

    public MaxShieldIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.shield-increase"), Translate.get("chat.shield-normal"));
    }

    public MaxShieldIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "MaxShieldIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Every other constructor ends here, so type tags added below apply to each instance,
     * whichever overload built it.
     */
    public MaxShieldIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);
        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAX_SHIELD_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMaxShield();
    }

    @Override
    public void setDelta(Integer delta) {
        // Negative input is clamped to zero before it reaches the parent, so a delta of -5 is
        // stored as 0 and a delta of 7 is stored unchanged.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
