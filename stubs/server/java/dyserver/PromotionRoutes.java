package dyserver;

/** The Promotion routes of the replacement server. */
public final class PromotionRoutes {

    private final DyServer server;

    PromotionRoutes(DyServer server) {
        this.server = server;
    }
}
