/*
 * A modifier identified by a UUID that holds a number you can read and set.
 */
package com.caltevik.heroes.nms.attribute;

import java.util.UUID;

public interface ICharacterAttributeModifier {
    UUID getId();

    double getValue();
    void setValue(double value);
}
