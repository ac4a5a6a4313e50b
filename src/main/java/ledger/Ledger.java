package ledger;

import ledger.commands.InspectCommand;
import ledger.core.LedgerManager;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The mod: registers the config, opens the storage when the server starts, registers /ledger and
 * closes the storage when the server stops.
 */
@Mod("ledger")
public class Ledger {

    public Ledger() {
        LedgerConfig.register();
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LedgerManager.getInstance().open(FMLPaths.GAMEDIR.get().resolve("ledger"));
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        InspectCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        LedgerManager.getInstance().close();
    }
}
