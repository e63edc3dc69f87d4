/*
 * A timed, harmful effect that lowers mana regeneration by a fractional delta, built on the
 * percent-change base class. The four constructors converge on the full one, which adds the
 * harmful and regeneration-decreasing tags. setDelta floors the amount at zero, and the syncTask
 * override makes the hero re-resolve its regeneration.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.ManaRegenPercentDecrease;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class ManaRegenPercentDecreaseEffect extends AbstractSyncPercentChangeEffect implements ManaRegenPercentDecrease {

    /**
     * The name defaults to "ManaRegenPercentDecrease", and both chat messages are looked up
     * through Translate before delegating.
     */
    public ManaRegenPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "ManaRegenPercentDecrease", applier, duration, delta, Translate.get("chat.mana-regen-decrease"), Translate.get("chat.mana-regen-normal"));
    }

    public ManaRegenPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.mana-regen-decrease"), Translate.get("chat.mana-regen-normal"));
    }

    public ManaRegenPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "ManaRegenPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * delta is a double here and passes to the superclass as given, before the HARMFUL and
     * MANA_REGEN_DECREASING tags are added.
     */
    public ManaRegenPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.HARMFUL);
        types.add(EffectType.MANA_REGEN_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Recomputation belongs to Hero; this override only requests it.
        hero.resolveManaRegen();
    }

    @Override
    public void setDelta(Double delta) {
        // In the conditional, the int literal 0 is promoted to 0.0, so -0.25 is stored as 0.0
        // while 0.3 stays 0.3. A null Double throws NullPointerException.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
