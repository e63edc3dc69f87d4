/*
 * A timed harmful effect tagged HARMFUL and MINING_SLOWNESS that adds a vanilla SLOW_DIGGING
 * potion for the length of the effect. The shorter constructors default the name to
 * "MiningSlowness" and the texts to the translated slow-swing apply and expire messages, then
 * delegate to the seven-argument constructor.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class MiningSlownessEffect extends ExpirableEffect {

    public MiningSlownessEffect(Skill skill, Player applier, long duration, int amplifier) {
        this(skill, "MiningSlowness", applier, duration, amplifier, Translate.get("chat.slow-swing-apply"), Translate.get("chat.slow-swing-expire"));
    }

    public MiningSlownessEffect(Skill skill, String name, Player applier, long duration, int amplifier) {
        this(skill, name, applier, duration, amplifier, Translate.get("chat.slow-swing-apply"), Translate.get("chat.slow-swing-expire"));
    }

    public MiningSlownessEffect(Skill skill, Player applier, long duration, int amplifier, String applyText, String expireText) {
        this(skill, "MiningSlowness", applier, duration, amplifier, applyText, expireText);
    }

    public MiningSlownessEffect(Skill skill, String name, Player applier, long duration, int amplifier, String applyText, String expireText) {
        super(skill, name, applier, duration, applyText, expireText);
        types.add(EffectType.HARMFUL);
        types.add(EffectType.MINING_SLOWNESS);
        // The duration is in milliseconds and potions count in ticks at 20 per second; multiplying
        // before dividing keeps precision, so 3500 ms gives 70000 / 1000 = 70 ticks, where
        // dividing first would give 3 * 20 = 60.
        this.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, (int) (20L * duration / 1000L), amplifier), false);
    }
}
