package com.caltevik.heroes.attributes;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One attribute's value in an AttributeSet. The value object is fixed and only its content
 * changes, so everyone holding the attribute sees updates.
 */
public class Attribute {
    public final AttributeType type;
    /**
     * Final, so every holder shares one counter. Changes go through set rather than replacing the
     * object.
     */
    public final AtomicInteger value;

    public Attribute(AttributeType type, int value) {
        this.type = type;
        this.value = new AtomicInteger(value);
    }
}
