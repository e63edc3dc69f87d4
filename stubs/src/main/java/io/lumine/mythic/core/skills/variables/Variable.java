// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.core.skills.variables;

/** A value kept in a variable registry. */
public class Variable {
    private final Object value;

    private Variable(Object value) {
        this.value = value;
    }

    /** An INTEGER takes the whole part of a number. This stand-in keeps variables in memory only, so save changes nothing. */
    public static Variable ofType(VariableType type, Object value, boolean save) {
        return new Variable(type == VariableType.INTEGER ? ((Number) value).intValue() : value);
    }

    public Object get() {
        return value;
    }
}
