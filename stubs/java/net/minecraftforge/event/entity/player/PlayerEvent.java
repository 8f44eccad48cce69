// Stand-in for Forge 47's net.minecraftforge.event.entity.player.PlayerEvent: only what NoMoreBook and the host use (see README, stubs/).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    /**
     * Fired on respawn with the new player as the entity. The host invalidates the original's
     * capabilities before posting it, as Forge does.
     */
    public static class Clone extends PlayerEvent {
        private final Player original;

        /** {@code wasDeath} is accepted for the host's call shape; the mod does not read it. */
        public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
            super(newPlayer);
            this.original = oldPlayer;
        }

        public Player getOriginal() {
            return original;
        }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    /** Fired after Clone, once the respawned player is in the world. */
    public static class PlayerRespawnEvent extends PlayerEvent {
        public PlayerRespawnEvent(Player player, boolean endConquered) {
            super(player);
        }
    }
}
