// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.network.chat;

public record Style(HoverEvent hoverEvent, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, null);

    /** withHoverEvent */
    public Style m_131144_(HoverEvent event) { return new Style(event, clickEvent); }

    /** withClickEvent */
    public Style m_131142_(ClickEvent event) { return new Style(hoverEvent, event); }
}
