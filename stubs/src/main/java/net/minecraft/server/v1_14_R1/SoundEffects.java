// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_14_R1), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_14_R1;

/**
 * Every field stays null in this stub, while the server fills each with a registered sound when
 * the class loads.
 */
public class SoundEffects {
    public static SoundEffect ENTITY_BLAZE_DEATH;
    public static SoundEffect ENTITY_CHICKEN_DEATH;
    public static SoundEffect ENTITY_CREEPER_DEATH;
    public static SoundEffect ENTITY_SLIME_DEATH;
    public static SoundEffect ENTITY_SKELETON_DEATH;
    public static SoundEffect ENTITY_IRON_GOLEM_DEATH;
    public static SoundEffect ENTITY_GHAST_DEATH;
    public static SoundEffect ENTITY_PIG_DEATH;
    public static SoundEffect ENTITY_CAT_DEATH;
    public static SoundEffect ENTITY_SHEEP_DEATH;
    public static SoundEffect ENTITY_SPIDER_DEATH;
    public static SoundEffect ENTITY_WOLF_DEATH;
    public static SoundEffect ENTITY_ZOMBIE_DEATH;
    public static SoundEffect ENTITY_GENERIC_DEATH;
}
