// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Values by id. A registry with a default id gives that value for an unknown id, as a defaulted
 * registry does.
 */
public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();
    private final ResourceLocation defaultId;

    public Registry(String defaultId) {
        this.defaultId = defaultId == null ? null : new ResourceLocation(defaultId);
    }

    public T register(String id, T value) {
        ResourceLocation key = new ResourceLocation(id);
        byId.put(key, value);
        byValue.put(value, key);
        return value;
    }

    public ResourceLocation getKey(T value) { return byValue.get(value); }

    /** keySet */
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }

    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public T getValue(ResourceLocation id) { return get(id); }
}
