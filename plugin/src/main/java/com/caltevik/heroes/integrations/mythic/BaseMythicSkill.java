/*
 * Default method shared by the Mythic-backed skills: it runs a MythicMobs skill by id on behalf of
 * a hero and maps the outcome to a SkillResult. It looks the skill up in the MythicMobs skill
 * manager, computes a power multiplier from the hero's level for the calling skill, and casts
 * through the API helper with the given targets and locations while the damage manager records the
 * script use. A missing skill gives FAIL, a cast that does not go through gives CANCELLED, and a
 * successful cast gives NORMAL. Each failure also sends the player a translated message.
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
import org.bukkit.entity.Player;

public interface BaseMythicSkill {
    
    default SkillResult executeScript(@NotNull String id, @NotNull Hero hero, @NotNull Skill callingSkill,
            @Nullable Collection<Entity> targets, @Nullable Collection<Location> locations) {
        MythicBukkit mm = MythicBukkit.inst();
        Optional<io.lumine.mythic.api.skills.Skill> skill = mm.getSkillManager().getSkill(id);
        Player player = hero.getPlayer();
        if (skill.isPresent()) {
            // Calculate power, grab damage manager
            float pwrPerLevel = SkillManager.powerPerLevel;
            // Power is 1 plus level times powerPerLevel, so level 10 at 0.05 gives 1.5; a zero
            // rate keeps it at exactly 1.0.
            float pwr = pwrPerLevel == 0 ? 1.0f : 1.0f + (hero.getHeroLevel(callingSkill) * pwrPerLevel);
            CharacterDamageManager dm = Heroes.getInstance().getDamageManager();

            // Cast and check for cancellation. The script use holds for the damage of this cast
            // only, not for a later hit.
            dm.addScriptSkillUse(hero, callingSkill);
            boolean cast = mm.getAPIHelper().castSkill(player, id, player.getLocation(), targets, locations, pwr);
            dm.removeScriptSkillUsage(hero.getUUID());
            if (cast) {
                return SkillResult.NORMAL;
            } else {
                Translate.message(player, "skill.no-use");
                return SkillResult.CANCELLED;
            }
        } else {
            Translate.message(player, "skill.error");
            Heroes.log(Level.WARNING, "Attempted to execute mythic skill " + id + ", but mythic skill does not exist!");
            return SkillResult.FAIL;
        }
    }
}
