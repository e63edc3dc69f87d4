package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

/**
 * Harmful effect that lowers shield regeneration by a percentage held as a double. The sign is fixed
 * by this class, so delta stays non-negative.
 */
public class ShieldRegenPercentDecreaseEffect extends AbstractSyncPercentChangeEffect {

    public ShieldRegenPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {
        // Uses "ShieldRegenPercentDecrease" as the effect name. It shares its chat lines with the
        // flat decrease effect.
        this(skill, "ShieldRegenPercentDecrease", applier, duration, delta, Translate.get("chat.shield-regen-decrease"), Translate.get("chat.shield-regen-normal"));
    }

    /**
     * Custom name with the default decrease and normal chat lines.
     */
    public ShieldRegenPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.shield-regen-decrease"), Translate.get("chat.shield-regen-normal"));
    }

    /**
     * Default name with chat lines from the caller.
     */
    public ShieldRegenPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "ShieldRegenPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Every constructor ends here, so each instance is tagged HARMFUL.
     */
    public ShieldRegenPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        // Carries the same type tag as the flat decrease, so type filters treat both kinds alike.
        types.add(EffectType.HARMFUL);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Recomputes shield regen on the hero from all of its active effects.
        hero.resolveShieldRegen();
    }

    /**
     * A negative fraction becomes 0.0, including the one passed to the constructor. -0.25 is
     * stored as 0.0 and 0.25 stays 0.25. NaN fails the comparison and is kept.
     */
    @Override
    public void setDelta(Double delta) {
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
