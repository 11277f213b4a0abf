// Mixin host: a Java agent that does what NeoForge does for a mod's mixins. It reads the mixin config named in
// META-INF/neoforge.mods.toml, boots Mixin (client side: one JVM runs client and integrated server) and weaves
// every stand-in game class as it loads. All targets are loaded at start, so a mixin that can't apply stops the
// JVM there.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Packages of the stand-in game and mods, the only classes mixins may target. */
    private static final String[] TARGET_PACKAGES = {"net/minecraft/", "com/wintercogs/", "dev/compixel/"};

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs()) Mixins.addConfiguration(config);
        // Without this step Mixin selects no config and weaves nothing, silently.
        StandInMixinService.phaseSetter.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || !isTarget(className)) return null;
                try {
                    String name = className.replace('/', '.');
                    return transformer.transformClassBytes(name, name, bytes);
                } catch (Throwable t) {
                    // The JVM ignores a transformer's exception and loads the class unwoven; stop instead.
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
        MixinEnvironment.getCurrentEnvironment().audit();
    }

    private static boolean isTarget(String className) {
        for (String prefix : TARGET_PACKAGES) {
            if (className.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The config values of the [[mixins]] entries of the mods' toml. */
    private static Iterable<String> mixinConfigs() throws IOException {
        java.util.List<String> configs = new java.util.ArrayList<>();
        try (InputStream in = ClassLoader.getSystemResourceAsStream("META-INF/neoforge.mods.toml")) {
            if (in == null) return configs;
            String toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            while (m.find()) configs.add(m.group(1));
        }
        return configs;
    }
}
