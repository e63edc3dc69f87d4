/*
 * How ray casts treat fluid blocks: never, only sources, or always.
 */
package com.caltevik.heroes.nms.physics;

public enum FluidCollision {
    NEVER,
    SOURCE_ONLY,
    ALWAYS
}
