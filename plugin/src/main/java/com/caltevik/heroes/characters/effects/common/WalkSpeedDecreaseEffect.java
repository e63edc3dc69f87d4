/*
 * Defines a harmful timed effect, marked @Deprecated, that lowers a hero's walk speed by a fixed
 * double amount. Constructors chain into the seven-argument one, which passes the delta and chat
 * texts to AbstractSyncChangeEffect and tags the effect HARMFUL and WALK_SPEED_DECREASING.
 * syncTask leaves the recalculation to Hero.resolveMovementSpeed.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.WalkSpeedDecrease;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

@Deprecated
public class WalkSpeedDecreaseEffect extends AbstractSyncChangeEffect<Double> implements WalkSpeedDecrease {

    public WalkSpeedDecreaseEffect(Skill skill, Player applier, long duration, double delta) {

        this(skill, "WalkSpeedDecrease", applier, duration, delta, Translate.get("chat.walk-decrease"),
                Translate.get("chat.walk-normal"));
    }

    /**
     * decreaseValue is the same delta under another name and is passed on unchanged.
     */
    public WalkSpeedDecreaseEffect(Skill skill, String name, Player applier, long duration, double decreaseValue) {
        this(skill, name, applier, duration, decreaseValue, Translate.get("chat.walk-decrease"),
            Translate.get("chat.walk-normal"));
    }

    public WalkSpeedDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String expireText) {
        this(skill, "WalkSpeedDecrease", applier, duration, delta, applyText, expireText);
    }

    /**
     * Every other constructor ends here, so the type tags added below apply to all of them.
     */
    public WalkSpeedDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String expireText) {
        super(skill, name, applier, duration, delta, applyText, expireText);
        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.WALK_SPEED_DECREASING);

    }

    @Override
    protected void syncTask(Hero hero) {
        hero.resolveMovementSpeed();
    }

    /**
     * Ensures the delta will not be negative
     *
     * @param delta Value to set.
     */
    @Override
    public void setDelta(Double delta) {
        // setDelta(-0.1) stores 0.0 and setDelta(0.2) stores 0.2. NaN fails the comparison and is
        // stored as it is, and null throws on unboxing.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
