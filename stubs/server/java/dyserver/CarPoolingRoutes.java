package dyserver;

/** The CarPooling routes of the replacement server. */
public final class CarPoolingRoutes {

    private final DyServer server;

    CarPoolingRoutes(DyServer server) {
        this.server = server;
    }
}
