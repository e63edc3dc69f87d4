// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R3), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R3;

public class ChatComponentText implements IChatBaseComponent {
    public ChatComponentText(String text) { throw new UnsupportedOperationException(); }

    @Override
    public String getText() { throw new UnsupportedOperationException(); }
}
