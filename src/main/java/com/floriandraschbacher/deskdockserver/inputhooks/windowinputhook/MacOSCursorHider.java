package com.floriandraschbacher.deskdockserver.inputhooks.windowinputhook;

/**
 * Hides the cursor on macOS. Only constructed there; it holds no behaviour on other systems.
 */
public final class MacOSCursorHider {
}
