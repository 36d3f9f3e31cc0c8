package dyserver;

/** The Service routes of the replacement server. */
public final class ServiceRoutes {

    private final DyServer server;

    ServiceRoutes(DyServer server) {
        this.server = server;
    }
}
