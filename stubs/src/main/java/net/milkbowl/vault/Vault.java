// Stand-in of the Vault plugin, written for this project: registers its economy with the services manager on enable.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new StandInEconomy(), this, ServicePriority.Normal);
    }
}
