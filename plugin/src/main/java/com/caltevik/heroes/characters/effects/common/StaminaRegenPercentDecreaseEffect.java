/*
 * Defines a harmful timed effect that lowers a hero's stamina regeneration by a percentage held as
 * a double. Every constructor funnels into the seven-argument one, which passes the delta and chat
 * texts to AbstractSyncPercentChangeEffect and tags the effect HARMFUL and
 * STAMINA_REGEN_DECREASING. syncTask leaves the recalculation to Hero.resolveStaminaRegen, and
 * setDelta keeps the delta from going below zero.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.StaminaRegenPercentDecrease;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

/**
 * Decrease the stamina regen of a {@link com.caltevik.heroes.characters.Hero}
 */
public class StaminaRegenPercentDecreaseEffect extends AbstractSyncPercentChangeEffect implements StaminaRegenPercentDecrease {

    /**
     * Uses the default name, with the translated decrease message as apply text and the
     * back-to-normal message as remove text.
     */
    public StaminaRegenPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta) {
        this(skill, "StaminaRegenPercentDecrease", applier, duration, delta, Translate.get("chat.stamina-regen-decrease"),
                Translate.get("chat.stamina-regen-normal"));
    }

    public StaminaRegenPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.stamina-regen-decrease"),
            Translate.get("chat.stamina-regen-normal"));
    }


    public StaminaRegenPercentDecreaseEffect(Skill skill, Player applier, long duration, double delta, String applyText, String removeText) {
        this(skill, "StaminaRegenPercentDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Every other constructor ends here, so the type tags added below apply to all of them.
     */
    public StaminaRegenPercentDecreaseEffect(Skill skill, String name, Player applier, long duration, double delta, String applyText, String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);
        this.types.add(EffectType.HARMFUL);
        this.types.add(EffectType.STAMINA_REGEN_DECREASING);
    }

    /**
     * Resolves this effects stamina regen into the {@link com.caltevik.heroes.characters.Hero} stamina regen
     *
     * @param hero to check regen for
     */
    @Override
    protected void syncTask(Hero hero) {
        hero.resolveStaminaRegen();
    }

    /**
     * Set the stamina regen delta of this effect
     * @param delta to set
     */
    @Override
    public void setDelta(Double delta) {
        // The int 0 and the Double are promoted to double, and the result is boxed back to Double.
        // setDelta(-0.25) stores 0.0. NaN is not below zero, so it is stored unchanged, and null
        // throws on unboxing.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
