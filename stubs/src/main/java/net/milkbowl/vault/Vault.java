// Stand-in of the Vault plugin, written for this project: registers its economy with the services manager on enable.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    private final StandInEconomy economy = new StandInEconomy();

    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, economy, this, ServicePriority.Normal);
    }

    // "/money <player> <amount>": how money enters the stand-in economy (an economy plugin's own command).
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        OfflinePlayer player = args.length == 2 ? getServer().getPlayer(args[0]) : null;
        if (player == null) {
            return false;
        }
        try {
            if (!economy.depositPlayer(player, Double.parseDouble(args[1]))) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        sender.sendMessage(args[0] + " has " + economy.format(economy.getBalance(player)));
        return true;
    }
}
