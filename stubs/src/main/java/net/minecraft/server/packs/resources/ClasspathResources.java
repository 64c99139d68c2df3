/* Stand-in for the game's resource manager: finds resource files under a folder on every classpath root. */
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class ClasspathResources {
    private ClasspathResources() {}

    private static ClassLoader loader() {
        return ClasspathResources.class.getClassLoader();
    }

    /** Paths, relative to the classpath root, of every file below the folder {@code top}. */
    public static List<String> list(String top) {
        List<String> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader().getResources(top))) {
                if (url.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    jar.stream().filter(e -> !e.isDirectory() && e.getName().startsWith(top + "/"))
                            .forEach(e -> found.add(e.getName()));
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(Files::isRegularFile)
                                .forEach(p -> found.add(top + "/" + root.relativize(p).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + top, e);
        }
        return found;
    }

    public static JsonObject json(String path) {
        try (InputStream in = loader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing resource " + path);
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
