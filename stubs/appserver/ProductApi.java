package appserver;

/**
 * Part of the app-server stand-in: the endpoints of one area.
 */
class ProductApi {

    static void register(AppServer s) {
    }
}
