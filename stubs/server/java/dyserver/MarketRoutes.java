package dyserver;

/** The Market routes of the replacement server. */
public final class MarketRoutes {

    private final DyServer server;

    MarketRoutes(DyServer server) {
        this.server = server;
    }
}
