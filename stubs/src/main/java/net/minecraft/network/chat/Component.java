// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.network.chat;

import java.util.List;

/** Chat text: its own text, its style and its siblings. */
public interface Component {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    String text();

    Style getStyle();

    List<Component> getSiblings();

    /** The text of this part and all its siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(text());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }
}
