// Stand-in for Forge 47's net.minecraftforge.fml.common.Mod: only what NoMoreBook uses (see README, stubs/).
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    /**
     * Marks a class whose public static {@code @SubscribeEvent} methods the host registers on
     * {@code MinecraftForge.EVENT_BUS}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        String modid() default "";
    }
}
