/*
 * Defines a harmful timed effect tagged WEAKNESS that also attaches a Minecraft weakness potion
 * effect lasting as long as the effect itself. Constructors chain into the six-argument one, which
 * supplies the default name and the translated apply and expire messages.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class WeaknessEffect extends ExpirableEffect {

    public WeaknessEffect(Skill skill, Player player, long duration) {
        this(skill, "Weakness", player, duration, Translate.get("chat.weak-apply"), Translate.get("chat.weak-expire"));
    }

    public WeaknessEffect(Skill skill, String name, Player player, long duration) {
        this(skill, name, player, duration, Translate.get("chat.weak-apply"), Translate.get("chat.weak-expire"));
    }

    public WeaknessEffect(Skill skill, Player player, long duration, String applyText, String expireText) {
        this(skill, "Weakness", player, duration, applyText, expireText);
    }

    public WeaknessEffect(Skill skill, String name, Player player, long duration, String applyText, String expireText) {
        super(skill, name, player, duration, applyText, expireText);
        types.add(EffectType.HARMFUL);
        types.add(EffectType.WEAKNESS);

        // Converts milliseconds to game ticks at 20 per second, multiplying first so 2500 gives
        // 50000 / 1000 = 50 ticks. Any leftover fraction is truncated, and amplifier 0 is the
        // lowest potion level.
        this.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, (int) ((duration * 20) / 1000), 0), false);
    }

}
