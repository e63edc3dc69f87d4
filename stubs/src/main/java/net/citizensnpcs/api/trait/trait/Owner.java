// Stand-in of the Citizens API, written for this project from the plugin's calls.
package net.citizensnpcs.api.trait.trait;

import net.citizensnpcs.api.persistence.Persist;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.command.CommandSender;

/** The name of whoever owns an NPC. */
public class Owner extends Trait {
    @Persist
    String owner;

    public Owner() {
        super("owner");
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isOwnedBy(CommandSender sender) {
        return owner != null && owner.equalsIgnoreCase(sender.getName());
    }
}
