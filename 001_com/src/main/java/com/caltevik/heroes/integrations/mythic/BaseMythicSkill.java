/*
 * Casts a MythicMobs skill by id for a hero, so any Heroes skill implementing this interface can
 * hand its effect to a script. The cast's power grows with the hero's level in the calling skill.
 * The cast starts at the player's location with the given targets and locations. A successful cast
 * gives NORMAL, a refused one CANCELLED, and an unknown id FAIL.
 */
package com.caltevik.heroes.integrations.mythic;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.CharacterDamageManager;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.characters.skill.SkillManager;
import com.caltevik.heroes.libs.jetbrains.annotations.NotNull;
import com.caltevik.heroes.util.translation.Translate;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.Collection;
import java.util.Optional;
import java.util.logging.Level;

import javax.annotation.Nullable;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public interface BaseMythicSkill {

    default SkillResult executeScript(@NotNull String id, @NotNull Hero hero, @NotNull Skill callingSkill, @Nullable Collection<Entity> targets, @Nullable Collection<Location> locations) {
        MythicBukkit mm = MythicBukkit.inst();
        Optional<io.lumine.mythic.api.skills.Skill> skill = mm.getSkillManager().getSkill(id);

        if (skill.isPresent()) {
            float pwrPerLevel = SkillManager.powerPerLevel;
            // With a power per level of 0.05 and a hero level of 10, power is 1 + 10 * 0.05 = 1.5;
            // a zero or negative setting pins power at 1.
            float pwr = pwrPerLevel > 0 ? (float) (1 + (hero.getHeroLevel(callingSkill) * pwrPerLevel)) : 1;
            CharacterDamageManager dm = Heroes.getInstance().getDamageManager();
            // Recorded before the cast so it exists while the script runs; a refused cast undoes
            // it below.
            dm.addScriptSkillUse(hero, callingSkill);
            if (mm.getAPIHelper().castSkill(hero.getPlayer(), id, hero.getPlayer().getLocation(), targets, locations, pwr)) {
                return SkillResult.NORMAL;
            } else {
                Translate.message(hero.getPlayer(), "skill.no-use");
                dm.removeScriptSkillUsage(hero.getUUID());
                return SkillResult.CANCELLED;
            }
        } else {
            Translate.message(hero.getPlayer(), "skill.error");
            Heroes.log(Level.WARNING, "Attempted to execute mythic skill " + id + ", but mythic skill does not exist!");
            return SkillResult.FAIL;
        }
    }
}
