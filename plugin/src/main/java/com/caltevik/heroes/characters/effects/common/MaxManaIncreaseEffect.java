/*
 * A timed, beneficial raise to a hero's maximum mana by a whole number. The constructors lead to
 * the full one, which tags the effect as beneficial and max-mana-increasing. setDelta stores no
 * negative amount, and the syncTask override tells the hero to recompute its maximum mana.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

public class MaxManaIncreaseEffect extends AbstractSyncChangeEffect<Integer> {

    /**
     * Fills in "MaxManaIncrease" as the name and Translate's mana-increase and mana-normal texts,
     * then chains onward.
     */
    public MaxManaIncreaseEffect(Skill skill, Player applier, long duration, int delta) {
        this(skill, "MaxManaIncrease", applier, duration, delta, Translate.get("chat.mana-increase"), Translate.get("chat.mana-normal"));
    }

    public MaxManaIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta) {
        this(skill, name, applier, duration, delta, Translate.get("chat.mana-increase"), Translate.get("chat.mana-normal"));
    }

    public MaxManaIncreaseEffect(Skill skill, Player applier, long duration, int delta, String applyText, String removeText) {
        this(skill, "MaxManaIncrease", applier, duration, delta, applyText, removeText);
    }

    /**
     * delta goes to the superclass as given, and the BENEFICIAL and MAX_MANA_INCREASING tags are
     * added afterwards.
     */
    public MaxManaIncreaseEffect(Skill skill, String name, Player applier, long duration, int delta, String applyText,
            String removeText) {
        super(skill, name, applier, duration, delta, applyText, removeText);

        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAX_MANA_INCREASING);
    }

    @Override
    protected void syncTask(Hero hero) {
        // Hero does the calculation; this override just triggers it.
        hero.resolveMaxMana();
    }

    @Override
    public void setDelta(Integer delta) {
        // Any negative amount is stored as 0, for example -1 becomes 0 and 12 stays 12. A null
        // argument throws NullPointerException on unboxing.
        super.setDelta(delta < 0 ? 0 : delta);
    }
}
