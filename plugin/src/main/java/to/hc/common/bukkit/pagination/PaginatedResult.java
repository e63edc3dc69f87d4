/*
 * Renders one page of a result list to a CommandSender. display checks the page number, then sends
 * a header, one line per entry on that page, and an optional footer with previous/next buttons,
 * and finally passes the last send result to after. Every line goes through NMSHacks.sendMessage
 * as both a component array and a plain-string fallback. Subclasses supply the per-entry build and
 * buildFallback and may override the header, footer or after hook.
 */
package to.hc.common.bukkit.pagination;

import static net.md_5.bungee.api.chat.ClickEvent.Action.RUN_COMMAND;
import static net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT;
import static org.bukkit.ChatColor.DARK_GRAY;
import static org.bukkit.ChatColor.GRAY;
import static org.bukkit.ChatColor.WHITE;
import static org.bukkit.ChatColor.stripColor;
import static to.hc.common.bukkit.chat.ChatUtil.dashedChatMessage;
import static to.hc.common.bukkit.chat.ChatUtil.toBungee;

import com.google.common.base.Strings;
import com.caltevik.heroes.util.translation.Translate;

import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.command.CommandSender;

import to.hc.common.bukkit.chat.ChatSendResult;
import to.hc.common.bukkit.chat.ChatUtil;
import to.hc.common.bukkit.util.NMSHacks;
import to.hc.common.core.collect.Pair;

/**
 * This class is used when listing out a series of entries that must be paginated.
 *
 * @param <R> the type of result that will be displayed
 */
public abstract class PaginatedResult<R> {
    /**
     * Command template for the footer buttons; every "{INDEX}" is replaced with the target page
     * number by buildPageCommand.
     */
    protected final String pageCommand;
    private final int resultsPerPage;
    private final String header;

    public PaginatedResult(String header, String pageCommand) {
        this(header, pageCommand, 6);
    }

    /**
     * resultsPerPage must be positive, since display divides and takes the remainder by it.
     */
    public PaginatedResult(String header, String pageCommand, int resultsPerPage) {
        this.header = header;
        this.pageCommand = pageCommand;
        this.resultsPerPage = resultsPerPage;
    }

    public void display(CommandSender viewer, List<? extends R> results, int page) {
        // An empty list only gets the no-results message, and after is not called.
        if (results.size() == 0) {
            Translate.message(viewer, "commands.page.no-results");
            return;
        }

        // Ceiling division: 13 results at 6 per page gives 13/6+1 = 3 pages, while 12 gives 3,
        // then the zero remainder drops it to 2.
        int maxPages = (results.size() / this.resultsPerPage) + 1;
        if (results.size() % this.resultsPerPage == 0) {
            --maxPages;
        }

        // Pages are 1-based. Out-of-range requests report maxPages to the viewer and skip the
        // after hook.
        if (page <= 0 || page > maxPages) {
            Translate.message(viewer, "commands.page.unknown", maxPages);
            return;
        }


        Pair<BaseComponent[], String> header = this.buildHeader(page, maxPages);
        ChatSendResult chatSendResult = NMSHacks.sendMessage(viewer, header.getLeft(), header.getRight());

        // Print out every entry on this page
        for (int i = (this.resultsPerPage * (page - 1)); i < (this.resultsPerPage * page) && i < results.size(); i++) {
            chatSendResult = NMSHacks.sendMessage(viewer, this.build(results.get(i), i), this.buildFallback(results.get(i), i));
        }

        // Print a footer if necessary
        Pair<BaseComponent[], String> footer = this.buildFooter(page, maxPages);
        // Subclasses that override buildFooter may return null to send no footer line.
        if (footer != null) {
            chatSendResult = NMSHacks.sendMessage(viewer, footer.getLeft(), footer.getRight());
        }
        // after sees only the result of the last message sent, which is the footer when there is
        // one.
        this.after(viewer, chatSendResult);
    }

    public Pair<BaseComponent[], String> buildHeader(int page, int maxPages) {
        String dash = "-";

        String header = ' ' + this.header + ' ';
        String paginationIndicator = '(' + String.valueOf(page) + '/' + String.valueOf(maxPages) + ')';
        // Each side gets half the width left after the padded header and the page indicator.
        // Example: header "Items" (7 chars padded) on page 2 of 3 gives (55-7-2-5)/2 = 20 dashes.
        String dashes = Strings.repeat(dash, (55 - stripColor(header).length() - 2 - paginationIndicator.length()) / (dash.length() * 2));

        ComponentBuilder componentBuilder = new ComponentBuilder(dashes).color(toBungee(DARK_GRAY))
                .append(header).reset()
                .append("(").color(toBungee(GRAY))
                .append(String.valueOf(page)).color(toBungee(WHITE))
                .append("/").color(toBungee(GRAY))
                .append(String.valueOf(maxPages)).color(toBungee(WHITE))
                .append(") ").color(toBungee(GRAY))
                .append(dashes).color(toBungee(DARK_GRAY));

        // The plain fallback measures the header and indicator together through dashedChatMessage,
        // so its dash count is worked out separately from the component version.
        String chatMessage = dashedChatMessage(this.header + GRAY + "(" + WHITE + page + GRAY + "/" + WHITE + maxPages + GRAY + ") ", dash, DARK_GRAY);
        return Pair.of(componentBuilder.create(), chatMessage);
    }

    /**
     * Constructs a footer that sends the previous/next page buttons.
     * <p>
     * If only one page is present, the empty footer is returned.
     * The first page gets just a next page button, the last page just a previous page button,
     * and every page in between gets both buttons.
     *
     * @param page     The current page
     * @param maxPages The maximum number of pages.
     */
    public Pair<BaseComponent[], String> buildFooter(int page, int maxPages) {
        // With a single page there are no buttons, so the shared empty footer is used.
        if (page == 1 && page == maxPages) {
            return PaginationUtil.EMPTY_FOOTER;
        }

        boolean before = page > 1 && maxPages > 1;
        // Traced for 3 pages: page 1 gives next only, page 2 gives both, and page 3 gives previous
        // only.
        boolean after = (page < maxPages && page == 1) || (before && page > 1 && page != maxPages);
        // The plain fallback is a dashed line only, so clients without components see no buttons.
        return new Pair<>(buildFooterComponents(page, maxPages, before, after), PaginationUtil.FULL_DASHED_STRING);
    }

    private BaseComponent[] buildFooterComponents(int page, int maxPages, boolean before, boolean after) {

        ComponentBuilder componentBuilder;
        // The lead-in is shorter when two buttons and a separator must fit on the same line.
        if (after && before) {
            componentBuilder = new ComponentBuilder("--------------------").color(ChatUtil.toBungee(DARK_GRAY));
        } else {
            componentBuilder = new ComponentBuilder("--------------------------").color(ChatUtil.toBungee(DARK_GRAY));
        }

        if (before) {
            // ComponentBuilder.append carries the previous part's formatting and events forward.
            // The empty append followed by null events stops the button's click and hover from
            // spreading to the dashes after it.
            componentBuilder.append(Translate.get("commands.page.button.previous"))
                    .event(new ClickEvent(RUN_COMMAND, buildPageCommand(page - 1)))
                    .event(new HoverEvent(SHOW_TEXT, new ComponentBuilder(Translate.get("commands.page.previous")).create()))
                    .append("")
                    .event((ClickEvent) null)
                    .event((HoverEvent) null);
            if (after) {
                componentBuilder.append("--------").color(ChatUtil.toBungee(DARK_GRAY));
            }
        }
        if (after) {
            componentBuilder.append(Translate.get("commands.page.button.next"))
                    .event(new ClickEvent(RUN_COMMAND, buildPageCommand(page + 1)))
                    .event(new HoverEvent(SHOW_TEXT, new ComponentBuilder(Translate.get("commands.page.previous")).create()))
                    .append("")
                    .event((ClickEvent) null)
                    .event((HoverEvent) null);
        }

        if (after && before) {
            componentBuilder.append("--------------------");
        } else {
            componentBuilder.append("-------------------------");
        }

        // Colour and cleared events apply to the last appended dash run.
        return componentBuilder
                .color(ChatUtil.toBungee(DARK_GRAY)).event((ClickEvent) null).event((HoverEvent) null)
                .create();

    }

    public String buildPageCommand(int page) {
        // Example: "/list {INDEX}" with page 3 yields "/list 3".
        return this.pageCommand.replace("{INDEX}", String.valueOf(page));
    }

    /**
     * index is the entry's zero-based position in the full result list, not its position on the
     * page.
     */
    protected abstract BaseComponent[] build(R toBuild, int index);

    protected abstract String buildFallback(R toBuild, int index);

    /**
     * Runs once after a page has been sent successfully. It is not reached for an empty list or an
     * invalid page number.
     */
    protected void after(CommandSender viewer, ChatSendResult chatSendResult) {
        // no op
    }
}
