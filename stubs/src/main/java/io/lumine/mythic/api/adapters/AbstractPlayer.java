// Stand-in of the MythicMobs API, written for this project from the plugin's calls.
package io.lumine.mythic.api.adapters;

import org.bukkit.entity.Entity;

public class AbstractPlayer extends AbstractEntity {
    public AbstractPlayer(Entity entity) {
        super(entity);
    }
}
