package com.caltevik.heroes.characters.skill;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.entity.LivingEntity;

/**
 * An active skill used on the living entity the hero looks at, within the max-distance setting.
 */
public abstract class TargettedSkill extends ActiveSkill {

    public TargettedSkill(Heroes plugin, String name) {
        super(plugin, name);
    }

    @Override
    public SkillResult use(Hero hero, String[] args) {
        // The fallbacks of 8 blocks and 0.4 apply only when the setting is missing.
        double maxDistance = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.MAX_DISTANCE, 8.0);
        double hitTolerance = SkillConfigManager.getCachedUseSetting(hero, this, SkillSetting.TARGET_HIT_TOLERANCE, 0.4);
        LivingEntity target = getTarget(hero, maxDistance, hitTolerance).getTarget();
        if (target == null) {
            Translate.message(hero.getPlayer(), "chat.no-target");
            // The player is messaged here, so the returned result carries no message.
            return SkillResult.INVALID_TARGET_NO_MSG;
        }
        // The target is passed on as found, and no further checks run here.
        return use(hero, target, args);
    }

    /**
     * Uses the skill on the target.
     */
    public abstract SkillResult use(Hero hero, LivingEntity target, String[] args);

    /**
     * Like {@link ActiveSkill#broadcastExecuteText(Hero)}: the use text is sent with the skill's
     * result.
     */
    @Deprecated
    protected void broadcastExecuteText(Hero hero, LivingEntity target) { }
}
