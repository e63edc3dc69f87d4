/*
 * Names the seven attributes and resolves text to them. A static table maps both the full constant
 * name and its first three letters, such as STR or DEX, to the constant. matchAttribute normalises
 * free text before looking it up.
 */
package com.caltevik.heroes.attributes;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.Validate;

public enum AttributeType {
    STRENGTH,
    CONSTITUTION,
    ENDURANCE,
    DEXTERITY,
    INTELLECT,
    WISDOM,
    CHARISMA;

    private static final Map<String, AttributeType> BY_NAME = new HashMap<String, AttributeType>();

    static {
        for (final AttributeType attribute : values()) {
            BY_NAME.put(attribute.name(), attribute);
            // The three-letter prefixes STR, CON, END, DEX, INT, WIS and CHA are all distinct, so
            // no prefix overwrites another entry.
            BY_NAME.put(attribute.name().subSequence(0, 3).toString(), attribute);
        }
    }

    /**
     * Needs an exact upper-case key and returns null otherwise.
     */
    public static AttributeType getAttribute(final String name) {
        return BY_NAME.get(name);
    }

    /**
     * Upper-cases the text, turns runs of whitespace into underscores and drops every other
     * non-word character. For example "dex." becomes "DEX" and resolves to DEXTERITY. Text that
     * normalises to no key returns null, and a null name throws IllegalArgumentException.
     */
    public static AttributeType matchAttribute(final String name) {
        Validate.notNull(name, "Attribute Name cannot be null");
        String filtered = name.toUpperCase();
        filtered = filtered.replaceAll("\\s+", "_").replaceAll("\\W", "");
        return BY_NAME.get(filtered);
    }

}
