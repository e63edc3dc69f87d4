/*
 * A timed, harmful change to a hero's mana regeneration by a whole-number amount. Every
 * constructor funnels into the full one, which adds the effect's type tags. setDelta keeps the
 * amount at zero or above. The syncTask override asks the hero to recompute its regeneration.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.common.interfaces.ManaRegenDecrease;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class ManaRegenDecreaseEffect extends AbstractSyncChangeEffect<Integer> implements ManaRegenDecrease {

    /**
     * The shorter overloads supply the default name "ManaRegenDecrease" and the chat texts looked
     * up through Translate each time an effect is built, then delegate to the full constructor.
     */
    public ManaRegenDecreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "ManaRegenDecrease", applier, duration, delta, Translate.get("chat.mana-regen-decrease"), Translate.get("chat.mana-regen-normal"));
    }

    public ManaRegenDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.mana-regen-decrease"), Translate.get("chat.mana-regen-normal"));
    }

    public ManaRegenDecreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "ManaRegenDecrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * delta reaches the superclass exactly as given here. The HARMFUL and MANA_REGEN_DECREASING
     * tags are added to the inherited types only after super returns.
     */
    public ManaRegenDecreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.HARMFUL);
        types.add(EffectType.MANA_REGEN_DECREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Triggers the hero's own recalculation instead of editing a regeneration value here.
        hero.resolveManaRegen();
    }

    @Override
    public void setDelta(Integer delta) {
        // Clamps negatives: -5 is stored as 0, 3 stays 3. A null argument throws
        // NullPointerException when it is unboxed for the comparison.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
