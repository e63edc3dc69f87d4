package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

/**
 * Beneficial effect that raises a hero's shield regeneration by a fixed integer amount. The
 * direction comes from this class and its type tags, so delta is always a magnitude.
 */
public class ShieldRegenIncreaseEffect extends AbstractSyncChangeEffect<Integer> {

    public ShieldRegenIncreaseEffect(Skill skill, Player applier, long duration, int delta) {
        // Uses "ShieldRegenIncrease" as the effect name and the translated increase and normal chat
        // lines.
        this(skill, "ShieldRegenIncrease", applier, duration, delta, Translate.get("chat.shield-regen-increase"), Translate.get("chat.shield-regen-normal"));
    }

    /**
     * Custom name with the default increase and normal chat lines.
     */
    public ShieldRegenIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.shield-regen-increase"), Translate.get("chat.shield-regen-normal"));
    }

    /**
     * Default name with chat lines from the caller.
     */
    public ShieldRegenIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "ShieldRegenIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * Every constructor ends here, so each instance is tagged BENEFICIAL.
     */
    public ShieldRegenIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        // The tag lets other code find or filter this as a beneficial effect.
        types.add(EffectType.BENEFICIAL);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Has the hero recompute shield regen from its current effects instead of adjusting it
        // directly.
        hero.resolveShieldRegen();
    }

    /**
     * Negatives become zero, and the constructor's first delta passes through here too. -4 is
     * stored as 0 and 6 stays 6. A null delta throws on unboxing.
     */
    @Override
    public void setDelta(Integer delta) {
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
