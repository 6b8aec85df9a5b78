// Plain stand-in for the mod loader: finds the mods' mixin configs, starts Mixin and starts the game through its class loader.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.service.MixinService;

public final class Launch {
    private static final String MAIN = "net.minecraft.client.main.Main";

    private Launch() {
    }

    public static void main(String[] args) {
        try {
            Class<?> main = start();
            main.getMethod("main", String[].class).invoke(null, (Object) args);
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

    /** Starts Mixin with every mod's configs and loads the game's main class with all mixins applied. */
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
        Class<?> main = Class.forName(MAIN, false, game);
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) {
                Class.forName(target.replace('/', '.'), false, game);
            }
        }
        return main;
    }

    /** The mixin config names that every fabric.mod.json on the class path lists. */
    static Set<String> mixinConfigs(ClassLoader loader) throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        Enumeration<URL> mods = loader.getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (InputStream in = mods.nextElement().openStream()) {
                configs.addAll(stringArray(new String(in.readAllBytes(), StandardCharsets.UTF_8), "mixins"));
            }
        }
        return configs;
    }

    /** The strings of the array under a top-level key of a JSON object; empty when the key is absent. */
    static List<String> stringArray(String json, String key) {
        List<String> values = new ArrayList<>();
        int depth = 0;
        int[] at = {0};
        while (at[0] < json.length()) {
            char c = json.charAt(at[0]);
            if (c == '"') {
                String text = string(json, at);
                if (depth == 1 && text.equals(key) && next(json, at) == ':') {
                    at[0]++;
                    if (next(json, at) != '[') {
                        throw new IllegalArgumentException("\"" + key + "\" is not an array");
                    }
                    at[0]++;
                    while (next(json, at) != ']') {
                        if (json.charAt(at[0]) == ',') {
                            at[0]++;
                        } else if (json.charAt(at[0]) == '"') {
                            values.add(string(json, at));
                        } else {
                            throw new IllegalArgumentException("\"" + key + "\" holds something other than strings");
                        }
                    }
                    return values;
                }
                continue;
            }
            if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                depth--;
            }
            at[0]++;
        }
        return values;
    }

    /** Reads the string literal starting at at[0] and moves past it. */
    private static String string(String json, int[] at) {
        StringBuilder text = new StringBuilder();
        int i = at[0] + 1;
        while (json.charAt(i) != '"') {
            char c = json.charAt(i++);
            if (c == '\\') {
                char e = json.charAt(i++);
                switch (e) {
                    case 'n' -> text.append('\n');
                    case 't' -> text.append('\t');
                    case 'r' -> text.append('\r');
                    case 'b' -> text.append('\b');
                    case 'f' -> text.append('\f');
                    case 'u' -> {
                        text.append((char) Integer.parseInt(json.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> text.append(e);
                }
            } else {
                text.append(c);
            }
        }
        at[0] = i + 1;
        return text.toString();
    }

    /** Skips white space and returns the character now at at[0]. */
    private static char next(String json, int[] at) {
        while (Character.isWhitespace(json.charAt(at[0]))) {
            at[0]++;
        }
        return json.charAt(at[0]);
    }
}
