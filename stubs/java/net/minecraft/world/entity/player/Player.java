// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Player: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Host side: inventoryMenu. */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu, the inventory menu while nothing else is open. */
    public AbstractContainerMenu f_36096_;

    private final Inventory inventory;

    protected Player(Level level, String name) {
        this.inventory = new Inventory(this);
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
    }

    /** getInventory. */
    public Inventory m_150109_() {
        return inventory;
    }

    /** displayClientMessage: nothing on the server side. */
    public void m_5661_(Component message, boolean actionBar) {
    }
}
