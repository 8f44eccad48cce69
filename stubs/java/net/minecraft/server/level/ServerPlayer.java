// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public ServerPlayer(Level level, String name) {
        super(level, name);
    }
}
