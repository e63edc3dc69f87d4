// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_15_R1), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_15_R1;

/**
 * The server enum also has CHAT and SYSTEM, ahead of GAME_INFO.
 */
public enum ChatMessageType {
    GAME_INFO
}
