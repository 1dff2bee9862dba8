package com.sun.awt;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

/**
 * Stand-in for the translucency check that left the JDK in Java 11: hands on to the default
 * screen device's GraphicsDevice.isWindowTranslucencySupported.
 */
public final class AWTUtilities {
    public enum Translucency { PERPIXEL_TRANSPARENT, TRANSLUCENT, PERPIXEL_TRANSLUCENT }

    public static boolean isTranslucencySupported(Translucency translucency) {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.valueOf(translucency.name()));
    }
}
