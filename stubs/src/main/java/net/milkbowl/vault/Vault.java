// Stand-in for the Vault plug-in, written for this project.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;

import org.bukkit.Bukkit;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {

    private final boolean economy;

    /** @param economy whether an economy provider is registered, as an economy plug-in would */
    public Vault(boolean economy) {
        this.economy = economy;
    }

    @Override
    public void onEnable() {
        if (economy) {
            Bukkit.getServicesManager().register(Economy.class, new MemoryEconomy(), this, ServicePriority.Normal);
        }
    }
}
