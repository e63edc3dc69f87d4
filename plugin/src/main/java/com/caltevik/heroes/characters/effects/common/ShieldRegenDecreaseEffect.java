package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

/**
 * Harmful effect that lowers a hero's shield regeneration by a fixed integer amount. The direction
 * comes from this class and its type tags, so delta is always a magnitude.
 */
public class ShieldRegenDecreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public ShieldRegenDecreaseEffect(Skill skill, Player applier, long duration, int delta) {
        // Uses "ShieldRegenDecrease" as the effect name and the translated decrease and normal chat
        // lines.
        this(skill, "ShieldRegenDecrease", applier, duration, delta, Translate.get("chat.shield-regen-decrease"), Translate.get("chat.shield-regen-normal"));
    }

    /**
     * Custom name with the default decrease and normal chat lines.
     */
    public ShieldRegenDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.shield-regen-decrease"), Translate.get("chat.shield-regen-normal"));
    }

    /**
     * Default name with chat lines from the caller.
     */
    public ShieldRegenDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "ShieldRegenDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Every constructor ends here, so each instance is tagged HARMFUL.
     */
    public ShieldRegenDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        // The tag lets other code find or filter this as a harmful effect.
        types.add(EffectType.HARMFUL);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Has the hero recompute shield regen from its current effects instead of adjusting it
        // directly.
        hero.resolveShieldRegen();
    }

    /**
     * Negatives become zero, and the constructor's first delta passes through here too. -5 is
     * stored as 0 and 3 stays 3. A null delta throws on unboxing.
     */
    @Override
    public void setDelta(Integer delta) {
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
