// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Entity: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/** Answers capabilities from the providers that AttachCapabilitiesEvent collected when the entity was built. */
public abstract class Entity implements ICapabilityProvider {
    private final Map<ResourceLocation, ICapabilityProvider> capabilities;
    private boolean capsValid = true;

    protected Entity() {
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        this.capabilities = new LinkedHashMap<>(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (capsValid) {
            for (ICapabilityProvider provider : capabilities.values()) {
                LazyOptional<T> result = provider.getCapability(cap, side);
                if (result.isPresent()) {
                    return result;
                }
            }
        }
        return LazyOptional.empty();
    }

    /** Host side: while invalidated, getCapability is empty (as for a dead player's original). */
    public void invalidateCaps() {
        capsValid = false;
    }

    /** Undoes invalidateCaps; the mod calls it on the original player of PlayerEvent.Clone. */
    public void reviveCaps() {
        capsValid = true;
    }

    /** Host side: each serializable provider's data under its id. */
    @SuppressWarnings("unchecked")
    public CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        capabilities.forEach((id, provider) -> {
            if (provider instanceof INBTSerializable<?> serializable) {
                tag.m_128365_(id.toString(), ((INBTSerializable<Tag>) serializable).serializeNBT());
            }
        });
        return tag;
    }

    /** Host side: hands each serializable provider the data stored under its id. */
    @SuppressWarnings("unchecked")
    public void deserializeCaps(CompoundTag tag) {
        capabilities.forEach((id, provider) -> {
            Tag data = tag.m_128423_(id.toString());
            if (data != null && provider instanceof INBTSerializable<?> serializable) {
                ((INBTSerializable<Tag>) serializable).deserializeNBT(data);
            }
        });
    }
}
