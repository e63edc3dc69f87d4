/*
 * A timed, beneficial raise to a hero's mana regeneration by a whole-number amount. All
 * constructors end in the full one, which tags the effect. setDelta refuses negative amounts, and
 * the syncTask override hands the recomputation to the hero.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.ManaRegenIncrease;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class ManaRegenIncreaseEffect extends AbstractSyncChangeEffect<Integer> implements ManaRegenIncrease {

    /**
     * Defaults the name to "ManaRegenIncrease" and fetches the increase and normal chat texts from
     * Translate before chaining to the full constructor.
     */
    public ManaRegenIncreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "ManaRegenIncrease", applier, duration, delta, Translate.get("chat.mana-regen-increase"), Translate.get("chat.mana-regen-normal"));
    }

    public ManaRegenIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.mana-regen-increase"), Translate.get("chat.mana-regen-normal"));
    }

    public ManaRegenIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "ManaRegenIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * The name, duration, delta and texts go to the superclass unchanged. The BENEFICIAL and
     * MANA_REGEN_INCREASING tags follow.
     */
    public ManaRegenIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MANA_REGEN_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Only asks the hero to resolve its regeneration again; the new figure is computed by
        // Hero, not here.
        hero.resolveManaRegen();
    }

    @Override
    public void setDelta(Integer delta) {
        // Any negative input becomes 0, for example -2 to 0, so a negative raise is never stored.
        // A null Integer fails with NullPointerException on unboxing.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
