// Stand-in for Forge 47's net.minecraftforge.network.NetworkDirection: only what NoMoreBook uses (see README, stubs/).
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT
}
