/*
 * Presents a v1_12_R1 server AxisAlignedBB as the plugin's AABB collider volume, with subclasses
 * supplying the box through getHandle. Every bound and center query reads the handle's six fields.
 * Each transforming method wraps the box returned by the server call in a new GenericAABB. Ray
 * casts convert Bukkit vectors to server vectors and run the box's own segment test. A hit passes
 * through onRayCastHit before it is wrapped.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_12_R1;
import com.caltevik.heroes.nms.versions.physics.RayCastHit_v1_12_R1;

import net.minecraft.server.v1_12_R1.AxisAlignedBB;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.MovingObjectPosition;
import net.minecraft.server.v1_12_R1.Vec3D;

import org.bukkit.util.Vector;

/**
 * The box acts as its own bounds, so getBounds returns this same instance.
 */
public abstract class AABB_v1_12_R1 extends BaseColliderVolume_v1_12_R1 implements AABB {

    // -----------------------------------------------------------------------------------------------------------------
    // INSTANCE CREATION
    // -----------------------------------------------------------------------------------------------------------------

    public static AABB_v1_12_R1 createGeneric(AxisAlignedBB handle) {
        return new GenericAABB(handle);
    }

    public static AABB_v1_12_R1 createGeneric(double x1, double y1, double z1, double x2, double y2, double z2) {
        return createGeneric(new AxisAlignedBB(x1, y1, z1, x2, y2, z2));
    }

    public static AABB_v1_12_R1 createGenericFromEntity(Entity nmsEntity) {
        // Wraps whatever box the entity returns at the moment of the call.
        return createGeneric(nmsEntity.getBoundingBox());
    }

    // -----------------------------------------------------------------------------------------------------------------

    public abstract AxisAlignedBB getHandle();

    @Override
    public final AABB_v1_12_R1 getBounds() {
        return this;
    }

    @Override
    public final boolean overlapsWithAABB(AxisAlignedBB nmsAABB, boolean preCheckBounds) {
        // preCheckBounds has no effect here. The bounds are this same box, so a bounds pre-check
        // would only repeat the overlap test.
        return this.postBoundsOverlapsWithAABB(nmsAABB);
    }

    @Override
    public final boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB) {
        // In this server version the box-to-box overlap test is the handle's c method.
        return this.getHandle().c(nmsAABB);
    }

    @Override
    public final double getMinX() {
        // The handle's fields a, b and c are read as the minimum corner, and d, e and f as the
        // maximum corner.
        return this.getHandle().a;
    }

    @Override
    public final double getMinY() {
        return this.getHandle().b;
    }

    @Override
    public final double getMinZ() {
        return this.getHandle().c;
    }

    @Override
    public final Vector getMin() {
        // Each call builds a fresh Vector, so callers can change it without affecting the box.
        return new Vector(this.getMinX(), this.getMinY(), this.getMinZ());
    }

    @Override
    public final double getMaxX() {
        return this.getHandle().d;
    }

    @Override
    public final double getMaxY() {
        return this.getHandle().e;
    }

    @Override
    public final double getMaxZ() {
        return this.getHandle().f;
    }

    @Override
    public final Vector getMax() {
        return new Vector(this.getMaxX(), this.getMaxY(), this.getMaxZ());
    }

    @Override
    public final double getCenterX() {
        // The center is the midpoint of the two bounds. For example, min 0 and max 5 give 2.5.
        return (((this.getMinX() + this.getMaxX()) / 2D));
    }

    @Override
    public final double getCenterY() {
        return (((this.getMinY() + this.getMaxY()) / 2D));
    }

    @Override
    public final double getCenterZ() {
        return (((this.getMinZ() + this.getMaxZ()) / 2D));
    }

    @Override
    public final Vector getCenter() {
        return new Vector(this.getCenterX(), this.getCenterY(), this.getCenterZ());
    }

    @Override
    public final boolean containsPoint(double x, double y, double z) {
        // Point containment uses the handle's b(Vec3D) in this version.
        return this.getHandle().b(new Vec3D(x, y, z));
    }

    @Override
    public final boolean containsPoint(Vector point) {
        return this.getHandle().b(NMSPhysics_v1_12_R1.vecBukkitToNms(point));
    }

    @Override
    public final AABB_v1_12_R1 extend(double x, double y, double z) {
        // In this version extend maps to the server method b(x, y, z), offset to d and expand to
        // grow.
        return createGeneric(this.getHandle().b(x, y, z));
    }

    @Override
    public final AABB_v1_12_R1 extend(Vector vector) {
        return this.extend(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public final AABB_v1_12_R1 offset(double x, double y, double z) {
        return createGeneric(this.getHandle().d(x, y, z));
    }

    @Override
    public final AABB_v1_12_R1 offset(Vector vector) {
        return this.offset(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public final AABB_v1_12_R1 expand(double x, double y, double z) {
        return createGeneric(this.getHandle().grow(x, y, z));
    }

    @Override
    public final AABB_v1_12_R1 expand(double value) {
        return this.expand(value, value, value);
    }

    @Override
    public final AABB_v1_12_R1 contract(double x, double y, double z) {
        // Contracting is growing by the negated amounts. For example, contract(0.25) turns a z
        // range of 0 to 1 into 0.25 to 0.75.
        return createGeneric(this.getHandle().grow(-x, -y, -z));
    }

    @Override
    public final AABB_v1_12_R1 contract(double value) {
        return this.contract(value, value, value);
    }

    @Override
    public final AABB_v1_12_R1 combine(AABB other) {
        // other must be an AABB_v1_12_R1, or the cast throws ClassCastException. The handle's
        // a(AxisAlignedBB) merges the two boxes.
        return createGeneric(this.getHandle().a(((AABB_v1_12_R1) other).getHandle()));
    }

    @Override
    public final RayCastHit_v1_12_R1 rayCast(Vector start, Vector end) {
        // Both endpoints are converted to server vectors before the server's segment test runs.
        MovingObjectPosition mop = this.rayCastRaw(NMSPhysics_v1_12_R1.vecBukkitToNms(start), NMSPhysics_v1_12_R1.vecBukkitToNms(end));
        // A miss comes back as null. A hit first goes through onRayCastHit and is then wrapped.
        return (mop != null) ? new RayCastHit_v1_12_R1(this.onRayCastHit(mop)) : null;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public MovingObjectPosition rayCastRaw(Vec3D nmsStart, Vec3D nmsEnd) {
        // Works on server vectors directly and returns the server hit object as it is, without the
        // hook or the wrapping.
        return this.getHandle().b(nmsStart, nmsEnd);
    }

    /**
     * This hook runs on every non-null hit from rayCast. By default it changes the given object in
     * place and returns it, and subclasses may override it.
     */
    protected MovingObjectPosition onRayCastHit(MovingObjectPosition mop) {
        // Clears the hit type so the resulting hit reports as unknown.
        mop.type = null;
        return mop;
    }

    private static final class GenericAABB extends AABB_v1_12_R1 {

        private final AxisAlignedBB handle;

        private GenericAABB(AxisAlignedBB handle) {
            this.handle = handle;
        }

        @Override
        public AxisAlignedBB getHandle() {
            return this.handle;
        }

    }

}
