/*
 * Defines a harmful timed effect that lowers a hero's stamina regeneration by a fixed integer
 * amount. Every constructor funnels into the seven-argument one, which passes the delta and chat
 * texts to AbstractSyncChangeEffect and tags the effect HARMFUL and STAMINA_REGEN_DECREASING.
 * syncTask leaves the recalculation to Hero.resolveStaminaRegen, and setDelta keeps the stored
 * delta at zero or above.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.StaminaRegenDecrease;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

/**
 * Decrease the stamina regen of a {@link com.caltevik.heroes.characters.Hero}
 */
public class StaminaRegenDecreaseEffect extends AbstractSyncChangeEffect<Integer> implements StaminaRegenDecrease {

    /**
     * Uses the default name, with the translated decrease message as apply text and the
     * back-to-normal message as remove text.
     */
    public StaminaRegenDecreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "StaminaRegenDecrease", applier, duration, delta, Translate.get("chat.stamina-regen-decrease"),
                Translate.get("chat.stamina-regen-normal"));
    }

    public StaminaRegenDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.stamina-regen-decrease"),
            Translate.get("chat.stamina-regen-normal"));
    }


    public StaminaRegenDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "StaminaRegenDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Every other constructor ends here, so the type tags added below apply to all of them.
     */
    public StaminaRegenDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText, String removeText) {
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
    public void setDelta(Integer delta) {
        // Negative values become 0: setDelta(-4) stores 0 and setDelta(3) stores 3. A null
        // argument throws NullPointerException when it is unboxed for the comparison.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
