// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Host side: the last message shown. */
    public Component lastMessage;
    /** Host side: whether it went to the action bar. */
    public boolean lastMessageOnActionBar;

    /** Host side. */
    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /** displayClientMessage: records the message. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        this.lastMessage = message;
        this.lastMessageOnActionBar = actionBar;
    }
}
