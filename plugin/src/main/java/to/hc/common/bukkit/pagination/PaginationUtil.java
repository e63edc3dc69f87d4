package to.hc.common.bukkit.pagination;

import static org.bukkit.ChatColor.DARK_GRAY;
import static to.hc.common.bukkit.chat.ChatUtil.toBungee;

import com.google.common.base.Strings;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;

import to.hc.common.core.collect.Pair;

/**
 * Shared parts of paginated listings.
 */
public final class PaginationUtil {

    /**
     * A plain line of dashes as wide as a footer with page buttons.
     */
    public static final String FULL_DASHED_STRING = DARK_GRAY + Strings.repeat("-", 51);

    /**
     * The footer of a listing that fits on one page: the dashed line with no buttons.
     */
    public static final Pair<BaseComponent[], String> EMPTY_FOOTER = Pair.of(
            new ComponentBuilder(Strings.repeat("-", 51)).color(toBungee(DARK_GRAY)).create(), FULL_DASHED_STRING);

    /**
     * Not instantiated: the class only holds shared constants.
     */
    private PaginationUtil() {
    }
}
