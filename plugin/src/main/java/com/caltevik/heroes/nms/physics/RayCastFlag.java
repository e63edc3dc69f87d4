/*
 * Deprecated ray cast options, kept in an EnumSet by RayCastInfo.
 */
package com.caltevik.heroes.nms.physics;

@Deprecated
public enum RayCastFlag {
    BLOCK_HIT_FLUID_SOURCE,
    BLOCK_IGNORE_NON_SOLID,
    BLOCK_HIGH_DETAIL,
    ENTITY_HIT_NON_COLLIDABLE,
    ENTITY_HIT_SPECTATORS,
}
