/*
 * Loads images and text, and checks for existence, among classpath resources under "/res/".
 */
package unnamed;

import java.awt.Image;
import java.net.URL;
import java.util.Scanner;

import javax.swing.ImageIcon;

public class Resources {

    public static Image loadImage(String path) {
        URL resource = Resources.class.getResource(resourcePath(path));
        return new ImageIcon(resource).getImage();
    }

    private static String resourcePath(String path) {
        return "/res/" + path;
    }

    public static String readText(String path) {
        try (Scanner scanner = new Scanner(Resources.class.getResourceAsStream(resourcePath(path)), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // resource as one token. An empty resource makes next() throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }

    public static boolean exists(String path) {
        return Resources.class.getResource(resourcePath(path)) != null;
    }
}
