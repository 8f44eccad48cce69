// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.LivingEntity: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
    protected LivingEntity() {
    }
}
