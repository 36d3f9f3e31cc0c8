package dyserver;

/** The Home routes of the replacement server. */
public final class HomeRoutes {

    private final DyServer server;

    HomeRoutes(DyServer server) {
        this.server = server;
    }
}
