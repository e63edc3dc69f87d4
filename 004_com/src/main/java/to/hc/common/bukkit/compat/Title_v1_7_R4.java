package to.hc.common.bukkit.compat;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

import to.hc.common.bukkit.chat.Title;

/**
 * A title that can be sent to a player.
 */
public final class Title_v1_7_R4 extends Title
{
    /**
     * The settings are stored by the base class, but this version never sends anything.
     */
    protected Title_v1_7_R4(boolean hide, boolean reset, int fadeInTicks, int stayTicks, int fadeOutTicks, boolean timesChanged, BaseComponent[] subtitle, BaseComponent[] title)
    {
        super(hide, reset, fadeInTicks, stayTicks, fadeOutTicks, timesChanged, subtitle, title);
    }

    /**
     * Sending is a no-op, so callers see no error and the player sees nothing.
     */
    @Override
    public void send(Player player) {/* nothing to do */}
}
