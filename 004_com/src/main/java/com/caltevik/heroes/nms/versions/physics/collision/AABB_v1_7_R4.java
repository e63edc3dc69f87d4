/*
 * Wraps a version-specific server bounding box so the shared AABB interface can be used on it.
 * Every accessor and query reads or calls the object from getHandle, and each operation that
 * yields a box passes the handle's result through createGeneric into a fresh GenericAABB. Ray
 * casts convert Bukkit vectors, run the handle's test in rayCastRaw, and let the overridable
 * onRayCastHit hook adjust a hit before it is wrapped.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_7_R4;
import com.caltevik.heroes.nms.versions.physics.RayCastHit_v1_7_R4;
import com.caltevik.heroes.nms.versions.physics.Utils;

import net.minecraft.server.v1_7_R4.AxisAlignedBB;
import net.minecraft.server.v1_7_R4.Entity;
import net.minecraft.server.v1_7_R4.MovingObjectPosition;
import net.minecraft.server.v1_7_R4.Vec3D;

import org.bukkit.util.Vector;

public abstract class AABB_v1_7_R4 extends BaseColliderVolume_v1_7_R4 implements AABB {

    /**
     * The handle is stored as given with no null check, so a null handle fails only later, when an
     * accessor dereferences it.
     */
    public static AABB_v1_7_R4 createGeneric(AxisAlignedBB handle) {
        return new GenericAABB(handle);
    }

    public static AABB_v1_7_R4 createGeneric(double x1, double y1, double z1, double x2, double y2, double z2) {
        return createGeneric(Utils.createAxisAlignedBB(x1, y1, z1, x2, y2, z2));
    }

    /**
     * Wraps the object held in the entity's boundingBox field itself, not a box rebuilt from its
     * coordinates.
     */
    public static AABB_v1_7_R4 createGenericFromEntity(Entity nmsEntity) {
        return createGeneric(nmsEntity.boundingBox);
    }

    public abstract AxisAlignedBB getHandle();

    @Override
    public final AABB_v1_7_R4 getBounds() {
        return this;
    }

    /**
     * preCheckBounds is not read: getBounds returns this box, so a bounds pre-check would test the
     * same box, and the call goes straight to postBoundsOverlapsWithAABB.
     */
    @Override
    public final boolean overlapsWithAABB(AxisAlignedBB nmsAABB, boolean preCheckBounds) {
        return postBoundsOverlapsWithAABB(nmsAABB);
    }

    @Override
    public final boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB) {
        return getHandle().b(nmsAABB);
    }

    /**
     * The min getters read handle fields a, b and c; the max getters below read d, e and f.
     */
    @Override
    public final double getMinX() {
        return getHandle().a;
    }

    @Override
    public final double getMinY() {
        return getHandle().b;
    }

    @Override
    public final double getMinZ() {
        return getHandle().c;
    }

    @Override
    public final Vector getMin() {
        return new Vector(getMinX(), getMinY(), getMinZ());
    }

    @Override
    public final double getMaxX() {
        return getHandle().d;
    }

    @Override
    public final double getMaxY() {
        return getHandle().e;
    }

    @Override
    public final double getMaxZ() {
        return getHandle().f;
    }

    @Override
    public final Vector getMax() {
        return new Vector(getMaxX(), getMaxY(), getMaxZ());
    }

    /**
     * Midpoint of the two extents; for example min 2 and max 6 give a center X of 4.
     */
    @Override
    public final double getCenterX() {
        return (getMinX() + getMaxX()) / 2.0;
    }

    @Override
    public final double getCenterY() {
        return (getMinY() + getMaxY()) / 2.0;
    }

    @Override
    public final double getCenterZ() {
        return (getMinZ() + getMaxZ()) / 2.0;
    }

    @Override
    public final Vector getCenter() {
        return new Vector(getCenterX(), getCenterY(), getCenterZ());
    }

    /**
     * Both overloads hand a server vector to the handle's a method; this one builds it from raw
     * coordinates through Utils.
     */
    @Override
    public final boolean containsPoint(double x, double y, double z) {
        return getHandle().a(Utils.createVec3D(x, y, z));
    }

    @Override
    public final boolean containsPoint(Vector point) {
        return getHandle().a(NMSPhysics_v1_7_R4.vecBukkitToNms(point));
    }

    /**
     * Like offset, expand and contract below, this returns a new wrapper around what the handle
     * method gives back, so callers must use the returned box.
     */
    @Override
    public final AABB_v1_7_R4 extend(double x, double y, double z) {
        return createGeneric(getHandle().a(x, y, z));
    }

    @Override
    public final AABB_v1_7_R4 extend(Vector vector) {
        return extend(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public final AABB_v1_7_R4 offset(double x, double y, double z) {
        return createGeneric(getHandle().c(x, y, z));
    }

    @Override
    public final AABB_v1_7_R4 offset(Vector vector) {
        return offset(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public final AABB_v1_7_R4 expand(double x, double y, double z) {
        return createGeneric(getHandle().grow(x, y, z));
    }

    @Override
    public final AABB_v1_7_R4 expand(double value) {
        return this.expand(value, value, value);
    }

    @Override
    public final AABB_v1_7_R4 contract(double x, double y, double z) {
        return createGeneric(getHandle().shrink(x, y, z));
    }

    @Override
    public final AABB_v1_7_R4 contract(double value) {
        return this.contract(value, value, value);
    }

    /**
     * The other box must be an AABB_v1_7_R4 because its handle is reached through a cast; any
     * other AABB implementation makes the cast throw ClassCastException.
     */
    @Override
    public final AABB_v1_7_R4 combine(AABB other) {
        return createGeneric(getHandle().a(((AABB_v1_7_R4) other).getHandle()));
    }

    /**
     * A null result from rayCastRaw means no hit and is returned as null; otherwise the hit passes
     * through onRayCastHit before being wrapped.
     */
    @Override
    public final RayCastHit_v1_7_R4 rayCast(Vector start, Vector end) {
        MovingObjectPosition mop = rayCastRaw(NMSPhysics_v1_7_R4.vecBukkitToNms(start),
                NMSPhysics_v1_7_R4.vecBukkitToNms(end));
        return (mop != null) ? new RayCastHit_v1_7_R4(onRayCastHit(mop)) : null;
    }

    public MovingObjectPosition rayCastRaw(Vec3D nmsStart, Vec3D nmsEnd) {
        return getHandle().a(nmsStart, nmsEnd);
    }

    /**
     * Subclasses can override this hook to alter a hit; the default clears the hit's type field
     * and returns the same object.
     */
    protected MovingObjectPosition onRayCastHit(MovingObjectPosition mop) {
        mop.type = null;
        return mop;
    }

    private static final class GenericAABB extends AABB_v1_7_R4 {

        private final AxisAlignedBB handle;

        private GenericAABB(AxisAlignedBB handle) {
            this.handle = handle;
        }

        @Override
        public AxisAlignedBB getHandle() {
            return handle;
        }
    }
}
