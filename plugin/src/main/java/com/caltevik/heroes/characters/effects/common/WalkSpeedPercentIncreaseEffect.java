/*
 * Defines a beneficial timed effect that raises a hero's walk speed by a percentage held as a
 * double. Constructors chain into the seven-argument one, which passes the delta and chat texts to
 * AbstractSyncPercentChangeEffect and tags the effect BENEFICIAL and WALK_SPEED_INCREASING.
 * syncTask leaves the recalculation to Hero.resolveMovementSpeed.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.WalkSpeedPercentIncrease;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class WalkSpeedPercentIncreaseEffect extends AbstractSyncPercentChangeEffect implements WalkSpeedPercentIncrease {

    /**
     * Uses the default name, with the translated walk-increase message as apply text and the
     * walk-normal message as expire text.
     */
    public WalkSpeedPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "WalkSpeedPercentIncrease", applier, duration, delta, Translate.get("chat.walk-increase"),
                Translate.get("chat.walk-normal"));
    }

    public WalkSpeedPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.walk-increase"),
            Translate.get("chat.walk-normal"));
    }

    public WalkSpeedPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String expireText) {
        this(skill, "WalkSpeedPercentIncrease", applier, duration, delta, applyText, expireText);
    }

    /**
     * Every other constructor ends here, so the type tags added below apply to all of them.
     */
    public WalkSpeedPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String expireText) {
        super(skill, name, applier, duration, delta, applyText, expireText);
        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.WALK_SPEED_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMovementSpeed();
    }

    /**
     * Ensures the delta will not be negative
     *
     * @param delta Percentage to set.
     */
    @Override
    public void setDelta(Double delta) {
        // setDelta(-0.3) stores 0.0 and setDelta(0.3) stores 0.3. NaN fails the comparison and is
        // stored as it is, and null throws on unboxing.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
