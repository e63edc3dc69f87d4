/*
 * Opens the attribute menu for the player who runs it. One menu instance is built in the
 * constructor and reused on every call. A sender that is not a player gets false, and nothing
 * opens.
 */
package com.caltevik.heroes.command.commands;

import com.caltevik.heroes.Heroes;
import com.caltevik.heroes.attributes.menu.menus.AttributeMenu;
import com.caltevik.heroes.attributes.menu.menus.Menu;
import com.caltevik.heroes.command.BasicCommand;
import com.caltevik.heroes.util.translation.Translate;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens an interactive menu where players can add/remove points from and to an attribute of their choice
 */
public class AttributesCommand extends BasicCommand {
    @SuppressWarnings("unused")
    private final Heroes plugin;
    /**
     * Created once per command object and shared by every player who runs the command.
     */
    private final Menu attributeMenu;
    
    public AttributesCommand(Heroes plugin) {
        super("Attributes");
        this.plugin = plugin;
        setDescription(Translate.get("commands.attributes.help"));
        setUsage("/attributes");
        setArgumentRange(0, 0);
        setIdentifiers("attributes", "hero attributes");
        // The menu receives the plugin when it is built, before any execution.
        this.attributeMenu = new AttributeMenu(plugin);
    }


    @Override
    public boolean execute(CommandSender executor, String identifier, String[] args) {
        // Enforce player only execution
        if (!(executor instanceof Player)) {
            // Console and other non-player senders cannot have a menu opened for them.
            return false;
        }
            
        Player player = (Player) executor;
        // Open the Attribute Menu
        attributeMenu.open(player);
        return true;
    }

    
}
