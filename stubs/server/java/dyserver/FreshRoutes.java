package dyserver;

/** The Fresh routes of the replacement server. */
public final class FreshRoutes {

    private final DyServer server;

    FreshRoutes(DyServer server) {
        this.server = server;
    }
}
