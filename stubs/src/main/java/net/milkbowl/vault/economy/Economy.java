// Stand-in of the Vault economy API, written for this project from the plugin's calls.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** The economy a plugin finds through the services manager. */
public interface Economy {
    /**
     * Every method here returns a plain value and there is no depositPlayer, unlike Vault's
     * Economy, where withdrawPlayer and depositPlayer return an EconomyResponse.
     */
    boolean has(OfflinePlayer player, double amount);

    String format(double amount);

    double getBalance(OfflinePlayer player);

    /** Takes the amount from the player's balance; false, and nothing taken, when it is negative or more than the balance. */
    boolean withdrawPlayer(OfflinePlayer player, double amount);
}
