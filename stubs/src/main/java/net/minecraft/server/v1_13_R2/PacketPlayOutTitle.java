// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_13_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_13_R2;

public class PacketPlayOutTitle implements Packet<Object> {
    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text) { throw new UnsupportedOperationException(); }

    public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent text, int fadeIn, int stay, int fadeOut) { throw new UnsupportedOperationException(); }

    /**
     * ACTIONBAR is left out, so TIMES, CLEAR and RESET sit one ordinal lower than in the server's
     * enum.
     */
    public enum EnumTitleAction {
        TITLE,
        SUBTITLE,
        TIMES,
        CLEAR,
        RESET
    }
}
