// Stand-in of SuperiorSkyblock2's SuperiorPlayer: a player known by id (island owner or member).
package com.bgsoftware.superiorskyblock.api.wrappers;

import java.util.UUID;

public record SuperiorPlayer(UUID uuid) {
    public UUID getUniqueId() {
        return uuid;
    }
}
