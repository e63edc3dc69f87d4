/*
 * A timed harmful effect tagged HARMFUL and NAUSEA that adds a vanilla CONFUSION potion for the
 * effect's duration at the given amplifier. The shorter constructors default the name to "Nausea"
 * and the chat texts to the translated nausea apply and expire messages, then delegate to the
 * seven-argument form.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NauseaEffect extends ExpirableEffect {

    public NauseaEffect(Skill skill, Player applier, long duration, int amplifier) {
        this(skill, "Nausea", applier, duration, amplifier, Translate.get("chat.nausea-apply"), Translate.get("chat.nausea-expire"));
    }

    public NauseaEffect(Skill skill, String name, Player applier, long duration, int amplifier) {
        this(skill, name, applier, duration, amplifier, Translate.get("chat.nausea-apply"), Translate.get("chat.nausea-expire"));
    }

    public NauseaEffect(Skill skill, Player applier, long duration, int amplifier, String applyText, String expireText) {
        this(skill, "Nausea", applier, duration, amplifier, applyText, expireText);
    }

    public NauseaEffect(Skill skill, String name, Player applier, long duration, int amplifier, String applyText, String expireText) {
        super(skill, name, applier, duration, applyText, expireText);
        types.add(EffectType.HARMFUL);
        types.add(EffectType.NAUSEA);
        // The millisecond duration is converted to 20-per-second ticks with multiplication first,
        // so 1250 ms becomes 25000 / 1000 = 25 ticks; the long result is then narrowed to int.
        this.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, (int) (20L * duration / 1000L), amplifier), false);
    }
}
