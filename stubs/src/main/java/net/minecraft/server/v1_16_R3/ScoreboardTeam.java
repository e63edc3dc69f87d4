// Stand-in declaration of the Minecraft server internals (NMS/CraftBukkit v1_16_R3), written for this project from the plugin's calls; it does not run.
package net.minecraft.server.v1_16_R3;

/**
 * As in this stub every member throws UnsupportedOperationException, while the server's team keeps
 * its name, prefix, suffix and flags.
 */
public class ScoreboardTeam {
    public ScoreboardTeam(Scoreboard scoreboard, String name) { throw new UnsupportedOperationException(); }

    public void setAllowFriendlyFire(boolean allow) { throw new UnsupportedOperationException(); }

    public boolean allowFriendlyFire() { throw new UnsupportedOperationException(); }

    public void setCanSeeFriendlyInvisibles(boolean canSee) { throw new UnsupportedOperationException(); }

    public boolean canSeeFriendlyInvisibles() { throw new UnsupportedOperationException(); }

    public void setDisplayName(IChatBaseComponent name) { throw new UnsupportedOperationException(); }

    public IChatBaseComponent getDisplayName() { throw new UnsupportedOperationException(); }

    public void setPrefix(IChatBaseComponent prefix) { throw new UnsupportedOperationException(); }

    public IChatBaseComponent getPrefix() { throw new UnsupportedOperationException(); }

    public void setSuffix(IChatBaseComponent suffix) { throw new UnsupportedOperationException(); }

    public IChatBaseComponent getSuffix() { throw new UnsupportedOperationException(); }
}
