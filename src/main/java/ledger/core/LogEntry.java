/*
 * Immutable value for one logged action: the time, which ActionType it is, the acting player's
 * UUID and name, the world id, the block position, and two free text fields whose meaning depends
 * on the action. The seven-argument constructor stamps the entry with the current wall-clock
 * milliseconds. The full constructor takes the time from the caller, which the storage tests use
 * to control ordering and cutoffs.
 */
package ledger.core;

import net.minecraft.core.BlockPos;

/**
 * One logged action: who did what, where and when.
 */
public class LogEntry {

    public enum ActionType {
        BLOCK_BREAK, BLOCK_PLACE, ENTITY_KILL, ENTITY_DEATH, CONTAINER_TRANSACTION, EXPLOSION,
        ITEM_DROP, ITEM_PICKUP, SIGN_EDIT, BOOK_EDIT, ENTITY_SPAWN, ENTITY_TAME, CONTAINER_OPEN
    }

    private final long timestamp;
    private final ActionType actionType;
    private final String playerUuid;
    private final String playerName;
    private final String world;
    private final BlockPos pos;
    /**
     * Despite the name, the tests show this field also holds text such as a slot label for
     * container transactions, an item count for drops or the victim for kills.
     */
    private final String blockState;
    private final String extraData;

    public LogEntry(long timestamp, ActionType actionType, String playerUuid, String playerName,
                    String world, BlockPos pos, String blockState, String extraData) {
        this.timestamp = timestamp;
        this.actionType = actionType;
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.world = world;
        this.pos = pos;
        this.blockState = blockState;
        this.extraData = extraData;
    }

    public LogEntry(ActionType actionType, String playerUuid, String playerName,
                    String world, BlockPos pos, String blockState, String extraData) {
        this(System.currentTimeMillis(), actionType, playerUuid, playerName, world, pos, blockState, extraData);
    }

    public long getTimestamp()        { return timestamp; }
    public ActionType getActionType() { return actionType; }
    public String getPlayerUuid()     { return playerUuid; }
    public String getPlayerName()     { return playerName; }
    public String getWorld()          { return world; }
    public BlockPos getPos()          { return pos; }
    public String getBlockState()     { return blockState; }
    public String getExtraData()      { return extraData; }
}
