package to.hc.common.bukkit.compat;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

import to.hc.common.bukkit.chat.Title;

/**
 * Sends titles through the Bukkit API, as legacy text; the API has no separate clear, so hide
 * resets the title as well.
 */
public final class Title_vLATEST extends Title {
  protected Title_vLATEST(boolean hide, boolean reset, int fadeInTicks, int stayTicks,
                          int fadeOutTicks, boolean timesChanged,
                          BaseComponent[] subtitle, BaseComponent[] title) {
    super(hide, reset, fadeInTicks, stayTicks, fadeOutTicks, timesChanged, subtitle, title);
  }

  @Override
  public void send(Player player) {
    if (this.hide || this.reset) {
      // The reset runs before sending, so a new title in the same call is not wiped by it.
      player.resetTitle();
    }

    // With both texts null nothing is sent, so a hide or reset call only clears the screen.
    if (this.title != null || this.subtitle != null) {
      player.sendTitle(toLegacyText(this.title), toLegacyText(this.subtitle), this.fadeInTicks, this.stayTicks, this.fadeOutTicks);
    }
  }

  private static String toLegacyText(BaseComponent[] components) {
    return components != null ? BaseComponent.toLegacyText(components) : null;
  }
}
