// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;

/** One side of a sign: four messages, each a JSON text. */
public class SignText {
    private final ListTag messages;

    public SignText(ListTag messages) {
        this.messages = messages;
    }

    /** getMessage(line, filtered): the plain text of a JSON string or {"text":"..."} message. */
    public Component m_277138_(int line, boolean filtered) {
        String json = messages.m_128778_(line);
        return Component.m_237113_(json.replaceAll("^\\{\"text\":\"(.*)\"}$|^\"(.*)\"$", "$1$2"));
    }
}
