/*
 * Exercises /ledger rollback: a preview from the filters, confirm, ticks that apply the work,
 * status, cancel and undo. Each test scripts actions under a named player, rolls them back and
 * checks blocks and container slots on the level.
 */
package ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import ledger.core.LedgerManager;
import ledger.core.LogEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;

import org.junit.jupiter.api.Test;

class RollbackTest extends ServerTest {

    /**
     * Renders slot contents of the container at x,64,0 as "empty" or "Nx Name" so several slots
     * can be compared in one string.
     */
    private String slot(int x, int slot) {
        var stack = ((Container) level.getBlockEntity(new BlockPos(x, 64, 0))).m_8020_(slot);
        return stack.isEmpty() ? "empty" : stack.getCount() + "x " + stack.getHoverName().getString();
    }

    /**
     * Bob's break logs the diamonds as REMOVED and then the break, so the preview counts 2
     * actions: 1 block, 1 item. After rollback the chest returns facing east with its diamonds;
     * undo removes it again.
     */
    @Test
    void aBrokenChestComesBackWithItsStateAndContentsAndUndoBreaksItAgain() {
        run("place 0 64 0 minecraft:chest[facing=east]", "open 0 64 0", "put 0 minecraft:diamond 5", "close",
                "player Bob", "break 0 64 0", "player " + name);
        String preview = run("/ledger rollback Bob from 1h");
        assertTrue(preview.contains("Scope: Bob | from 1h to now") && preview.contains("Actions: 2 (1 blocks, 1 items)"), preview);
        assertTrue(run("/ledger rollback confirm").contains("Rollback started! Processing 2 actions"));
        assertTrue(run("tick").contains("Rollback complete! Reverted 2 actions"));
        assertEquals("Block{minecraft:chest}[facing=east,type=single,waterlogged=false]", level.getBlockState(new BlockPos(0, 64, 0)).toString());
        assertEquals("5x Diamond", slot(0, 0));
        assertTrue(run("/ledger rollback undo", "tick").contains("Undo complete!"));
        assertTrue(level.getBlockState(new BlockPos(0, 64, 0)).isAir());
    }

    /**
     * Bob logs 3 actions: the stone place, taking 5 diamonds and putting 2 sticks. Rollback clears
     * the stone, returns the diamonds and takes the sticks; undo reverses all three.
     */
    @Test
    void placedBlocksBecomeAirAddedItemsGoAndRemovedItemsReturnUntilUndone() {
        run("place 0 64 0 minecraft:chest", "open 0 64 0", "put 0 minecraft:diamond 5", "close",
                "player Bob", "place 3 64 0 minecraft:stone", "open 0 64 0", "take 0 5", "put 1 minecraft:stick 2", "close", "player " + name);
        run("/ledger rollback Bob from 1h", "/ledger rollback confirm", "tick");
        assertTrue(level.getBlockState(new BlockPos(3, 64, 0)).isAir());
        assertEquals("5x Diamond empty", slot(0, 0) + " " + slot(0, 1));
        assertTrue(run("/ledger rollback undo", "tick").contains("Undo complete! Restored 3 actions"));
        assertEquals("Block{minecraft:stone}", level.getBlockState(new BlockPos(3, 64, 0)).toString());
        assertEquals("empty 2x Stick", slot(0, 0) + " " + slot(0, 1));
    }

    /**
     * All three block actions at 7,64,7 fall within the range ending today. Rollback ends at air,
     * the state before the first place, and undo brings back dirt, the latest state.
     */
    @Test
    void aRollbackToTodayTakesTodaysActionsAndUndoLeavesASpotTouchedTwiceAsItWas() {
        run("place 7 64 7 minecraft:stone", "player Bob", "break 7 64 7", "player " + name, "place 7 64 7 minecraft:dirt");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String preview = run("/ledger rollback from 1d to " + today);
        assertTrue(preview.contains("Actions: 3 (3 blocks, 0 items)"), preview);
        run("/ledger rollback confirm", "tick");
        assertTrue(level.getBlockState(new BlockPos(7, 64, 7)).isAir());
        run("/ledger rollback undo", "tick");
        assertEquals("Block{minecraft:dirt}", level.getBlockState(new BlockPos(7, 64, 7)).toString());
    }

    /**
     * The broken block's id names no block. Radius 3 keeps it and the stone at 2,64,0 but not the
     * one at 9,64,0, giving 2 actions; at 1 per tick the first tick does one, the second finishes
     * with the unknown block counted as failed.
     */
    @Test
    void rollbackRunsAtTheConfiguredPaceWithinItsRadiusAndCountsUnknownBlocksAsFailed() {
        LedgerManager.getInstance().log(new LogEntry(LogEntry.ActionType.BLOCK_BREAK, player.getUUID().toString(), name,
                "minecraft:overworld", new BlockPos(1, 64, 0), "minecraft:no_such_block", null));
        run("place 2 64 0 minecraft:stone", "place 9 64 0 minecraft:stone", "config blocksPerTick 1");
        run("/ledger rollback from 1h radius 3", "/ledger rollback confirm", "tick");
        assertTrue(run("/ledger rollback status").contains("(1/2 actions)  [1 remaining]"));
        assertTrue(run("tick").contains("Rollback complete! Reverted 1 actions (1 failed)"));
        assertTrue(level.getBlockState(new BlockPos(2, 64, 0)).isAir());
        assertEquals("Block{minecraft:stone}", level.getBlockState(new BlockPos(9, 64, 0)).toString());
    }

    /**
     * The preview after placing stone is pending; cancelling it discards it, so confirm finds
     * nothing.
     */
    @Test
    void confirmCancelUndoAndStatusWithNothingPending() {
        Map<String, String> replies = Map.of(
                "/ledger rollback confirm", "No pending rollback.",
                "/ledger rollback cancel", "No pending rollback to cancel",
                "/ledger rollback undo", "No completed rollback to undo.",
                "/ledger rollback status", "No rollback currently running",
                "/ledger rollback from 1h", "No rollback-able logs found in that time range");
        replies.forEach((command, reply) -> assertTrue(run(command).contains(reply), command));
        run("place 0 64 0 minecraft:stone", "/ledger rollback from 1h");
        assertTrue(run("/ledger rollback cancel").contains("Rollback cancelled"));
        assertTrue(run("/ledger rollback confirm").contains("No pending rollback."));
    }
}
