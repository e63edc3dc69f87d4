/*
 * Holds one numeric value that callers can read and replace.
 */
package com.caltevik.heroes.nms.attribute;

public interface ICharacterAttributeModifier
{
    double getValue();
    void setValue(double value);
}
