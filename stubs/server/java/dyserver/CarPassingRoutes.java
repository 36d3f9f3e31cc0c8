package dyserver;

/** The CarPassing routes of the replacement server. */
public final class CarPassingRoutes {

    private final DyServer server;

    CarPassingRoutes(DyServer server) {
        this.server = server;
    }
}
