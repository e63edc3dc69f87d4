/*
 * Deprecated base for a team whose friendly-fire, friendly-invisibles, display name, prefix and
 * suffix settings are held by subclasses and turned into a TeamScoreboardPacket for a chosen
 * action.
 */
package com.caltevik.heroes.nms.scoreboard;

import org.bukkit.entity.Player;

@Deprecated
public abstract class TeamScoreboard {
    /**
     * Shortcut for actions that name no player: it passes null as the player to add or remove, so
     * implementations receive null there.
     */
    public TeamScoreboardPacket generateTeamScoreboardPacket (TeamScoreboardPacket.PacketAction action) {
        return generateTeamScoreboardPacket(action,null);
    }
    public abstract TeamScoreboardPacket generateTeamScoreboardPacket (TeamScoreboardPacket.PacketAction action, Player playerToAddOrRemove);

    public abstract void setAllowFriendlyFire (boolean allowFriendlyFire);
    public abstract boolean getAllowFriendlyFire ();
    public abstract void setCanSeeFriendlyInvisibles (boolean canSeeFriendlyInvisibles);
    public abstract boolean getCanSeeFriendlyInvisibles ();
    public abstract void setDisplayName (String displayName);
    public abstract String getDisplayName ();
    public abstract void setPrefix (String prefix);
    public abstract String getPrefix ();
    public abstract void setSuffix (String suffix);
    public abstract String getSuffix ();
}
