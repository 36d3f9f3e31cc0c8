package dyserver;

/** The Residence routes of the replacement server. */
public final class ResidenceRoutes {

    private final DyServer server;

    ResidenceRoutes(DyServer server) {
        this.server = server;
    }
}
