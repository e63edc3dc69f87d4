/*
 * Named options that a RayCastInfo can hold in its flag set.
 */
package com.caltevik.heroes.nms.physics;

public enum RayCastFlag
{
    BLOCK_HIT_FLUID_SOURCE,
    BLOCK_IGNORE_NON_SOLID,
    BLOCK_HIGH_DETAIL,
    ENTITY_HIT_NON_COLLIDABLE,
    ENTITY_HIT_SPECTATORS
}
