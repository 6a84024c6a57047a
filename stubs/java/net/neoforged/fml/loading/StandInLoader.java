// Stand-in for FML's mod loading: builds the mod bus, constructs the mods, registers their subscribers and fires the registration events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaClientRegistration;
import snownee.jade.impl.WailaCommonRegistration;

public final class StandInLoader {
    /** The mods the loader always has; ae2, computercraft, jade and trashslot are switched on by name. */
    public static final String[] BASE_MODS = {"minecraft", "neoforge", "smartstock"};

    private static StandInLoader loaded;

    private final IEventBus modBus;
    private final Set<String> mods;
    private final List<BuildCreativeModeTabContentsEvent> creativeTabs = new ArrayList<>();
    private final EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
    private final WailaCommonRegistration jadeCommon = new WailaCommonRegistration();
    private final WailaClientRegistration jadeClient = new WailaClientRegistration();

    private StandInLoader(Set<String> mods) {
        this.mods = mods;
        this.modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    }

    /**
     * Loads the mods once per process, as the game does; a second call with the same mods gives
     * the same loader.
     */
    public static synchronized StandInLoader load(String... optionalMods) {
        Set<String> mods = new LinkedHashSet<>(List.of(BASE_MODS));
        mods.addAll(List.of(optionalMods));
        if (loaded != null) {
            if (!loaded.mods.equals(mods)) {
                throw new IllegalStateException("Mods already loaded as " + loaded.mods + "; a process loads them once");
            }
            return loaded;
        }
        loaded = new StandInLoader(mods);
        loaded.run();
        return loaded;
    }

    /** The block-entity renderers the mods registered. */
    public EntityRenderersEvent.RegisterRenderers renderers() {
        return renderers;
    }

    /** What the mods' Jade plugins registered (nothing unless jade is loaded). */
    public WailaCommonRegistration jadeCommon() {
        return jadeCommon;
    }

    public WailaClientRegistration jadeClient() {
        return jadeClient;
    }

    /** The creative tabs as the mods filled them, one event per tab. */
    public List<BuildCreativeModeTabContentsEvent> creativeTabs() {
        return creativeTabs;
    }

    private void run() {
        ModList.set(mods);
        List<Class<?>> classes = scanModClasses();
        for (Class<?> type : classes) {
            // The loader always acts as the physical client: @Mod classes whose dist leaves out
            // CLIENT are skipped, and so are subscribers below, whereas FML chooses by the side
            // the game actually runs on.
            if (type.isAnnotationPresent(Mod.class) && !List.of(type.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT)) {
                continue;
            }
            if (type.isAnnotationPresent(Mod.class)) {
                construct(type, new Class<?>[] {IEventBus.class}, modBus);
            }
        }
        for (Class<?> type : classes) {
            if (type.isAnnotationPresent(EventBusSubscriber.class)
                    && List.of(type.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.CLIENT)) {
                subscribe(type);
            }
        }
        // NeoForge fires RegisterEvent once for every registry; here only these four are posted,
        // in this order, so a listener waiting for any other registry's key is never given it.
        postRegistry(Registries.BLOCK, BuiltInRegistries.BLOCK);
        postRegistry(Registries.ITEM, BuiltInRegistries.ITEM);
        postRegistry(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE);
        postRegistry(Registries.MENU, BuiltInRegistries.MENU);
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        // This provider is added before the mods see the event, so it is first in the chest type's
        // list and its non-null answer wins in BlockCapability.getCapability over any provider a
        // mod adds for chests.
        capabilities.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ChestBlockEntity.TYPE, (chest, side) -> chest.getItems());
        modBus.post(capabilities);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(renderers);
        for (ResourceKey<net.minecraft.world.item.CreativeModeTab> tab : CreativeModeTabs.ALL) {
            creativeTabs.add(modBus.post(new BuildCreativeModeTabContentsEvent(tab)));
        }
        if (mods.contains("jade")) {
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(WailaPlugin.class)) {
                    IWailaPlugin plugin = (IWailaPlugin) construct(type, new Class<?>[0]);
                    plugin.register(jadeCommon);
                    plugin.registerClient(jadeClient);
                }
            }
        }
    }

    private void postRegistry(ResourceKey<? extends Registry<?>> key, Registry<?> registry) {
        modBus.post(new RegisterEvent(key, registry));
    }

    /** Constructs the class with the given public constructor: a @Mod class with the mod bus, a plugin with none. */
    private Object construct(Class<?> type, Class<?>[] parameters, Object... arguments) {
        try {
            return type.getConstructor(parameters).newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + type.getName(), e);
        }
    }

    /**
     * Registers each static @SubscribeEvent method on the bus its event belongs to: mod-bus events
     * on the mod bus, the rest on the game bus.
     */
    @SuppressWarnings("unchecked")
    private void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Listener " + method + " failed", e);
                }
            };
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), (Class<Event>) eventType, listener);
        }
    }

    /** Finds the mod's classes on the class path, in name order, with the common @Mod class first. */
    private static List<Class<?>> scanModClasses() {
        try {
            Path root = Path.of(StandInLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI())
                    .getParent().getParent();
            Path modRoot = root.resolve("dev");
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(modRoot)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false,
                            StandInLoader.class.getClassLoader()));
                }
            }
            classes.sort(Comparator.comparing((Class<?> c) -> c.isAnnotationPresent(Mod.class)
                    && c.getAnnotation(Mod.class).dist().length == 1));
            return classes;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
    }
}
