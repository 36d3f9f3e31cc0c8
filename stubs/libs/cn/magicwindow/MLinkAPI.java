/*
 * Stand-in for the MagicWindow link API (a deep-link service that can't be had here). No link ever
 * waits for this install, so there is nothing to route.
 */
package cn.magicwindow;

public class MLinkAPI {

    /** Would open the screen of a link clicked before the install; there is none here. */
    public void deferredRouter() {
    }
}
