// Stand-in for NeoForge's ModConfigSpec (no loader here): typed config values with defaults, kept in a TOML file (night-config).
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /**
     * For ModContainer.registerConfig: reads the values from the file, a missing, wrongly typed or
     * out-of-range value taking its default; writes the file back when it was missing or corrected.
     * save() writes to this file from now on.
     */
    public synchronized void load(Path file) {
        this.file = file;
        boolean rewrite = true;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                CommentedConfig config = new TomlParser().parse(reader);
                rewrite = false;
                for (ConfigValue<?> value : values) {
                    Object raw = config.get(value.path);
                    if (!value.load(raw)) {
                        if (raw != null) {
                            LOGGER.warn("Config {}: invalid value {} for {}, using the default {}", file, raw,
                                    String.join(".", value.path), value.defaultValue);
                        }
                        rewrite = true;
                    }
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Config {} could not be read, using the defaults", file, e);
                values.forEach(ConfigValue::reset);
            }
        } else {
            values.forEach(ConfigValue::reset);
        }
        if (rewrite) {
            save();
        }
    }

    /** Writes the current values to the registered file. */
    public synchronized void save() {
        if (file == null) {
            throw new IllegalStateException("Config is not registered, so it has no file to save to");
        }
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.toFile());
        }
        for (ConfigValue<?> value : values) {
            String comment = value.fullComment();
            if (comment != null) config.setComment(value.path, comment);
        }
        sectionComments.forEach((path, comment) -> config.setComment(path, commentLines(comment)));
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new TomlWriter().write(config, writer);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not write config " + file, e);
        }
    }

    /** Each line starts with a space, so the file shows "# text". */
    private static String commentLines(String comment) {
        return Arrays.stream(comment.split("\n")).map(line -> " " + line).collect(Collectors.joining("\n"));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        /** The comment of the next value or section. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                // This stub throws IllegalStateException here, while NeoForge's pop throws
                // IllegalArgumentException when there is nothing to pop.
                throw new IllegalStateException("pop() without push()");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, takeComment()));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment()));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(path(name), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, min, max, takeComment()));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("push() without pop(): " + currentPath);
            }
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        private final String comment;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        /**
         * Before any load this gives the default, where NeoForge throws IllegalStateException
         * because the config is not loaded yet.
         */
        public T get() {
            return value;
        }

        /** Changes the value in memory; the spec's save() writes it to the file. */
        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The value as read from a file, or null when it is of the wrong type or out of range. */
        @SuppressWarnings("unchecked")
        T fromFile(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        Object toFile() {
            return value;
        }

        /** Extra comment line with the allowed values, or null. */
        String allowed() {
            return null;
        }

        final boolean load(Object raw) {
            T read = raw == null ? null : fromFile(raw);
            value = read != null ? read : defaultValue;
            return read != null;
        }

        final void reset() {
            value = defaultValue;
        }

        final String fullComment() {
            String allowed = allowed();
            if (comment == null && allowed == null) return null;
            return commentLines(comment == null ? allowed : allowed == null ? comment : comment + "\n" + allowed);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer fromFile(Object raw) {
            if (raw instanceof Integer || raw instanceof Long) {
                long v = ((Number) raw).longValue();
                // An out-of-range number falls back to the default here, so 150 for a range of 0 ~
                // 100 gives the default, while NeoForge clamps it to the nearer bound, 100.
                return v >= min && v <= max ? (int) v : null;
            }
            return null;
        }

        @Override
        String allowed() {
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue, String comment) {
            super(path, defaultValue, comment);
        }

        @Override
        E fromFile(Object raw) {
            if (raw instanceof String name) {
                for (E constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(name)) return constant;
                }
            }
            return null;
        }

        @Override
        Object toFile() {
            return get().name();
        }

        @Override
        String allowed() {
            return "Allowed Values: " + Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .map(Enum::name).collect(Collectors.joining(", "));
        }
    }
}
