// Stand-in for Minecraft's DataWriter (net.minecraft.class_7403): writes the JSON files of a data
// generation run; written for this project, not Minecraft code.
package net.minecraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class class_7403 {
    /** One file of the run; {@code changed} is false when the file already held these bytes. */
    public record WrittenFile(Path path, boolean changed) {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final List<WrittenFile> written = new ArrayList<>();
    private final Set<Path> paths = new HashSet<>();

    /**
     * Writes the JSON pretty-printed (2-space indent, keys in the order they were added, trailing
     * newline, UTF-8). A file that already holds exactly these bytes is left untouched. Writing the
     * same path twice in one run is an error.
     */
    public void writeJson(Path path, JsonElement json) throws IOException {
        Path target = path.toAbsolutePath().normalize();
        if (!paths.add(target)) throw new IllegalStateException("Duplicate data file " + target);
        byte[] bytes = (GSON.toJson(json) + "\n").getBytes(StandardCharsets.UTF_8);
        boolean changed = !Files.isRegularFile(target) || !Arrays.equals(Files.readAllBytes(target), bytes);
        if (changed) {
            Files.createDirectories(target.getParent());
            Files.write(target, bytes);
        }
        written.add(new WrittenFile(target, changed));
    }

    public List<WrittenFile> writtenFiles() { return Collections.unmodifiableList(written); }
}
