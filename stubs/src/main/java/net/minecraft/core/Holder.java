// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** A registered value seen through its key. */
public record Holder(ResourceKey key) {
    public Optional<ResourceKey> unwrapKey() { return Optional.ofNullable(key); }
}
