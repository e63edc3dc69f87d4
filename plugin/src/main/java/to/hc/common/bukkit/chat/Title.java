/*
 * Holds the settings for one title display: the text of both lines, the fade-in, stay and fade-out
 * times in ticks, and the hide and reset flags. All values are fixed in the protected constructor
 * and read through getters. Concrete subclasses implement send, and TitleBuilder creates them
 * through reflection.
 */
package to.hc.common.bukkit.chat;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public abstract class Title {
    protected final boolean hide;
    protected final boolean reset;
    protected final int fadeInTicks;
    protected final int stayTicks;
    protected final int fadeOutTicks;
    /**
     * Shows whether the three tick values were set on purpose; TitleBuilder leaves it false unless
     * times gets values other than all -1.
     */
    protected final boolean timesChanged;
    protected final BaseComponent[] subtitle;
    protected final BaseComponent[] title;

    /**
     * TitleBuilder.build looks up a constructor with this parameter order through reflection, so
     * subclasses must keep the same signature. The arrays are stored as passed, not copied.
     */
    protected Title(boolean hide, boolean reset, int fadeInTicks, int stayTicks, int fadeOutTicks, boolean timesChanged, BaseComponent[] subtitle, BaseComponent[] title) {
        this.hide = hide;
        this.reset = reset;
        this.fadeInTicks = fadeInTicks;
        this.stayTicks = stayTicks;
        this.fadeOutTicks = fadeOutTicks;
        this.timesChanged = timesChanged;
        this.subtitle = subtitle;
        this.title = title;
    }

    public boolean isHide() {
        return hide;
    }

    public boolean isReset() {
        return reset;
    }

    public int getFadeInTicks() {
        return fadeInTicks;
    }

    public int getStayTicks() {
        return stayTicks;
    }

    public int getFadeOutTicks() {
        return fadeOutTicks;
    }

    public boolean isTimesChanged() {
        return timesChanged;
    }

    public BaseComponent[] getSubtitle() {
        return subtitle;
    }

    public BaseComponent[] getTitle() {
        return title;
    }

    /**
     * Each concrete subclass sends the stored values to this one player.
     */
    public abstract void send(Player viewer);
}
