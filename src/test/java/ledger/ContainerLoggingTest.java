/*
 * Checks that opening and closing a container logs one CONTAINER_TRANSACTION per slot that changed
 * in between, where a double chest's entries are placed, and that the container blacklist matches
 * in several forms.
 */
package ledger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ContainerLoggingTest extends ServerTest {

    /**
     * Keeps only the text after the first '| ', that is the slot label and the change.
     */
    private List<String> transactions() throws Exception {
        return rows().stream().filter(r -> r.startsWith("CONTAINER_TRANSACTION")).map(r -> r.substring(r.indexOf("| ") + 2)).toList();
    }

    /**
     * The second session sets slot 0 from 10 to 64 diamonds (ADDED 54), takes 54 from slot 1
     * (REMOVED 54) and replaces slot 2's diamond with a stick, giving a REMOVED then an ADDED. The
     * third session changes nothing and logs nothing.
     */
    @Test
    void closingLogsTheDifferenceSinceOpening() throws Exception {
        run("place 0 64 0 minecraft:barrel", "open 0 64 0", "put 0 minecraft:diamond 10", "put 1 minecraft:diamond 64",
                "put 2 minecraft:diamond 1", "close");
        run("open 0 64 0", "put 0 minecraft:diamond 64", "take 1 54", "put 2 minecraft:stick 1", "close", "open 0 64 0", "close");
        assertEquals(List.of(
                "Slot 0 | ADDED|{id:\"minecraft:diamond\",Count:10b}",
                "Slot 1 | ADDED|{id:\"minecraft:diamond\",Count:64b}",
                "Slot 2 | ADDED|{id:\"minecraft:diamond\",Count:1b}",
                "Slot 0 | ADDED|{id:\"minecraft:diamond\",Count:54b}",
                "Slot 1 | REMOVED|{id:\"minecraft:diamond\",Count:54b}",
                "Slot 2 | REMOVED|{id:\"minecraft:diamond\",Count:1b}",
                "Slot 2 | ADDED|{id:\"minecraft:stick\",Count:1b}"),
                transactions());
    }

    /**
     * Opened at 0,64,0, both halves' slots, including slot 27, are logged at 1,64,0.
     */
    @Test
    void aDoubleChestIsLoggedAtItsFirstHalf() throws Exception {
        run("place 0 64 0 minecraft:chest[type=left]", "place 1 64 0 minecraft:chest[type=right]",
                "open 0 64 0", "put 0 minecraft:diamond 1", "put 27 minecraft:stick 1", "close");
        List<String> rows = rows().stream().filter(r -> r.startsWith("CONTAINER_TRANSACTION")).toList();
        assertEquals(List.of(
                "CONTAINER_TRANSACTION 1,64,0 " + name + " | Slot 0 | ADDED|{id:\"minecraft:diamond\",Count:1b}",
                "CONTAINER_TRANSACTION 1,64,0 " + name + " | Slot 27 | ADDED|{id:\"minecraft:stick\",Count:1b}"), rows);
    }

    /**
     * A registry id, a namespace in any case, a class simple name and a lowercased full class name
     * each blacklist the chest, so none of the four rounds logs. With only the chest listed, the
     * barrel still logs its stick.
     */
    @Test
    void blacklistedContainersAreNotTracked() throws Exception {
        run("place 0 64 0 minecraft:chest", "place 2 64 0 minecraft:barrel");
        for (String entry : List.of("minecraft:chest", "MINECRAFT", "BaseContainerBlockEntity",
                "net.minecraft.world.level.block.entity.basecontainerblockentity")) {
            run("config containerBlacklist [\"" + entry + "\"]", "open 0 64 0", "put 0 minecraft:diamond 1", "close");
        }
        run("config containerBlacklist [\"minecraft:chest\"]", "open 2 64 0", "put 0 minecraft:stick 1", "close");
        assertEquals(List.of("Slot 0 | ADDED|{id:\"minecraft:stick\",Count:1b}"), transactions());
    }
}
