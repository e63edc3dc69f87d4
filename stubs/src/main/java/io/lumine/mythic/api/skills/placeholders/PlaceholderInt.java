// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.skills.placeholders;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableScope;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A whole number written in a skill line, in which <caster.var.NAME> and <target.var.NAME> stand for variables (0 when unset). */
public class PlaceholderInt {
    /**
     * Only these variable placeholders are filled in here; MythicMobs resolves many other
     * placeholder kinds.
     */
    private static final Pattern VARIABLE = Pattern.compile("<(caster|target)\\.var\\.([^>]+)>");
    private final String text;

    private PlaceholderInt(String text) {
        this.text = text;
    }

    public static PlaceholderInt of(String text) {
        return new PlaceholderInt(text);
    }

    public int get(SkillMetadata data, AbstractEntity target) {
        Matcher matcher = VARIABLE.matcher(text);
        StringBuilder resolved = new StringBuilder();
        while (matcher.find()) {
            AbstractEntity owner = matcher.group(1).equals("caster") ? data.getCaster().getEntity() : target;
            Variable variable = MythicBukkit.inst().getVariableManager().getRegistry(VariableScope.TARGET, owner).get(matcher.group(2));
            matcher.appendReplacement(resolved, variable == null ? "0" : Matcher.quoteReplacement(String.valueOf(variable.get())));
        }
        matcher.appendTail(resolved);
        return (int) Double.parseDouble(resolved.toString().trim());
    }
}
