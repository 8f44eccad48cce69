// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.InventoryScreen: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    /** Host side: one call of renderEntityInInventoryFollowsAngle. */
    public record EntityRender(GuiGraphics guiGraphics, int x, int y, int scale, float angleX, float angleY,
                               LivingEntity entity) {
    }

    /** Host side: every entity drawn, in call order. */
    public static final List<EntityRender> ENTITY_RENDERS = new ArrayList<>();

    public InventoryScreen(Player player) {
        super(player.f_36095_, player.m_150109_(), Component.m_237115_("container.crafting"));
    }

    /** Forge 47 addition: draws the entity with the given rotation angles (recorded here). */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics guiGraphics, int x, int y, int scale,
                                                          float angleX, float angleY, LivingEntity entity) {
        ENTITY_RENDERS.add(new EntityRender(guiGraphics, x, y, scale, angleX, angleY, entity));
    }
}
