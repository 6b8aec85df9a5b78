// Plain stand-in for the mod loader: finds the mods' mixin configs, starts Mixin and starts the game through its class loader.
package host;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;

public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) {
        try {
            start().getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (Throwable e) {
            Throwable error = e instanceof InvocationTargetException ? e.getCause() : e;
            Throwable cause = error;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            error.printStackTrace();
            System.err.println("The game stopped: " + cause);
            System.exit(1);
        }
    }

    // Starts Mixin with every mod's configs and loads the game's main class with all mixins applied.
    static Class<?> start() throws Exception {
        ClassLoader app = Launch.class.getClassLoader();
        GameClassLoader game = new GameClassLoader(app);
        HostService.game = game;

        // A mixin whose target class is missing fails like any other (Mixin only warns by default).
        if (System.getProperty("mixin.debug.strict.targets") == null) {
            System.setProperty("mixin.debug.strict.targets", "true");
        }
        MixinBootstrap.init();
        ((HostService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs(app)) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // Mixin drops its pending configs once it has selected them, so keep them here.
        List<Config> configs = new ArrayList<>(Mixins.getConfigs());

        // Loading the first class prepares the configs; then every target is loaded (not initialised)
        // so that a mixin which fails to apply stops the start rather than a later frame.
        Class<?> main = Class.forName("net.minecraft.client.main.Main", false, game);
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) {
                Class.forName(target.replace('/', '.'), false, game);
            }
        }
        return main;
    }

    // The mixin config names that every fabric.mod.json on the class path lists.
    static Set<String> mixinConfigs(ClassLoader loader) throws Exception {
        Set<String> configs = new LinkedHashSet<>();
        for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader in = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                JsonArray mixins = new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("mixins");
                if (mixins == null) continue;
                for (JsonElement config : mixins) {
                    configs.add(config.getAsString());
                }
            }
        }
        return configs;
    }
}
