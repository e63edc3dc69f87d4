// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityComparisonCondition;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ISkillCondition;

import java.util.Collection;
import java.util.List;

/** A named skill: conditions on the caster, conditions on each target, and the mechanics run at each target. */
public class Skill {
    private final String name;
    private final List<ISkillCondition> conditions;
    private final List<ISkillCondition> targetConditions;
    private final List<ITargetedEntitySkill> mechanics;

    public Skill(String name, List<ISkillCondition> conditions, List<ISkillCondition> targetConditions, List<ITargetedEntitySkill> mechanics) {
        this.name = name;
        this.conditions = conditions;
        this.targetConditions = targetConditions;
        this.mechanics = mechanics;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Runs every mechanic at every target that meets the target conditions; false, running nothing, when the caster fails a condition. */
    public boolean execute(SkillMetadata data, Collection<AbstractEntity> targets) {
        AbstractEntity caster = data.getCaster().getEntity();
        for (ISkillCondition condition : conditions) {
            if (!meets(condition, caster, caster)) {
                return false;
            }
        }
        for (AbstractEntity target : targets) {
            if (targetConditions.stream().allMatch(condition -> meets(condition, caster, target))) {
                for (ITargetedEntitySkill mechanic : mechanics) {
                    mechanic.castAtEntity(data, target);
                }
            }
        }
        return true;
    }

    private static boolean meets(ISkillCondition condition, AbstractEntity caster, AbstractEntity subject) {
        if (condition instanceof IEntityComparisonCondition) {
            return ((IEntityComparisonCondition) condition).check(caster, subject);
        }
        return ((IEntityCondition) condition).check(subject);
    }
}
