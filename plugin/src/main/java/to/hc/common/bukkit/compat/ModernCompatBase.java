/*
 * Fixes the maximum scoreboard entry name length at 40 for every subclass.
 */
package to.hc.common.bukkit.compat;

public abstract class ModernCompatBase extends CompatBase {
  @Override
  public final int getMaxScoreboardEntryNameLength() {
    return 40;
  }
}
