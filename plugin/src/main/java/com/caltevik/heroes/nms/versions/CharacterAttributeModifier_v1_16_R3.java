package com.caltevik.heroes.nms.versions;

import java.util.UUID;

/**
 * The Bukkit attribute modifier of CharacterAttributeModifier_vLATEST, which this server version
 * already uses.
 */
public class CharacterAttributeModifier_v1_16_R3 extends CharacterAttributeModifier_vLATEST {

    /**
     * Adds nothing; the id and name pass straight to the vLATEST constructor.
     */
    public CharacterAttributeModifier_v1_16_R3(UUID id, String name) {
        super(id, name);
    }
}
