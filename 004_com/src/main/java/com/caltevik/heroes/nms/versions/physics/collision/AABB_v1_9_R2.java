/*
 * Wraps an NMS AxisAlignedBB for this server version as the plugin's AABB type. Every query reads
 * from or delegates to the box returned by getHandle. Every transforming method (extend, offset,
 * expand, contract, combine) returns a new GenericAABB around the handle's result rather than this
 * instance, and the static factories all end in that same subclass. Ray casts convert Bukkit
 * vectors, run rayCastRaw on the handle, pass hits through the onRayCastHit hook and wrap them in
 * RayCastHit_v1_9_R2. Overlap tests skip the base class's bounds pre-check, because a box is its
 * own bounds.
 */
package com.caltevik.heroes.nms.versions.physics.collision;

import com.caltevik.heroes.nms.physics.collision.AABB;
import com.caltevik.heroes.nms.versions.physics.NMSPhysics_v1_9_R2;
import com.caltevik.heroes.nms.versions.physics.RayCastHit_v1_9_R2;

import net.minecraft.server.v1_9_R2.AxisAlignedBB;
import net.minecraft.server.v1_9_R2.Entity;
import net.minecraft.server.v1_9_R2.MovingObjectPosition;
import net.minecraft.server.v1_9_R2.Vec3D;

import org.bukkit.util.Vector;

public abstract class AABB_v1_9_R2 extends BaseColliderVolume_v1_9_R2 implements AABB
{
    /**
     * No copy is made here: the GenericAABB keeps the very reference passed in, and every getter
     * reads from it.
     */
    public static AABB_v1_9_R2 createGeneric(AxisAlignedBB handle)
    {
        return new GenericAABB(handle);
    }

    public static AABB_v1_9_R2 createGeneric(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        return createGeneric(new AxisAlignedBB(x1, y1, z1, x2, y2, z2));
    }

    public static AABB_v1_9_R2 createGenericFromEntity(Entity nmsEntity)
    {
        // Uses the box the entity reports at the moment of the call.
        return createGeneric(nmsEntity.getBoundingBox());
    }

    public abstract AxisAlignedBB getHandle();

    @Override
    public final AABB_v1_9_R2 getBounds()
    {
        // Returning this is what makes the base class's bounds pre-check redundant for boxes, so
        // overlapsWithAABB below skips it.
        return this;
    }

    @Override
    public final boolean overlapsWithAABB(AxisAlignedBB nmsAABB, boolean preCheckBounds)
    {
        // The flag is ignored. With getBounds returning this, the pre-check and the main test
        // would be the same handle call, so it is made only once.
        return postBoundsOverlapsWithAABB(nmsAABB);
    }

    @Override
    public final boolean postBoundsOverlapsWithAABB(AxisAlignedBB nmsAABB)
    {
        return this.getHandle().b(nmsAABB);
    }

    @Override
    public final double getMinX()
    {
        return this.getHandle().a;
    }

    @Override
    public final double getMinY()
    {
        return this.getHandle().b;
    }

    @Override
    public final double getMinZ()
    {
        return this.getHandle().c;
    }

    @Override
    public final Vector getMin()
    {
        return new Vector(this.getMinX(), this.getMinY(), this.getMinZ());
    }

    @Override
    public final double getMaxX()
    {
        return this.getHandle().d;
    }

    @Override
    public final double getMaxY()
    {
        return this.getHandle().e;
    }

    @Override
    public final double getMaxZ()
    {
        return this.getHandle().f;
    }

    @Override
    public final Vector getMax()
    {
        return new Vector(this.getMaxX(), this.getMaxY(), this.getMaxZ());
    }

    @Override
    public final double getCenterX()
    {
        // Midpoint of the two handle values, recomputed on every call; for example, min 2 and max
        // 6 give 4.
        return (this.getMinX() + this.getMaxX()) / 2.0;
    }

    @Override
    public final double getCenterY()
    {
        return (this.getMinY() + this.getMaxY()) / 2.0;
    }

    @Override
    public final double getCenterZ()
    {
        return (this.getMinZ() + this.getMaxZ()) / 2.0;
    }

    @Override
    public final Vector getCenter()
    {
        return new Vector(this.getCenterX(), this.getCenterY(), this.getCenterZ());
    }

    @Override
    public final boolean containsPoint(double x, double y, double z)
    {
        return this.getHandle().a(new Vec3D(x, y, z));
    }

    @Override
    public final boolean containsPoint(Vector point)
    {
        return this.getHandle().a(NMSPhysics_v1_9_R2.vecBukkitToNms(point));
    }

    @Override
    public final AABB_v1_9_R2 extend(double x, double y, double z)
    {
        // The result is a new GenericAABB around whatever the handle's method returns, never this
        // instance.
        return createGeneric(this.getHandle().a(x, y, z));
    }

    @Override
    public final AABB_v1_9_R2 extend(Vector vector)
    {
        return this.extend(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public final AABB_v1_9_R2 offset(double x, double y, double z)
    {
        return createGeneric(this.getHandle().c(x, y, z));
    }

    @Override
    public final AABB_v1_9_R2 offset(Vector vector)
    {
        return this.offset(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public final AABB_v1_9_R2 expand(double x, double y, double z)
    {
        return createGeneric(this.getHandle().grow(x, y, z));
    }

    @Override
    public final AABB_v1_9_R2 expand(double value)
    {
        return this.expand(value, value, value);
    }

    @Override
    public final AABB_v1_9_R2 contract(double x, double y, double z)
    {
        // Contraction is growth by the negated amounts; for example, contract(1, 0, 0.5) calls
        // grow(-1, 0, -0.5).
        return createGeneric(this.getHandle().grow(-x, -y, -z));
    }

    @Override
    public final AABB_v1_9_R2 contract(double value)
    {
        return this.contract(value, value, value);
    }

    @Override
    public final AABB_v1_9_R2 combine(AABB other)
    {
        // other must be an AABB_v1_9_R2, or the cast throws ClassCastException, so boxes from
        // another server version cannot be combined.
        return createGeneric(this.getHandle().a(((AABB_v1_9_R2) other).getHandle()));
    }

    @Override
    public final RayCastHit_v1_9_R2 rayCast(Vector start, Vector end)
    {
        // Both endpoints are converted to NMS vectors first; rayCastRaw is public and not final,
        // so a subclass may change the raw cast.
        MovingObjectPosition mop = rayCastRaw(NMSPhysics_v1_9_R2.vecBukkitToNms(start), NMSPhysics_v1_9_R2.vecBukkitToNms(end));
        // A null raw result means no hit and is returned as null; only hits go through
        // onRayCastHit before being wrapped.
        return mop != null ? new RayCastHit_v1_9_R2(onRayCastHit(mop)) : null;
    }

    public MovingObjectPosition rayCastRaw(Vec3D nmsStart, Vec3D nmsEnd)
    {
        return this.getHandle().a(nmsStart, nmsEnd);
    }

    /**
     * Called when the handle of this AABB has successfully ray casted.
     * @param mop The raw NMS {@link MovingObjectPosition} to modify or return
     * @return The raw NMS {@link MovingObjectPosition}, modified if needed
     */
    protected MovingObjectPosition onRayCastHit(MovingObjectPosition mop)
    {
        // Clears type on the same object the cast produced, so every hit wrapped by rayCast
        // carries a null type unless a subclass overrides this hook.
        mop.type = null;
        return mop;
    }

    /**
     * The one concrete box behind all the factories; it holds a single handle fixed at
     * construction.
     */
    private static final class GenericAABB extends AABB_v1_9_R2
    {
        private final AxisAlignedBB handle;

        private GenericAABB(AxisAlignedBB handle)
        {
            this.handle = handle;
        }

        @Override
        public AxisAlignedBB getHandle()
        {
            return this.handle;
        }
    }
}
