// Stand-in for FML's mod loading, on the client (single player runs client and server in one JVM): finds the mod
// of META-INF/neoforge.mods.toml, reads its English lines, constructs its @Mod class with a mod bus, registers its
// client @EventBusSubscriber classes on the game bus and posts RegisterPayloadHandlersEvent on the mod bus.
// Classes are picked by their annotations read with ASM, so none is loaded that shouldn't be (mixins).
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static boolean loaded;

    private ModLoader() {
    }

    public static synchronized void loadMods() throws Exception {
        if (loaded) return;
        loaded = true;
        Path root = Path.of(ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI())
                .getParent().getParent();
        IEventBus modBus = BusBuilder.builder().build();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(f -> f.toString().endsWith(".class")).toList();
        }
        for (Path file : classFiles) {
            Set<String> annotations = annotationsOf(file);
            String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.').replaceAll("\\.class$", "");
            if (annotations.contains("Lnet/neoforged/fml/common/Mod;")) {
                Class<?> modClass = Class.forName(name);
                Language.loadNamespace(modClass.getAnnotation(Mod.class).value());
                modClass.getConstructor(IEventBus.class).newInstance(modBus);
            }
            if (annotations.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                Class<?> subscriber = Class.forName(name);
                if (Arrays.asList(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.CLIENT)) {
                    NeoForge.EVENT_BUS.register(subscriber);
                }
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    private static Set<String> annotationsOf(Path classFile) throws IOException {
        Set<String> found = new HashSet<>();
        try (InputStream in = Files.newInputStream(classFile)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    found.add(descriptor);
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        return found;
    }
}
