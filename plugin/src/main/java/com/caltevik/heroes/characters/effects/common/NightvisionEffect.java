/*
 * A timed beneficial effect tagged BENEFICIAL, MAGIC and NIGHT_VISION that adds a vanilla
 * NIGHT_VISION potion for the effect's duration. The shorter constructors default the name to
 * "Nightvision" and the texts to the translated vision apply and expire messages, then pass to the
 * six-argument constructor.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NightvisionEffect extends ExpirableEffect {

    public NightvisionEffect(Skill skill, Player applier, long duration) {
        this(skill, "Nightvision", applier, duration, Translate.get("chat.vision-apply"), Translate.get("chat.vision-expire"));
    }

    public NightvisionEffect(Skill skill, String name, Player applier, long duration) {
        this(skill, name, applier, duration, Translate.get("chat.vision-apply"), Translate.get("chat.vision-expire"));
    }

    public NightvisionEffect(Skill skill, Player applier, long duration, String applyText, String expireText) {
        this(skill, "Nightvision", applier, duration, applyText, expireText);
    }

    public NightvisionEffect(Skill skill, String name, Player applier, long duration, String applyText, String expireText) {
        super(skill, name, applier, duration, applyText, expireText);
        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.MAGIC);
        types.add(EffectType.NIGHT_VISION);
        // The amplifier is fixed at 0 because night vision has no stronger levels; the duration in
        // milliseconds becomes ticks, so 10000 ms gives 200000 / 1000 = 200 ticks.
        this.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, (int) (20L * duration / 1000L), 0), false);
    }
}
