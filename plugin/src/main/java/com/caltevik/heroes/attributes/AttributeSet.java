/*
 * Holds one mutable value for each of the seven AttributeType constants and offers typed,
 * enum-keyed and name-keyed access to them. Name-based methods normalise text through
 * AttributeType.matchAttribute and then dispatch through the enum-based switches, which forward to
 * the typed getters and setters. Every write ends in the private setAttributeValue. The Attribute
 * objects are fixed at construction and only their values change, so references taken from
 * getAttribute keep reflecting later sets and resets, while sum builds a new set instead of
 * changing either operand.
 */
package com.caltevik.heroes.attributes;

public class AttributeSet {

    /**
     * These references never change after construction; reset and the setters write into each
     * attribute's value in place.
     */
    private final Attribute strength;
    private final Attribute constitution;
    private final Attribute endurance;
    private final Attribute dexterity;
    private final Attribute intellect;
    private final Attribute wisdom;
    private final Attribute charisma;

    /**
     * Stores the given references as they are, so the caller and this set share the same Attribute
     * objects and see each other's value changes. Arguments must come in field order, strength
     * through charisma.
     */
    public AttributeSet(Attribute strength, Attribute constitution, Attribute endurance, Attribute dexterity, Attribute intellect, Attribute wisdom, Attribute charisma) {
        this.strength = strength;
        this.constitution = constitution;
        this.endurance = endurance;
        this.dexterity = dexterity;
        this.intellect = intellect;
        this.wisdom = wisdom;
        this.charisma = charisma;
    }

    /**
     * Wraps each raw value in a new Attribute tagged with its matching type.
     */
    public AttributeSet(int strength, int constitution, int endurance, int dexterity, int intellect, int wisdom, int charisma) {
        this.strength = new Attribute(AttributeType.STRENGTH, strength);
        this.constitution = new Attribute(AttributeType.CONSTITUTION, constitution);
        this.endurance = new Attribute(AttributeType.ENDURANCE, endurance);
        this.dexterity = new Attribute(AttributeType.DEXTERITY, dexterity);
        this.intellect = new Attribute(AttributeType.INTELLECT, intellect);
        this.wisdom = new Attribute(AttributeType.WISDOM, wisdom);
        this.charisma = new Attribute(AttributeType.CHARISMA, charisma);
    }

    /**
     * Every attribute starts at zero, the same state that reset returns to.
     */
    public AttributeSet() {
        this.strength = new Attribute(AttributeType.STRENGTH, 0);
        this.constitution = new Attribute(AttributeType.CONSTITUTION, 0);
        this.endurance = new Attribute(AttributeType.ENDURANCE, 0);
        this.dexterity = new Attribute(AttributeType.DEXTERITY, 0);
        this.intellect = new Attribute(AttributeType.INTELLECT, 0);
        this.wisdom = new Attribute(AttributeType.WISDOM, 0);
        this.charisma = new Attribute(AttributeType.CHARISMA, 0);
    }

    /**
     * Reset all attributes to zero
     */
    public void reset() {
        // Values are overwritten in place, so any Attribute obtained earlier through getAttribute
        // also reads zero afterwards.
        strength.value.set(0);
        constitution.value.set(0);
        endurance.value.set(0);
        dexterity.value.set(0);
        intellect.value.set(0);
        wisdom.value.set(0);
        charisma.value.set(0);
    }

    /**
     * Each typed setter routes through the private setAttributeValue, so all writes share one
     * path.
     */
    public void setStrengthValue(int value) {
        setAttributeValue(strength, value);
    }

    /**
     * The typed getters read the current value directly; hasAny, sum and getAttributeValue are
     * built on them.
     */
    public int getStrengthValue() {
        return strength.value.get();
    }

    public void setConstitutionValue(int value) {
        setAttributeValue(constitution, value);
    }

    public int getConstitutionValue() {
        return constitution.value.get();
    }

    public void setEnduranceValue(int value) {
        setAttributeValue(endurance, value);
    }

    public int getEnduranceValue() {
        return endurance.value.get();
    }

    public void setDexterityValue(int value) {
        setAttributeValue(dexterity, value);
    }

    public int getDexterityValue() {
        return dexterity.value.get();
    }

    public void setIntellectValue(int value) {
        setAttributeValue(intellect, value);
    }

    public int getIntellectValue() {
        return intellect.value.get();
    }

    public void setWisdomValue(int value) {
        setAttributeValue(wisdom, value);
    }

    public int getWisdomValue() {
        return wisdom.value.get();
    }

    public void setCharismaValue(int value) {
        setAttributeValue(charisma, value);
    }

    public int getCharismaValue() {
        return charisma.value.get();
    }

    /**
     * Resolves loose names such as "int" or "Intellect" through matchAttribute. An unmatched name
     * returns null instead of throwing, but a null name makes matchAttribute throw.
     */
    public Attribute getAttribute(String attributeTypeName) {
        AttributeType attributeType = AttributeType.matchAttribute(attributeTypeName);
        if (attributeType != null)
            return getAttribute(attributeType);
        return null;
    }

    /**
     * attributeType must not be null, since switching on a null enum throws NullPointerException.
     * Every current constant has a case, and the final return satisfies the compiler.
     */
    public Attribute getAttribute(AttributeType attributeType) {
        switch (attributeType) {
            case STRENGTH:
                return strength;
            case CONSTITUTION:
                return constitution;
            case ENDURANCE:
                return endurance;
            case DEXTERITY:
                return dexterity;
            case INTELLECT:
                return intellect;
            case WISDOM:
                return wisdom;
            case CHARISMA:
                return charisma;
        }
        return null;
    }

    /**
     * An unmatched name yields 0, the same as an attribute whose value is zero, so callers cannot
     * tell the two cases apart from this result.
     */
    public int getAttributeValue(String attributeTypeName) {
        AttributeType attributeType = AttributeType.matchAttribute(attributeTypeName);
        if (attributeType != null)
            return getAttributeValue(attributeType);
        return 0;
    }

    /**
     * Same null precondition as getAttribute(AttributeType); a null type throws before any case is
     * tried.
     */
    public int getAttributeValue(AttributeType attributeType) {
        switch (attributeType) {
            case STRENGTH:
                return getStrengthValue();
            case CONSTITUTION:
                return getConstitutionValue();
            case ENDURANCE:
                return getEnduranceValue();
            case DEXTERITY:
                return getDexterityValue();
            case INTELLECT:
                return getIntellectValue();
            case WISDOM:
                return getWisdomValue();
            case CHARISMA:
                return getCharismaValue();
        }
        return 0;
    }

    /**
     * Unlike the getters, this method ignores a null type and leaves the set unchanged.
     */
    public void setAttributeValue(AttributeType attributeType, int value) {
        if (attributeType != null)
            switch (attributeType) {
                case STRENGTH:
                    setStrengthValue(value);
                    break;
                case CONSTITUTION:
                    setConstitutionValue(value);
                    break;
                case ENDURANCE:
                    setEnduranceValue(value);
                    break;
                case DEXTERITY:
                    setDexterityValue(value);
                    break;
                case INTELLECT:
                    setIntellectValue(value);
                    break;
                case WISDOM:
                    setWisdomValue(value);
                    break;
                case CHARISMA:
                    setCharismaValue(value);
                    break;
            }
    }

    /**
     * Both branches leave value stored in the attribute, so a read after this call returns value.
     */
    private void setAttributeValue(Attribute attribute, int value) {
        if (attribute.value.get() != value)
            attribute.value.set(value);
        else
            attribute.value.getAndSet(value);
    }

    /**
     * Only strictly positive values count: a set whose values are all zero or negative reports
     * false. Checks stop at the first positive value.
     */
    @SuppressWarnings("RedundantIfStatement")
    public boolean hasAny() {
        if (getStrengthValue() > 0)
            return true;
        if (getConstitutionValue() > 0)
            return true;
        if (getEnduranceValue() > 0)
            return true;
        if (getDexterityValue() > 0)
            return true;
        if (getIntellectValue() > 0)
            return true;
        if (getWisdomValue() > 0)
            return true;
        if (getCharismaValue() > 0)
            return true;

        return false;
    }

    /**
     * Adds field by field into a new set and leaves both operands unchanged; set must not be null.
     * For example, strength 3 plus 4 gives 7, and sums beyond the int range wrap around under Java
     * int arithmetic.
     */
    public AttributeSet sum(AttributeSet set) {
        return new AttributeSet(
                getStrengthValue() + set.getStrengthValue(),
                getConstitutionValue() + set.getConstitutionValue(),
                getEnduranceValue() + set.getEnduranceValue(),
                getDexterityValue() + set.getDexterityValue(),
                getIntellectValue() + set.getIntellectValue(),
                getWisdomValue() + set.getWisdomValue(),
                getCharismaValue() + set.getCharismaValue()
        );
    }

    /**
     * Equality is decided attribute by attribute through Attribute.equals, in the same field order
     * hashCode uses, so adding or removing a field in one method needs the same change in the
     * other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class check, so an instance of a subclass never equals a plain AttributeSet.
        if (o == null || getClass() != o.getClass()) return false;

        AttributeSet that = (AttributeSet) o;

        //noinspection SimplifiableIfStatement
        if (dexterity == null && that.dexterity != null || !dexterity.equals(that.dexterity)) return false;
        if (charisma == null && that.charisma != null || !charisma.equals(that.charisma)) return false;
        if (constitution == null && that.constitution != null || !constitution.equals(that.constitution))
            return false;
        if (endurance == null && that.endurance != null || !endurance.equals(that.endurance)) return false;
        if (intellect == null && that.intellect != null || !intellect.equals(that.intellect)) return false;
        if (strength == null && that.strength != null || !strength.equals(that.strength)) return false;

        return (wisdom != null || that.wisdom == null) && wisdom.equals(that.wisdom);
    }

    /**
     * Combines the hashes in the same field order equals checks, starting from 1 and multiplying
     * by 31 at each step, with a null field counting as 0.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (dexterity == null ? 0 : dexterity.hashCode());
        result = 31 * result + (charisma == null ? 0 : charisma.hashCode());
        result = 31 * result + (constitution == null ? 0 : constitution.hashCode());
        result = 31 * result + (endurance == null ? 0 : endurance.hashCode());
        result = 31 * result + (intellect == null ? 0 : intellect.hashCode());
        result = 31 * result + (strength == null ? 0 : strength.hashCode());
        result = 31 * result + (wisdom == null ? 0 : wisdom.hashCode());
        return result;
    }

    /**
     * Each field is rendered through Attribute's own toString.
     */
    @Override
    public String toString() {
        return "AttributeSet [strength=" + strength +
                ", constitution=" + constitution +
                ", endurance=" + endurance +
                ", dexterity=" + dexterity +
                ", intellect=" + intellect +
                ", wisdom=" + wisdom +
                ", charisma=" + charisma +
                "]";
    }
}
