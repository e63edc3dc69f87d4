/*
 * Raises a hero's maximum mana by a whole-number amount for a limited duration as a beneficial
 * effect. The three shorter constructors fill in the default name or chat texts and delegate to
 * the last one, which passes everything to the integer change base class and then adds two type
 * tags. syncTask makes the hero recompute maximum mana, and setDelta stops the amount going
 * negative.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.chat.ChatComponents;

import org.bukkit.entity.Player;

public class MaxManaIncreaseEffect extends AbstractSyncChangeEffect<Integer> {

    /**
     * Uses the default effect name and the default boost and return texts, each with its $1 token
     * left in place.
     */
    public MaxManaIncreaseEffect(Skill skill, Player applier, long duration, int delta) {

        this(skill, "MaxManaIncrease", applier, duration, delta,
                ChatComponents.GENERIC_SKILL + "$1's mana pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's mana pool has returned to normal.");
    }

    public MaxManaIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {

        this(skill, name, applier, duration, delta, ChatComponents.GENERIC_SKILL + "$1's mana pool has been boosted!", ChatComponents.GENERIC_SKILL + "$1's mana pool has returned to normal.");
    }

    public MaxManaIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {

        this(skill, "MaxManaIncrease", applier, duration, delta, applyText, removeText);
    }

    public MaxManaIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {

        super(skill, name, applier, duration, delta, applyText, removeText);

        this.types.add(EffectType.BENEFICIAL);
        this.types.add(EffectType.MAX_MANA_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {

        hero.resolveMaxMana();
    }

    @Override
    public void setDelta(Integer delta) {

        // Example: -3 is clamped to 0 while 3 is kept; a null argument fails with
        // NullPointerException during unboxing.
        super.setDelta((delta < 0) ? 0 : delta);
    }
}
