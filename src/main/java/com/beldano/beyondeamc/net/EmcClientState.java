package com.beldano.beyondeamc.net;

/**
 * Client-side EMC state for the currently open screen. Populated by network
 * payloads and read by the panel-drawing/click mixins.
 *
 * <p>Holds the <em>already-formatted</em> EMC string sent by the server.
 */
public final class EmcClientState {

    /** Active container ID the state belongs to; {@code -1} when nothing is open. */
    public static int containerId = -1;

    /** Whether this container is a tracked BD Net menu. */
    public static boolean tracked = false;

    /** Whether the container's network has a bound EMC link. */
    public static boolean linked = false;

    /**
     * Formatted EMC quantity string shown in the info panel.
     */
    public static String emcText = "";

    /**
     * Last-known EMC readout width hint, in pixels.
     * Reset whenever the container ID changes.
     */
    public static int textWidthHint = 0;

    private EmcClientState() {
    }

    /**
     * Stores the incoming server state, clearing the width hint when the
     * container ID transitions.
     *
     * @param id      container ID from the packet
     * @param tracked whether that container is a tracked BD Net menu
     * @param linked  whether that container's network has an EMC link
     * @param emcText pre-formatted EMC string for the info panel
     */
    public static void set(int id, boolean tracked, boolean linked, String emcText) {
        // The width hint belongs to one container. It resets only when the ID changes, not on
        // repeated updates for the same container.
        if (id != containerId) {
            textWidthHint = 0;
        }
        containerId = id;
        EmcClientState.tracked = tracked;
        EmcClientState.linked = linked;
        // Null text is stored as an empty string so readers never need a null check.
        EmcClientState.emcText = emcText == null ? "" : emcText;
    }

    /**
     * Returns whether the active state pertains to {@code id}.
     *
     * @param id container ID to check
     * @return {@code true} when the state is tracked and belongs to {@code id}
     */
    public static boolean matches(int id) {
        // When tracked is false nothing matches, including ID -1 after clear.
        return tracked && containerId == id;
    }

    /** Resets all fields to their defaults. */
    public static void clear() {
        // This restores the same values as the field initialisers.
        containerId = -1;
        tracked = false;
        linked = false;
        emcText = "";
        textWidthHint = 0;
    }
}
