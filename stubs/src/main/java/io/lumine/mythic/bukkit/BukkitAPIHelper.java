// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

/** Casting skills from other plugins. */
public class BukkitAPIHelper {
    private final MythicBukkit mythic;

    BukkitAPIHelper(MythicBukkit mythic) {
        this.mythic = mythic;
    }

    /**
     * Casts the named skill by the caster at the entity targets, or at the caster itself when there are none; false
     * when there is no such skill or the caster fails its conditions. The mechanics here all act on entities, so
     * the origin, the location targets and the power are not used.
     */
    public boolean castSkill(Entity caster, String skillName, Location origin, Collection<Entity> entityTargets,
            Collection<Location> locationTargets, float power) {
        Optional<Skill> skill = mythic.getSkillManager().getSkill(skillName);
        if (skill.isEmpty()) {
            return false;
        }
        AbstractEntity casterEntity = BukkitAdapter.adapt(caster);
        List<AbstractEntity> targets = new ArrayList<>();
        if (entityTargets == null || entityTargets.isEmpty()) {
            targets.add(casterEntity);
        } else {
            entityTargets.forEach(target -> targets.add(BukkitAdapter.adapt(target)));
        }
        return skill.get().execute(new SkillMetadata(new SkillCaster(casterEntity)), targets);
    }
}
