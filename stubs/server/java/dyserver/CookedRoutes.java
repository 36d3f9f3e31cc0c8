package dyserver;

/** The Cooked routes of the replacement server. */
public final class CookedRoutes {

    private final DyServer server;

    CookedRoutes(DyServer server) {
        this.server = server;
    }
}
