package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

/**
 * Beneficial effect that raises shield regeneration by a percentage held as a double. The sign is
 * fixed by this class, so delta stays non-negative.
 */
public class ShieldRegenPercentIncreaseEffect extends AbstractSyncPercentChangeEffect {

    public ShieldRegenPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta) {
        // Uses "ShieldRegenPercentIncrease" as the effect name. It shares its chat lines with the
        // flat increase effect.
        this(skill, "ShieldRegenPercentIncrease", applier, duration, delta, Translate.get("chat.shield-regen-increase"), Translate.get("chat.shield-regen-normal"));
    }

    /**
     * Custom name with the default increase and normal chat lines.
     */
    public ShieldRegenPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.shield-regen-increase"), Translate.get("chat.shield-regen-normal"));
    }

    /**
     * Default name with chat lines from the caller.
     */
    public ShieldRegenPercentIncreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "ShieldRegenPercentIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Every constructor ends here, so each instance is tagged BENEFICIAL.
     */
    public ShieldRegenPercentIncreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        // Carries the same type tag as the flat increase, so type filters treat both kinds alike.
        types.add(EffectType.BENEFICIAL);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Recomputes shield regen on the hero from all of its active effects.
        hero.resolveShieldRegen();
    }

    /**
     * A negative fraction becomes 0.0, including the one passed to the constructor. -0.1 is stored
     * as 0.0 and 0.1 stays 0.1. NaN fails the comparison and is kept.
     */
    @Override
    public void setDelta(Double delta) {
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
