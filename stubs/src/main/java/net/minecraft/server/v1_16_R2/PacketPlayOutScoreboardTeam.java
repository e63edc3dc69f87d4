// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R2), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R2;

import java.util.Collection;

public class PacketPlayOutScoreboardTeam implements Packet<Object> {
    public PacketPlayOutScoreboardTeam(ScoreboardTeam team, int action) { throw new UnsupportedOperationException(); }

    public PacketPlayOutScoreboardTeam(ScoreboardTeam team, Collection<String> names, int action) { throw new UnsupportedOperationException(); }
}
