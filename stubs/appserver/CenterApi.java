package appserver;

/**
 * Part of the app-server stand-in: the endpoints of one area.
 */
class CenterApi {

    static void register(AppServer s) {
    }
}
