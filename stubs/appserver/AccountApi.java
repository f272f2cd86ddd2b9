package appserver;

/**
 * Part of the app-server stand-in: the endpoints of one area.
 */
class AccountApi {

    static void register(AppServer s) {
    }
}
