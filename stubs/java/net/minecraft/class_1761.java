// Stand-in for Minecraft's ItemGroup (net.minecraft.class_1761), the creative tab; written for this
// project, not Minecraft code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final EntryCollector entries;

    private class_1761(class_2561 displayName, Supplier<class_1799> icon, EntryCollector entries) {
        this.displayName = displayName;
        this.icon = icon;
        this.entries = entries;
    }

    public class_2561 getDisplayName() { return displayName; }
    /**
     * The supplier runs on every call, while Minecraft's tab caches the icon it first builds.
     */
    public class_1799 getIcon() { return icon.get(); }

    /** The stacks the tab shows, in the order its collector adds them. */
    public List<class_1799> getDisplayStacks() {
        List<class_1799> stacks = new ArrayList<>();
        // Stacks are collected afresh on each call and duplicates are kept, while Minecraft caches
        // entries from an update call and throws on duplicates.
        entries.accept(new DisplayContext(false), item -> stacks.add(new class_1799(item)));
        return stacks;
    }

    public record DisplayContext(boolean operatorEnabled) {}

    @FunctionalInterface
    public interface Entries {
        void method_45421(class_1935 item);
    }

    @FunctionalInterface
    public interface EntryCollector {
        void accept(DisplayContext context, Entries entries);
    }

    public static class Builder {
        private class_2561 displayName = class_2561.method_43473();
        private Supplier<class_1799> icon = () -> class_1799.EMPTY;
        private EntryCollector entries = (context, out) -> {};

        public Builder method_47321(class_2561 displayName) { this.displayName = displayName; return this; }
        public Builder method_47320(Supplier<class_1799> icon) { this.icon = icon; return this; }
        public Builder method_47317(EntryCollector entries) { this.entries = entries; return this; }
        public class_1761 method_47324() { return new class_1761(displayName, icon, entries); }
    }
}
