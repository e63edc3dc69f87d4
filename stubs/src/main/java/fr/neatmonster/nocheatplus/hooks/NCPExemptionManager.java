// Stand-in of the NoCheatPlus API, written for this project from the plugin's calls.
package fr.neatmonster.nocheatplus.hooks;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import fr.neatmonster.nocheatplus.checks.CheckType;

import org.bukkit.entity.Player;

/** Keeps, per player, the check types the player is exempt from until unexempted. */
public final class NCPExemptionManager {
    private static final Map<UUID, Set<CheckType>> exempted = new ConcurrentHashMap<>();

    private NCPExemptionManager() {
    }

    public static void exemptPermanently(Player player, CheckType type) {
        exempted.computeIfAbsent(player.getUniqueId(), id -> EnumSet.noneOf(CheckType.class)).add(type);
    }

    public static void unexempt(Player player, CheckType type) {
        Set<CheckType> types = exempted.get(player.getUniqueId());
        if (types != null) {
            types.remove(type);
        }
    }

    /** True when the player is exempt from the type or from a group it belongs to. */
    public static boolean isExempted(Player player, CheckType type) {
        Set<CheckType> types = exempted.get(player.getUniqueId());
        for (CheckType check = type; types != null && check != null; check = check.getParent()) {
            if (types.contains(check)) {
                return true;
            }
        }
        return false;
    }
}
