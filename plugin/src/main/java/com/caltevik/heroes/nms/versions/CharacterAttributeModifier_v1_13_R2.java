package com.caltevik.heroes.nms.versions;

import java.util.UUID;

/**
 * The server attribute modifier of CharacterAttributeModifier_v1_13_R1, whose server types this
 * version shares.
 */
public class CharacterAttributeModifier_v1_13_R2 extends CharacterAttributeModifier_v1_13_R1 {

    /**
     * Adds nothing; the id and name pass straight to the v1_13_R1 constructor.
     */
    public CharacterAttributeModifier_v1_13_R2(UUID id, String name) {
        super(id, name);
    }
}
