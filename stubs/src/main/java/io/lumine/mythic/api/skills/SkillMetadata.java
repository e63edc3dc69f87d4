// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.skills;

/** What a mechanic knows of the cast it runs in. */
public class SkillMetadata {
    private final SkillCaster caster;

    public SkillMetadata(SkillCaster caster) {
        this.caster = caster;
    }

    public SkillCaster getCaster() {
        return caster;
    }
}
