// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_15_R1), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_15_R1;

public class PacketPlayOutChat implements Packet<Object> {
    public PacketPlayOutChat(IChatBaseComponent component) { throw new UnsupportedOperationException(); }

    public PacketPlayOutChat(IChatBaseComponent component, ChatMessageType type) { throw new UnsupportedOperationException(); }
}
