// Stand-in of a Vault economy provider, written for this project: balances kept in memory per player id.
package net.milkbowl.vault;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;

public class StandInEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    @Override
    public String format(double amount) {
        return String.format("%.2f", amount);
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    @Override
    public boolean withdrawPlayer(OfflinePlayer player, double amount) {
        if (amount < 0 || !has(player, amount)) {
            return false;
        }
        balances.merge(player.getUniqueId(), -amount, Double::sum);
        return true;
    }

    /** Adds to the player's balance; how money enters this economy. */
    public boolean depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return false;
        }
        balances.merge(player.getUniqueId(), amount, Double::sum);
        return true;
    }
}
