// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

import org.bukkit.event.entity.EntityTargetEvent;

public class EntityInsentient extends EntityLiving {
    public EntityLiving getGoalTarget() { throw new UnsupportedOperationException(); }

    public void setGoalTarget(EntityLiving target) { throw new UnsupportedOperationException(); }

    public boolean setGoalTarget(EntityLiving target, EntityTargetEvent.TargetReason reason, boolean fireEvent) { throw new UnsupportedOperationException(); }
}
