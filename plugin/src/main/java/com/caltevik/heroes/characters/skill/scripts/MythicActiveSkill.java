/*
 * Wraps a MythicMobs skill id as an active skill that takes no arguments and is invoked with
 * /skill and its lower-cased name; use runs the script and broadcasts the execute text only when
 * the result is NORMAL.
 */
package com.caltevik.heroes.characters.skill.scripts;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.api.SkillResult;
import com.caltevik.heroes.characters.Hero;
import com.caltevik.heroes.characters.skill.ActiveSkill;
import com.caltevik.heroes.characters.skill.SkillType;

public class MythicActiveSkill extends ActiveSkill implements BaseMythicSkill {

    private final String id;

    public MythicActiveSkill(Heroes plugin, String name, String id, String skillDescription, SkillType...skillTypes ) {
        super(plugin, name);
        setDescription(skillDescription);
        setUsage("/skill " + name.toLowerCase());
        setIdentifiers("skill " + name.toLowerCase());
        setArgumentRange(0, 0);
        setTypes(skillTypes);
        this.id = id;
    }

    @Override
    public String getDescription(Hero hero) {
        return null;
    }

    @Override
    public SkillResult use(Hero hero, String[] args) {
        // Null is passed as the target collection, so the MythicMobs cast gets no explicit
        // targets.
        SkillResult result = executeScript(id, hero, this, null);
        if (result.equals(SkillResult.NORMAL)) {
            broadcastExecuteText(hero);
        }
        return result;
    }
}
