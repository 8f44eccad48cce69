/*
 * Mod entry point. The constructor wires load-time registration onto the mod event bus: the
 * capability, the common config spec, and client listeners, which are added only on the client
 * distribution. Network channel registration waits until common setup.
 */
package com.renrevik.nomorebook;

import com.mojang.logging.LogUtils;
import com.renrevik.nomorebook.book.attachment.BookLibraryAttachmentTypes;
import com.renrevik.nomorebook.book.sync.NoMoreBookNetwork;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(NoMoreBook.MODID)
public class NoMoreBook {
    public static final String MODID = "nomorebook";

    public static final Logger LOGGER = LogUtils.getLogger();

    public NoMoreBook() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The common setup listener is added first. Only the network registration depends on it.
        modEventBus.addListener(this::commonSetup);
        BookLibraryAttachmentTypes.register(modEventBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // The distribution check keeps the client-only wiring from being touched on a dedicated
        // server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            NoMoreBookClient.register(modEventBus);
        }
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork holds the registration until the parallel setup phase ends, then runs it on
        // the main thread.
        event.enqueueWork(NoMoreBookNetwork::register);
    }
}
