// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_15_R1), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_15_R1;

public enum EnumChatFormat {
    BLACK,
    DARK_BLUE,
    DARK_GREEN,
    DARK_AQUA,
    DARK_RED,
    DARK_PURPLE,
    GOLD,
    GRAY,
    DARK_GRAY,
    BLUE,
    GREEN,
    AQUA,
    RED,
    LIGHT_PURPLE,
    YELLOW,
    WHITE,
    OBFUSCATED,
    BOLD,
    STRIKETHROUGH,
    UNDERLINE,
    ITALIC,
    RESET
}
