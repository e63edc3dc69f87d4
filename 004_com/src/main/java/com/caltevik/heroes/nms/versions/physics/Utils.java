/*
 * Builds v1_7_R4 server AxisAlignedBB and Vec3D objects through reflection. It looks up the
 * declared constructor that takes six doubles or three doubles and makes it accessible before
 * calling it. Any reflection failure becomes an UnsupportedOperationException that names the
 * running server version.
 */
package com.caltevik.heroes.nms.versions.physics;

import java.lang.reflect.Constructor;

import net.minecraft.server.v1_7_R4.AxisAlignedBB;
import net.minecraft.server.v1_7_R4.Vec3D;

import org.bukkit.Bukkit;

public class Utils {

    public static AxisAlignedBB createAxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        AxisAlignedBB bb = null;
        try {
            // getDeclaredConstructor also finds non-public constructors, and setAccessible lets
            // the call below pass access checks.
            Constructor<AxisAlignedBB> constructor = AxisAlignedBB.class.getDeclaredConstructor(double.class, double.class, double.class, double.class, double.class, double.class);
            constructor.setAccessible(true);
            bb = constructor.newInstance(x1, y1, z1, x2, y2, z2);
            return bb;
        } catch (Exception e) {
            // A missing constructor, a denied access and an exception inside the constructor all
            // end up as this one exception.
            throw new UnsupportedOperationException("Not implemented for " + Bukkit.getServer().getVersion());
        }
    }

    public static Vec3D createVec3D(double x, double y, double z) {
        Vec3D vec = null;
        try {
        Constructor<Vec3D> constructor = Vec3D.class.getDeclaredConstructor(double.class, double.class, double.class);
        constructor.setAccessible(true);
        vec = constructor.newInstance(x, y, z);
        return vec;
        } catch (Exception e) {
            throw new UnsupportedOperationException("Not implemented for " + Bukkit.getServer().getVersion());
        }
    }

}
