// Stand-in game: not Minecraft. A single-player host in one process (integrated server and client
// side by side) that loads NoMoreBook as Forge and Patchouli would and drives it with typed commands.
// It has no world and no renderer; see README, "Stand-ins".
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import com.renrevik.nomorebook.book.attachment.BookLibraryPlayerAttachment;
import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import vazkii.patchouli.common.book.BookRegistry;
import vazkii.patchouli.common.item.ItemModBook;
import vazkii.patchouli.common.multiblock.AbstractMultiblock;
import vazkii.patchouli.common.multiblock.MultiblockRegistry;

public final class Game {
    public static final Path DEFAULT_BOOKS = Path.of("stubs", "books");
    static final String USAGE = "commands: give <item> [count] | givebook <bookId> | chest | close | put <slot> <item or book>"
            + " | key <code> | type <text> | inventory | click <x> <y> | drag <x1> <y1> <x2> <y2>"
            + " | scroll <x> <y> <amount> | render | library | respawn | relog [item or book ...] | quit";

    private static List<KeyMapping> keyMappings;

    public final Minecraft minecraft;
    public final ClientLevel clientLevel;
    private final Level serverLevel;
    private final SimpleContainer chest = new SimpleContainer(27);
    public ServerPlayer player;
    public GuiGraphics lastFrame;
    private int mouseX;
    private int mouseY;

    private Game(Minecraft minecraft, ClientLevel clientLevel, Level serverLevel) {
        this.minecraft = minecraft;
        this.clientLevel = clientLevel;
        this.serverLevel = serverLevel;
    }

    public static void main(String[] args) throws IOException {
        Game game = start(args.length > 0 ? Path.of(args[0]) : DEFAULT_BOOKS);
        PrintStream out = System.out;
        out.println("NoMoreBook loaded; " + BookRegistry.INSTANCE.books.size() + " book(s): " + BookRegistry.INSTANCE.books.keySet());
        out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.isBlank()) {
                out.println(game.run(line));
            }
        }
    }

    /**
     * Loads the host and the mod once per process, then the books of the given folder, and logs in
     * a new player. A later call keeps the loaded mod and starts a new world and player.
     */
    public static synchronized Game start(Path booksFolder) {
        if (keyMappings == null) {
            keyMappings = loadMod();
        }
        BookRegistry.INSTANCE.loadBooks(booksFolder);
        RecipeManager recipes = new RecipeManager();
        addSampleRecipes(recipes);
        RegistryAccess registryAccess = new RegistryAccess() {
        };
        Level serverLevel = new Level(recipes, registryAccess) {
        };
        ClientLevel clientLevel = new ClientLevel(recipes, registryAccess);
        Minecraft minecraft = new Minecraft();
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = new LocalPlayer(clientLevel, "Player");
        Game game = new Game(minecraft, clientLevel, serverLevel);
        game.player = new ServerPlayer(serverLevel, "Player");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(game.player));
        game.tick();
        return game;
    }

    /**
     * Forge's part: the @Mod class is constructed on the client dist, its @EventBusSubscriber
     * classes go on the game bus, then the mod-bus lifecycle runs.
     */
    private static List<KeyMapping> loadMod() {
        FMLEnvironment.dist = Dist.CLIENT;
        registerWorldContents();
        Class<?> modClass = null;
        for (Class<?> type : modClasses()) {
            if (type.isAnnotationPresent(Mod.class)) {
                modClass = type;
            }
            if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
                MinecraftForge.EVENT_BUS.register(type);
            }
        }
        try {
            // Forge constructs the @Mod class whose value matches each mod id in mods.toml; here
            // the annotation's value is not read, the last @Mod class found in the scan is
            // constructed, and it must have a no-argument constructor.
            Constructor<?> constructor = Objects.requireNonNull(modClass, "no @Mod class").getDeclaredConstructor();
            constructor.newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("could not construct the mod", exception);
        }
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new RegisterCapabilitiesEvent());
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        modBus.post(keys);
        return keys.getMappings();
    }

    /**
     * Every class of the folder or jar that holds the mod's META-INF/mods.toml, as FML scans the
     * mod file.
     */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Game.class.getClassLoader();
        try {
            Path root = Path.of(Objects.requireNonNull(loader.getResource("META-INF/mods.toml"), "mods.toml").toURI())
                    .getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    try {
                        classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                    } catch (LinkageError | ClassNotFoundException ignored) {
                        // a class whose optional dependencies are absent cannot hold the mod's annotations
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("could not scan the mod's classes", exception);
        }
        return classes;
    }

    /**
     * The world's parts the sample book names: items, entity types and a multiblock.
     */
    private static void registerWorldContents() {
        MappedRegistry<Item> items = (MappedRegistry<Item>) BuiltInRegistries.f_257033_;
        for (String id : List.of("stick", "oak_planks", "crafting_table", "iron_ingot", "raw_iron", "diamond", "furnace")) {
            items.register(new ResourceLocation("minecraft", id), new Item());
        }
        items.register(new ResourceLocation("patchouli", "guide_book"), ItemModBook.INSTANCE);
        EntityType.register("minecraft:pig", level -> new LivingEntity() {
        });
        EntityType.register("minecraft:player", level -> null);
        MultiblockRegistry.MULTIBLOCKS.put(new ResourceLocation("sample", "tower"), new AbstractMultiblock() {
            @Override
            public Vec3i getSize() {
                return new Vec3i(3, 5, 3);
            }
        });
    }

    private static void addSampleRecipes(RecipeManager recipes) {
        Ingredient planks = Ingredient.m_43927_(stack("minecraft:oak_planks", 1));
        recipes.add(new ResourceLocation("minecraft", "crafting_table"), new ShapedRecipe(
                new ResourceLocation("minecraft", "crafting_table"), 2, 2,
                NonNullList.m_122783_(Ingredient.f_43901_, planks, planks, planks, planks),
                stack("minecraft:crafting_table", 1)));
        recipes.add(new ResourceLocation("sample", "planks_from_sticks"), new ShapelessRecipe(
                new ResourceLocation("sample", "planks_from_sticks"),
                NonNullList.m_122783_(Ingredient.f_43901_,
                        Ingredient.m_43927_(stack("minecraft:stick", 1)), Ingredient.m_43927_(stack("minecraft:stick", 1))),
                stack("minecraft:oak_planks", 1)));
        recipes.add(new ResourceLocation("minecraft", "iron_ingot_from_smelting_raw_iron"), new AbstractCookingRecipe(
                RecipeType.f_44108_, new ResourceLocation("minecraft", "iron_ingot_from_smelting_raw_iron"),
                Ingredient.m_43927_(stack("minecraft:raw_iron", 1)), stack("minecraft:iron_ingot", 1)));
    }

    /**
     * One typed command, then one server tick and one client tick; returns what it printed.
     */
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        Map<String, String> before = state();
        String printed;
        try {
            printed = command(words, line.trim());
        } catch (RuntimeException exception) {
            printed = "usage: " + USAGE + (exception.getMessage() == null ? "" : " (" + exception.getMessage() + ")");
        }
        tick();
        Map<String, String> after = state();
        StringBuilder changed = new StringBuilder();
        after.forEach((key, value) -> {
            if (!value.equals(before.get(key))) {
                changed.append(changed.length() == 0 ? "" : "; ").append(key).append(": ").append(value);
            }
        });
        String summary = changed.length() == 0 ? "nothing changed" : changed.toString();
        return printed.isEmpty() ? summary : printed + System.lineSeparator() + summary;
    }

    private String command(String[] words, String line) {
        switch (words[0]) {
            case "give" -> give(stack(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1));
            case "givebook" -> give(ItemModBook.forBook(bookId(words[1])));
            case "chest" -> {
                ChestMenu menu = new ChestMenu(player.m_150109_(), chest);
                player.f_36096_ = menu;
                MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, menu));
            }
            case "close" -> player.f_36096_ = player.f_36095_;
            case "put" -> player.f_36096_.m_38853_(Integer.parseInt(words[1])).m_5852_(stackOrBook(words[2]));
            case "key" -> key(Integer.parseInt(words[1]));
            case "type" -> {
                String text = line.substring(line.indexOf(' ') + 1);
                for (char character : text.toCharArray()) {
                    requireScreen().m_5534_(character, 0);
                }
            }
            case "inventory" -> minecraft.m_91152_(new InventoryScreen(minecraft.f_91074_));
            case "click" -> {
                move(words[1], words[2]);
                requireScreen().m_6375_(mouseX, mouseY, 0);
                requireScreen().m_6348_(mouseX, mouseY, 0);
            }
            case "drag" -> {
                move(words[1], words[2]);
                Screen screen = requireScreen();
                screen.m_6375_(mouseX, mouseY, 0);
                int fromX = mouseX;
                int fromY = mouseY;
                move(words[3], words[4]);
                // One mouseDragged call carries the whole move, so "drag 10 10 40 25" gives deltas
                // of 30 and 15 at once, while the game calls it on each cursor move in small steps
                // while the button is held.
                screen.m_7979_(mouseX, mouseY, 0, mouseX - fromX, mouseY - fromY);
                screen.m_6348_(mouseX, mouseY, 0);
            }
            case "scroll" -> {
                move(words[1], words[2]);
                requireScreen().m_6050_(mouseX, mouseY, Double.parseDouble(words[3]));
            }
            case "render" -> {
                return render();
            }
            case "library" -> {
                return "server: " + BookLibraryPlayerAttachment.get(player).toSyncSnapshot().toStableMap()
                        + System.lineSeparator() + "client: " + ClientBookLibraryCache.global().snapshot().toStableMap();
            }
            case "respawn" -> respawn();
            case "relog" -> relog(Arrays.stream(words, 1, words.length).map(Game::stackOrBook).toList());
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
        return "";
    }

    private void give(ItemStack stack) {
        // A stack that does not fit fails the command here, while the game's /give drops what does
        // not fit as an item in the world.
        if (!player.m_150109_().m_36054_(stack)) {
            throw new IllegalStateException("inventory full");
        }
    }

    /**
     * With a screen open the key goes to it; otherwise a key mapping bound to it gets a click.
     */
    private void key(int code) {
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_7933_(code, 0, 0);
            return;
        }
        keyMappings.stream().filter(mapping -> mapping.getKeyCode() == code).forEach(KeyMapping::click);
    }

    public String render() {
        frame(requireScreen());
        StringBuilder out = new StringBuilder();
        lastFrame.drawn().stream()
                .filter(drawn -> !drawn.kind().equals("fill") && !drawn.kind().equals("outline"))
                .forEach(drawn -> out.append(drawn).append(System.lineSeparator()));
        LocalPlayer local = minecraft.f_91074_;
        out.append("action bar: ").append(local.lastMessage == null ? "-" : local.lastMessage.getString());
        return out.toString();
    }

    private void respawn() {
        ServerPlayer original = player;
        original.invalidateCaps();
        player = new ServerPlayer(serverLevel, "Player");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, original, true));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /**
     * The player is saved, logs out, and a new player is loaded from the saved data and logs in,
     * carrying the given stacks too (as if they were put into the saved inventory meanwhile).
     */
    private void relog(List<ItemStack> carried) {
        ServerPlayer original = player;
        // Only the capability data goes through NBT, and the inventory is copied stack by stack
        // into the new player; the game instead saves the whole player to NBT and loads it back.
        CompoundTag saved = original.serializeCaps();
        player = new ServerPlayer(serverLevel, "Player");
        player.deserializeCaps(saved);
        for (int slot = 0; slot < original.m_150109_().m_6643_(); slot++) {
            player.m_150109_().m_6836_(slot, original.m_150109_().m_8020_(slot).m_41777_());
        }
        carried.forEach(this::give);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * A server tick broadcasts the open menu's changes; a client tick posts START, ticks the open
     * screen and posts END, and the open screen draws a frame, as the game does between inputs.
     */
    public void tick() {
        // Server and client ticks run back to back on one thread here, and the server side only
        // broadcasts the open menu; in the game the integrated server ticks the world and its
        // players on its own thread.
        player.f_36096_.m_38946_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The game draws frames on their own schedule, often several per tick and also with no
        // screen open; here one frame is drawn after each client tick, and only while a screen is
        // open.
        if (minecraft.f_91080_ != null) {
            frame(minecraft.f_91080_);
        }
    }

    private void frame(Screen screen) {
        lastFrame = new GuiGraphics();
        screen.m_88315_(lastFrame, mouseX, mouseY, 0f);
    }

    private Map<String, String> state() {
        Map<String, String> state = new LinkedHashMap<>();
        List<String> stacks = new ArrayList<>();
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_()) {
                stacks.add(slot + "=" + stack);
            }
        }
        state.put("inventory", stacks.toString());
        state.put("menu", player.f_36096_ == player.f_36095_ ? "inventory" : player.f_36096_.getClass().getSimpleName());
        state.put("library", BookLibraryPlayerAttachment.get(player).entries().stream()
                .map(entry -> entry.bookId()).toList().toString());
        state.put("client library", ClientBookLibraryCache.global().authorizedEntries().stream()
                .map(entry -> entry.bookId()).toList().toString());
        Screen screen = minecraft.f_91080_;
        state.put("screen", screen == null ? "none" : screen.getClass().getSimpleName());
        LocalPlayer local = minecraft.f_91074_;
        state.put("action bar", local.lastMessage == null ? "-" : local.lastMessage.getString());
        return state;
    }

    private Screen requireScreen() {
        return Objects.requireNonNull(minecraft.f_91080_, "no screen is open");
    }

    private void move(String x, String y) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
    }

    private static ItemStack stackOrBook(String id) {
        ResourceLocation location = bookId(id);
        return BookRegistry.INSTANCE.books.containsKey(location) ? ItemModBook.forBook(location) : stack(id, 1);
    }

    static ItemStack stack(String id, int count) {
        Item item = BuiltInRegistries.f_257033_.m_6612_(bookId(id))
                .orElseThrow(() -> new IllegalArgumentException("unknown item " + id));
        return new ItemStack(item, count);
    }

    private static ResourceLocation bookId(String id) {
        return Objects.requireNonNull(ResourceLocation.m_135820_(id), "invalid id " + id);
    }
}
