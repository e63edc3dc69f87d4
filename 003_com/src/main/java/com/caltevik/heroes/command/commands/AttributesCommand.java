/*
 * Opens the attribute menu for the player who runs the command, while console senders get a false
 * result.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.menu.menus.AttributeMenu;
import com.caltevik.heroes.attributes.menu.menus.Menu;
import com.caltevik.heroes.command.BasicCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AttributesCommand extends BasicCommand {

    private final Heroes plugin;
    private final Menu attributeMenu;

    public AttributesCommand(Heroes plugin) {
        super("Attributes");
        this.plugin = plugin;
        setDescription("");
        setUsage("/attributes");
        setArgumentRange(0, 0);
        setIdentifiers("attributes", "hero attributes");

        // One menu is built together with the command and reused for every player who opens it.
        attributeMenu = new AttributeMenu(plugin);
    }

    @Override
    public boolean execute(CommandSender executor, String identifier, String[] args) {
        if (!(executor instanceof Player)) {
            return false;
        }
        attributeMenu.open((Player) executor);
        return true;
    }
}
