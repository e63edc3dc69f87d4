/*
 * Builds a harmful wither effect on top of HealthRegainReductionEffect. Each shorter constructor
 * fills in the missing name, reduction percent or chat texts from the class defaults and hands off
 * to the full constructor. The full constructor passes the reduction and texts to the superclass,
 * tags the effect HARMFUL and WITHER, and attaches a vanilla wither potion that lasts as long as
 * the effect.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class WitheringEffect extends HealthRegainReductionEffect {
    private static final String defaultEffectName = "Withering";
    /**
     * Used as healingReductionPercent by every constructor that does not take one.
     */
    private static final double defaultHealingReductionPercent = 0.3;
    /**
     * Looked up once when the class is initialized, so every instance that keeps the default text
     * shares these two strings.
     */
    private static final String defaultApplyText = Translate.get("chat.withering-apply");
    private static final String defaultExpireText = Translate.get("chat.withering-expire");

    public WitheringEffect(Skill skill, Player applier, long duration, int amplifier) {
        this(skill, defaultEffectName, applier, duration, amplifier, defaultHealingReductionPercent, defaultApplyText, defaultExpireText);
    }

    public WitheringEffect(Skill skill, Player applier, long duration, int amplifier, double healingReductionPercent) {
        this(skill, defaultEffectName, applier, duration, amplifier, healingReductionPercent, defaultApplyText, defaultExpireText);
    }

    public WitheringEffect(Skill skill, String name, Player applier, long duration, int amplifier) {
        this(skill, name, applier, duration, amplifier, defaultHealingReductionPercent, defaultApplyText, defaultExpireText);
    }

    public WitheringEffect(Skill skill, String name, Player applier, long duration, int amplifier, double healingReductionPercent) {
        this(skill, name, applier, duration, amplifier, healingReductionPercent, defaultApplyText, defaultExpireText);
    }

    public WitheringEffect(Skill skill, Player applier, long duration, int amplifier, String applyText, String expireText) {
        this(skill, defaultEffectName, applier, duration, amplifier, defaultHealingReductionPercent, applyText, expireText);
    }

    public WitheringEffect(Skill skill, Player applier, long duration, int amplifier, double healingReductionPercent, String applyText, String expireText) {
        this(skill, defaultEffectName, applier, duration, amplifier, healingReductionPercent, applyText, expireText);
    }

    public WitheringEffect(Skill skill, String name, Player applier, long duration, int amplifier, String applyText, String expireText) {
        this(skill, name, applier, duration, amplifier, defaultHealingReductionPercent, applyText, expireText);
    }

    /**
     * Every other constructor ends here, so tags and the potion are set up in one place.
     */
    public WitheringEffect(Skill skill, String name, Player applier, long duration, int amplifier, double healingReductionPercent, String applyText, String expireText) {
        super(skill, name, applier, duration, healingReductionPercent, applyText, expireText);
        types.add(EffectType.HARMFUL);
        types.add(EffectType.WITHER);

        // Duration is in milliseconds and potions count in ticks at 20 per second. For example,
        // 5000 ms gives 20*5000/1000 = 100 ticks, and 1250 ms gives 25. The multiply happens in
        // long arithmetic before the divide, so truncation only hits the final value. The
        // amplifier is passed unchanged, and 0 means level I.
        addPotionEffect(new PotionEffect(PotionEffectType.WITHER, (int) (20 * duration / 1000), amplifier));
    }
}
