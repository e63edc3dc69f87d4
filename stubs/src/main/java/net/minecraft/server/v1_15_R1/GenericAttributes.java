// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_15_R1), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_15_R1;

public class GenericAttributes {
    /**
     * All five stay null here; the server assigns them at class load.
     */
    public static IAttribute MAX_HEALTH;
    public static IAttribute FOLLOW_RANGE;
    public static IAttribute KNOCKBACK_RESISTANCE;
    public static IAttribute MOVEMENT_SPEED;
    public static IAttribute ATTACK_DAMAGE;
}
