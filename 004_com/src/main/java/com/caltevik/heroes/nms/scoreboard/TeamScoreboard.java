/*
 * Abstract team settings (friendly fire, seeing invisible teammates, display name, prefix and
 * suffix) plus a factory for packets that carry a team action. Subclasses supply the storage and
 * the packet building.
 */
package com.caltevik.heroes.nms.scoreboard;

import org.bukkit.entity.Player;

@SuppressWarnings("unused")
public abstract class TeamScoreboard
{
    /**
     * Passes a null player, so subclasses must accept null here and decide what a packet built
     * without a player contains.
     */
    public TeamScoreboardPacket generateTeamScoreboardPacket(TeamScoreboardPacket.PacketAction action)
    {
        return generateTeamScoreboardPacket(action, null);
    }

    public abstract TeamScoreboardPacket generateTeamScoreboardPacket(TeamScoreboardPacket.PacketAction action, Player player);

    public abstract void setAllowFriendlyFire(boolean enabled);
    public abstract boolean getAllowFriendlyFire();

    public abstract void setCanSeeFriendlyInvisibles(boolean enabled);
    public abstract boolean getCanSeeFriendlyInvisibles();

    public abstract void setDisplayName(String displayName);
    public abstract String getDisplayName();

    public abstract void setPrefix(String prefix);
    public abstract String getPrefix();

    public abstract void setSuffix(String suffix);
    public abstract String getSuffix();
}
