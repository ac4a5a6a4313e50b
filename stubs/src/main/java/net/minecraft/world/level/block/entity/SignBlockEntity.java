// Stand-in of Minecraft for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** A sign's block entity: front_text and back_text, each {messages:[four JSON texts]}. */
public class SignBlockEntity extends BlockEntity {
    private CompoundTag frontText = emptySide();
    private CompoundTag backText = emptySide();

    public SignBlockEntity(BlockPos pos) {
        super("minecraft:sign", pos);
    }

    private static CompoundTag emptySide() {
        ListTag messages = new ListTag();
        for (int i = 0; i < 4; i++) messages.add(new StringTag("\"\""));
        CompoundTag side = new CompoundTag();
        side.put("messages", messages);
        return side;
    }

    /** getText(front) */
    public SignText m_277157_(boolean front) {
        return new SignText((front ? frontText : backText).m_128437_("messages", Tag.TAG_STRING));
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        tag.put("front_text", frontText.copy());
        tag.put("back_text", backText.copy());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128441_("front_text")) frontText = tag.m_128469_("front_text").copy();
        if (tag.m_128441_("back_text")) backText = tag.m_128469_("back_text").copy();
    }
}
