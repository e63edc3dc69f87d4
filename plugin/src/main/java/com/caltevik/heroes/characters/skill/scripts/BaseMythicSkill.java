/*
 * Runs a MythicMobs skill by id for a hero's Heroes skill and turns the outcome into a
 * SkillResult. The calling skill sets the cast power through the hero's level in it, and it is
 * recorded with the damage manager before the cast. A successful cast gives NORMAL, a refused cast
 * gives CANCELLED with a message to the player, and an unknown id gives FAIL with a logged
 * warning.
 */
package com.caltevik.heroes.characters.skill.scripts;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillManager;
import com.caltevik.heroes.characters.skill.SkillType;
import com.caltevik.heroes.util.translation.Translate;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.Collection;
import java.util.Optional;
import java.util.logging.Level;

import org.bukkit.entity.Entity;

public interface BaseMythicSkill {

    /**
     * Fields of an interface are implicitly public static final, so every implementer shares this
     * one array, and its elements can still be replaced.
     */
    SkillType[] beneficialTypes = new SkillType[] {SkillType.BUFFING, SkillType.HEALING,
        SkillType.RESURRECTING, SkillType.MANA_INCREASING,
        SkillType.STAMINA_INCREASING, SkillType.MAX_HEALTH_INCREASING,
        SkillType.MAX_STAMINA_INCREASING, SkillType.MAX_MANA_INCREASING,
        SkillType.MOVEMENT_INCREASING
    };

    default SkillResult executeScript(String id, Hero hero, Skill callingSkill, Collection<Entity> targets) {
        MythicBukkit mm = MythicBukkit.inst();
        // The lookup goes through MythicBukkit's own skill manager; an empty Optional means no
        // MythicMobs skill is registered under id.
        Optional<io.lumine.mythic.api.skills.Skill> skill = mm.getSkillManager().getSkill(id);
        if (skill.isPresent()) {
            float pwr;
            float pwrPerLevel = SkillManager.powerPerLevel;
            // Power grows linearly with level. For example, powerPerLevel 0.05 at level 20 gives 1
            // + 20 * 0.05 = 2.0. A setting of zero or below passes the neutral power 1.
            if (pwrPerLevel > 0) {
                pwr = 1 + (hero.getHeroLevel(callingSkill) * pwrPerLevel);
            } else {
                pwr = 1;
            }
            CharacterDamageManager dm = Heroes.getInstance().getDamageManager();
            // The hero and calling skill are recorded before casting, and that record is cleared
            // by UUID only on the NORMAL path below.
            dm.addScriptSkillUse(hero, callingSkill);
            //Using the MM API for our casting
            if (mm.getAPIHelper().castSkill(hero.getPlayer(), id, hero.getPlayer().getLocation(), targets, null, pwr)) {
                //If skill chain returns no, then skill was cancelled
                dm.removeScriptSkillUsage(hero.getUUID());
                return SkillResult.NORMAL;
            } else {
                Translate.message(hero.getPlayer(), "skill.no-use");
                return SkillResult.CANCELLED;
            }
        } else {
            Translate.message(hero.getPlayer(), "skill.error");
            Heroes.log(Level.WARNING, "Attempted to execute mythic skill " + id + ", but mythic skill does not exist!");
            return SkillResult.FAIL;
        }
    }
}
