/*
 * Defines a beneficial timed effect tagged WATER_BREATHING that also attaches a Minecraft
 * water-breathing potion effect lasting as long as the effect itself. Constructors chain into the
 * six-argument one, which supplies the default name and the translated apply and expire messages.
 */
package com.caltevik.heroes.characters.effects.common;

import com.caltevik.heroes.characters.effects.EffectType;
import com.caltevik.heroes.characters.effects.ExpirableEffect;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class WaterBreathingEffect extends ExpirableEffect {

    public WaterBreathingEffect(Skill skill, Player player, long duration) {
        this(skill, "WaterBreathing", player, duration, Translate.get("chat.water-breathing-apply"),
                Translate.get("chat.water-breathing-expire"));

    }

    public WaterBreathingEffect(Skill skill, String name, Player player, long duration) {
        this(skill, name, player, duration, Translate.get("chat.water-breathing-apply"),
            Translate.get("chat.water-breathing-expire"));
    }

    public WaterBreathingEffect(Skill skill, Player player, long duration, String applyText, String expireText) {
        this(skill, "WaterBreathing", player, duration, applyText, expireText);

    }

    public WaterBreathingEffect(Skill skill, String name, Player player, long duration, String applyText, String expireText) {
        super(skill, name, player, duration, applyText, expireText);
        types.add(EffectType.BENEFICIAL);
        types.add(EffectType.WATER_BREATHING);

        // Converts milliseconds to game ticks at 20 per second, multiplying before dividing to
        // keep precision. 1500 gives 30000 / 1000 = 30 ticks, whereas dividing first would give
        // 20. Any leftover fraction is truncated, and amplifier 0 is the lowest potion level.
        this.addPotionEffect(new PotionEffect(PotionEffectType.WATER_BREATHING, (int) ((duration * 20) / 1000), 0), false);
    }
}
