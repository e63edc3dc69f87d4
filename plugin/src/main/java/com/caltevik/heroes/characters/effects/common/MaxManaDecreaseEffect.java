/*
 * A timed, harmful reduction of a hero's maximum mana by a whole number. The constructors chain
 * into one that adds the harmful and max-mana-decreasing tags. setDelta keeps the amount at zero
 * or above, and the syncTask override has the hero recompute its maximum mana.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxManaDecreaseEffect extends AbstractSyncChangeEffect<Integer> {

    /**
     * Uses the default name "MaxManaDecrease" and Translate's mana-decrease and mana-normal texts
     * when none are supplied.
     */
    public MaxManaDecreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "MaxManaDecrease", applier, duration, delta, Translate.get("chat.mana-decrease"), Translate.get("chat.mana-normal"));
    }

    public MaxManaDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.mana-decrease"), Translate.get("chat.mana-normal"));
    }

    public MaxManaDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "MaxManaDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Passes delta to the superclass unchanged, then adds the HARMFUL and MAX_MANA_DECREASING
     * tags.
     */
    public MaxManaDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.HARMFUL);
        types.add(EffectType.MAX_MANA_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Only requests the recalculation; Hero works out the new maximum.
        hero.resolveMaxMana();
    }

    @Override
    public void setDelta(Integer delta) {
        // Clamps negatives: -8 is stored as 0, 8 stays 8. A null Integer throws
        // NullPointerException when it is compared.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
