/*
 * Holds one value for each of the seven attribute types, with each value kept in an Attribute
 * object tagged with its type. Values are read and written through per-attribute getters and
 * setters, or through lookups by AttributeType or by name; these lookups pick the field with a
 * switch, and name lookups first go through AttributeType.matchAttribute. reset changes the
 * existing Attribute objects in place, while sum builds a new set and leaves both inputs
 * unchanged. equals and hashCode compare the seven Attribute objects field by field.
 */
package com.caltevik.heroes.attributes;

public class AttributeSet {

    private Attribute strength;
    private Attribute constitution;
    private Attribute endurance;
    private Attribute dexterity;
    private Attribute intellect;
    private Attribute wisdom;
    private Attribute charisma;

    /**
     * Stores the given Attribute objects as they are, with no check that each one is non-null or
     * carries the matching type. A null argument makes the getters, reset and equals throw a
     * NullPointerException later.
     */
    public AttributeSet(final Attribute strength, final Attribute constitution, final Attribute endurance, final Attribute dexterity,
        final Attribute intellect, final Attribute wisdom, final Attribute charisma) {
        this.strength = strength;
        this.constitution = constitution;
        this.endurance = endurance;
        this.dexterity = dexterity;
        this.intellect = intellect;
        this.wisdom = wisdom;
        this.charisma = charisma;
    }

    /**
     * Wraps each raw int in a new Attribute with its type. For example, (5, 0, 0, 0, 0, 0, 0)
     * gives a set whose only non-zero value is strength 5.
     */
    public AttributeSet(final int strength, final int constitution, final int endurance, final int dexterity,
        final int intellect, final int wisdom, final int charisma) {
        this.strength = new Attribute(AttributeType.STRENGTH, strength);
        this.constitution = new Attribute(AttributeType.CONSTITUTION, constitution);
        this.endurance = new Attribute(AttributeType.ENDURANCE, endurance);
        this.dexterity = new Attribute(AttributeType.DEXTERITY, dexterity);
        this.intellect = new Attribute(AttributeType.INTELLECT, intellect);
        this.wisdom = new Attribute(AttributeType.WISDOM, wisdom);
        this.charisma = new Attribute(AttributeType.CHARISMA, charisma);
    }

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
     * Zeroes the existing Attribute objects in place rather than replacing them, so any other
     * holder of the same objects also sees the zeros.
     */
    public void reset() {
        this.strength.value.set(0);
        this.constitution.value.set(0);
        this.endurance.value.set(0);
        this.dexterity.value.set(0);
        this.intellect.value.set(0);
        this.wisdom.value.set(0);
        this.charisma.value.set(0);
    }

    public void setStrengthValue(final int value) {
        this.setAttributeValue(this.strength, value);
    }

    public int getStrengthValue() {
        return strength.value.get();
    }

    public void setConstitutionValue(final int value) {
        this.setAttributeValue(this.constitution, value);
    }

    public int getConstitutionValue() {
        return constitution.value.get();
    }

    public void setEnduranceValue(final int value) {
        this.setAttributeValue(this.endurance, value);
    }

    public int getEnduranceValue() {
        return endurance.value.get();
    }

    public void setDexterityValue(final int value) {
        this.setAttributeValue(this.dexterity, value);
    }

    public int getDexterityValue() {
        return dexterity.value.get();
    }

    public void setIntellectValue(final int value) {
        this.setAttributeValue(this.intellect, value);
    }

    public int getIntellectValue() {
        return intellect.value.get();
    }

    public void setWisdomValue(final int value) {
        this.setAttributeValue(this.wisdom, value);
    }

    public int getWisdomValue() {
        return wisdom.value.get();
    }

    public void setCharismaValue(final int value) {
        this.setAttributeValue(this.charisma, value);
    }

    public int getCharismaValue() {
        return charisma.value.get();
    }

    /**
     * Returns null when the name matches no type. A null name throws in matchAttribute before any
     * lookup happens.
     */
    public Attribute getAttribute(final String attributeTypeName) {
        final AttributeType attributeType = AttributeType.matchAttribute(attributeTypeName);
        if (attributeType != null) {
            return getAttribute(attributeType);
        }
        return null;
    }

    /**
     * A null type throws a NullPointerException at the switch. The default branch is reached by
     * none of the seven current constants.
     */
    public Attribute getAttribute(final AttributeType attributeType) {
        switch (attributeType) {
            case STRENGTH:
                return this.strength;
            case CONSTITUTION:
                return this.constitution;
            case ENDURANCE:
                return this.endurance;
            case DEXTERITY:
                return this.dexterity;
            case INTELLECT:
                return this.intellect;
            case WISDOM:
                return this.wisdom;
            case CHARISMA:
                return this.charisma;
            default:
                return null;
        }
    }

    /**
     * An unknown name yields 0, which callers cannot tell apart from an attribute whose stored
     * value is 0.
     */
    public int getAttributeValue(final String attributeTypeName) {
        final AttributeType attributeType = AttributeType.matchAttribute(attributeTypeName);
        if (attributeType != null) {
            return getAttributeValue(attributeType);
        }

        return 0;
    }

    public int getAttributeValue(final AttributeType attributeType) {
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
            default:
                return 0;
        }
    }

    /**
     * A null type is skipped rather than thrown on, and because there is no default branch, an
     * unmatched type changes nothing.
     */
    public void setAttributeValue(final AttributeType attributeType, final int value) {
        if (attributeType != null) {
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
    }

    /**
     * Both branches leave the attribute holding the requested value.
     */
    private void setAttributeValue(final Attribute attribute, final int value) {
        if (attribute.value.get() != value) {
            attribute.value.set(value);
        }
        else {
            attribute.value.getAndSet(value);
        }
    }

    /**
     * Only strictly positive values count, so a set whose values are all zero or negative returns
     * false.
     */
    public boolean hasAny() {
        if (getStrengthValue() > 0 ||
            getConstitutionValue() > 0 ||
            getEnduranceValue() > 0 ||
            getDexterityValue() > 0 ||
            getIntellectValue() > 0 ||
            getWisdomValue() > 0 ||
            getCharismaValue() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Adds the two sets value by value, for example strength 3 plus strength 2 gives 5. The
     * argument must be non-null, and int addition wraps on overflow.
     */
    public AttributeSet sum(final AttributeSet set) {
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

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AttributeSet that = (AttributeSet) o;

        // The fields are compared in the order dexterity, charisma, constitution, endurance,
        // intellect, strength, wisdom. Equality of each field rests on Attribute.equals.
        if (this.dexterity == null && that.dexterity != null || !this.dexterity.equals(that.dexterity)) {
            return false;
        }
        if (this.charisma == null && that.charisma != null || !this.charisma.equals(that.charisma)) {
            return false;
        }
        if (this.constitution == null && that.constitution != null || !this.constitution.equals(that.constitution)) {
            return false;
        }
        if (this.endurance == null && that.endurance != null || !this.endurance.equals(that.endurance)) {
            return false;
        }
        if (this.intellect == null && that.intellect != null || !this.intellect.equals(that.intellect)) {
            return false;
        }
        if (this.strength == null && that.strength != null || !this.strength.equals(that.strength)) {
            return false;
        }
        if (this.wisdom == null && that.wisdom != null || !this.wisdom.equals(that.wisdom)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the field hashes with the usual multiply-by-31 step, in the same field order that
        // equals uses, so equal sets hash alike.
        int result = 1;
        result = 31 * result + (this.dexterity == null ? 0 : this.dexterity.hashCode());
        result = 31 * result + (this.charisma == null ? 0 : this.charisma.hashCode());
        result = 31 * result + (this.constitution == null ? 0 : this.constitution.hashCode());
        result = 31 * result + (this.endurance == null ? 0 : this.endurance.hashCode());
        result = 31 * result + (this.intellect == null ? 0 : this.intellect.hashCode());
        result = 31 * result + (this.strength == null ? 0 : this.strength.hashCode());
        result = 31 * result + (this.wisdom == null ? 0 : this.wisdom.hashCode());
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Each field is rendered through Attribute's own toString.
        builder.append("AttributeSet [strength=").append(this.strength).append(", constitution=").append(this.constitution).append(", endurance=").append(this.endurance).append(", dexterity=").append(this.dexterity)
                .append(", intellect=").append(this.intellect).append(", wisdom=").append(this.wisdom).append(", charisma=").append(this.charisma).append("]");
        return builder.toString();
    }
}
