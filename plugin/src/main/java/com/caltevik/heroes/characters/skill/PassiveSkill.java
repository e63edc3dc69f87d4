package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.effects.Effect;
import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;

/**
 * A skill that is never cast: while a hero may use it, the hero holds an effect named after the
 * skill (CharacterManager.performSkillChecks applies and removes it).
 */
public abstract class PassiveSkill extends Skill {

    /**
     * The types of the effect the skill applies.
     */
    protected EffectType[] effectTypes = new EffectType[0];
    private String applyText;
    private String unapplyText;

    public PassiveSkill(Heroes plugin, String name) {
        super(plugin, name);
    }

    /**
     * Loads the texts shown when a hero gains and loses the skill, with $1 = hero name and $3 =
     * skill name.
     */
    @Override
    public void init() {
        String rawApply = SkillConfigManager.getRaw(this, SkillSetting.APPLY_TEXT, Translate.get("chat.gain-skill"));
        // In a replacement string "\\$1" is a literal "$1", not a group reference. For example
        // "%hero% gained $skill$" becomes "$1 gained $3".
        applyText = rawApply.replaceAll("(\\$hero\\$|%hero%)", "\\$1").replaceAll("(\\$skill\\$|%skill%)", "\\$3");
        String rawUnapply = SkillConfigManager.getRaw(this, SkillSetting.UNAPPLY_TEXT, Translate.get("chat.lose-skill"));
        unapplyText = rawUnapply.replaceAll("(\\$hero\\$|%hero%)", "\\$1").replaceAll("(\\$skill\\$|%skill%)", "\\$3");
    }

    public void apply(Hero hero) {
        // Adds a new effect on every call; the effect is named after the skill.
        hero.addEffect(getPassiveEffect(hero));
    }

    public void unapply(Hero hero) {
        // Found by the skill's name, as the effect is named after it; does nothing when the hero
        // has none.
        if (hero.hasEffect(getName())) {
            hero.removeEffect(hero.getEffect(getName()));
        }
    }

    protected PassiveEffect getPassiveEffect(Hero hero) {
        return new PassiveEffect(this, hero.getPlayer(), effectTypes);
    }

    /**
     * The lasting, internal effect a passive skill puts on a hero, named after the skill.
     */
    public static class PassiveEffect extends Effect {

        public PassiveEffect(PassiveSkill skill, Player applier, EffectType[] effectTypes) {
            // The texts are read when the effect is built, so init must have run first or they are
            // null.
            super(skill, skill.getName(), applier, skill.applyText, skill.unapplyText, effectTypes);
            // Always internal, besides the given types.
            types.add(EffectType.INTERNAL);
            setPersistent(true);
        }
    }
}
