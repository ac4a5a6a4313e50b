// Stand-in of Forge for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStartingEvent extends Event {
}
