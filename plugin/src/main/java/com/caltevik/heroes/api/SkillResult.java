package com.caltevik.heroes.api;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.characters.skill.ActiveSkill;
import com.caltevik.heroes.characters.skill.Skill;
import com.caltevik.heroes.util.translation.Translate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * The outcome of using a skill, with the arguments ($1, $2 ...) of the message it shows.
 * <p>
 * The shared constants are compared by identity. A NORMAL result shows the skill's use text; the
 * other types show their chat translation.
 */
public class SkillResult {

    /**
     * The argument list is mutable, so calling addArgFirst on a shared constant changes it for
     * every later use. Give arguments only to new instances.
     */
    public static final SkillResult NORMAL = new SkillResult(ResultType.NORMAL);
    public static final SkillResult RECAST = new SkillResult(ResultType.RECAST);
    /**
     * A successful use that fires no completion event. It has no message of its own.
     */
    public static final SkillResult SKIP_POST_USAGE = new SkillResult(false, ResultType.NORMAL);
    public static final SkillResult FAIL = new SkillResult(ResultType.FAIL);
    public static final SkillResult CANCELLED = new SkillResult(ResultType.CANCELLED);
    public static final SkillResult INVALID_TARGET = new SkillResult(ResultType.INVALID_TARGET);
    /**
     * Same type as INVALID_TARGET but shows no message. Callers comparing by identity must check
     * both constants.
     */
    public static final SkillResult INVALID_TARGET_NO_MSG = new SkillResult(false, ResultType.INVALID_TARGET);
    public static final SkillResult LOW_HEALTH = new SkillResult(ResultType.LOW_HEALTH);
    public static final SkillResult LOW_MANA = new SkillResult(ResultType.LOW_MANA);
    public static final SkillResult LOW_STAMINA = new SkillResult(ResultType.LOW_STAMINA);
    public static final SkillResult NOT_LEARNED = new SkillResult(ResultType.NOT_LEARNED);
    public static final SkillResult NOT_PREPARED = new SkillResult(ResultType.NOT_PREPARED);
    public static final SkillResult NO_COMBAT = new SkillResult(ResultType.NO_COMBAT);

    public final ResultType type;
    private final boolean showMessage;
    private final List<Object> args;

    public SkillResult(ResultType type, Object... args) {
        this(true, type, args);
    }

    private SkillResult(boolean showMessage, ResultType type, Object... args) {
        this.type = type;
        this.showMessage = showMessage;
        // Copied into an ArrayList because the list from Arrays.asList is fixed in size, and
        // addArgFirst inserts into it.
        this.args = new ArrayList<>(Arrays.asList(args));
    }

    /**
     * Shifts the existing arguments back by one. With args [5], addArgFirst("Bob") gives $1 = Bob
     * and $2 = 5.
     */
    public void addArgFirst(Object arg) {
        args.add(0, arg);
    }

    /**
     * Sends the message of this result to the user of the skill only.
     */
    public void message(CommandSender receiver, Skill skill) {
        String text = getMessage(skill);
        if (text != null) {
            Translate.sendRawWithArgs(receiver, text, args);
        }
    }

    /**
     * Sends the message of this result to the players near the location.
     */
    public void broadcast(Heroes plugin, Location location, Skill skill) {
        String text = getMessage(skill);
        if (text != null) {
            Translate.broadcastWithArgs(plugin, location, text, args);
        }
    }

    /**
     * @return the unformatted message, or null when this result shows none.
     */
    protected String getMessage(Skill skill) {
        if (!showMessage) {
            return null;
        }
        if (type == ResultType.NORMAL) {
            // A NORMAL result from a skill that is not an ActiveSkill shows nothing.
            return skill instanceof ActiveSkill ? ((ActiveSkill) skill).getUseText() : null;
        }
        // Types with a null key, such as RECAST, START_DELAY, FAIL and CANCELLED, show nothing.
        return type.key == null ? null : Translate.get(type.key);
    }

    public enum ResultType {
        NORMAL(null),
        RECAST(null),
        START_DELAY(null),
        CANCEL_DELAY("chat.skill-cancelled"),
        FAIL(null),
        CANCELLED(null),
        INVALID_TARGET("chat.invalid-target"),
        LOW_LEVEL("chat.no-level"),
        LOW_HEALTH("chat.no-health"),
        LOW_MANA("chat.no-mana"),
        LOW_STAMINA("chat.no-stamina"),
        MISSING_REAGENT("chat.no-reagent"),
        NOT_LEARNED("chat.not-learned"),
        NOT_PREPARED("chat.not-prepared"),
        NO_COMBAT("chat.no-combat"),
        ON_COOLDOWN("chat.skill-cooldown"),
        ON_GLOBAL_COOLDOWN("chat.global-cooldown");

        private final String key;

        ResultType(String key) {
            this.key = key;
        }
    }
}
