package net.evmeren.lifegame;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Scanner;

/**
 * Resource loader.
 * 
 */
final class Resource {

    //
    // Constants
    //

    /** A default world size */
    static final Dimension DEFAULT_WORLD_SIZE = new Dimension(120, 80);

    //
    // Private objects
    //
    private static final String BUNDLE_NAME = "net.evmeren.lifegame.messages"; //$NON-NLS-1$

    /**
     * Loaded once when the class is first used; a missing bundle fails class initialisation.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Searches a string by its key and returns its value.
     *
     * @param key the key string
     * @param args format arguments
     * @return its value string (or "!" + key + "!" if not found)
     */
    static String getString(String key, Object... args) {
        // With no arguments the text is returned raw, so quotes and braces are not treated as
        // format syntax.
        try {
            String s;
            s = RESOURCE_BUNDLE.getString(key);
            if (args.length == 0) {
                return s;
            }
            else {
                return MessageFormat.format(s, args);
            }
        }
        catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Return an Image object that represents a found resource by the path name.
     *
     * @param name a path name of resource
     * @return object that represents a found resource
     */
    static Image getImage(String name) {
        // A missing resource gives a null URL, which is passed on to the toolkit as it is.
        URL resource = Resource.class.getResource(name);
        return Toolkit.getDefaultToolkit().createImage(resource);
    }

    /**
     * Returns only the first line of the "version" resource next to this class.
     */
    static String getVersionString() {
        InputStream in = Resource.class.getResourceAsStream("version");
        try {
            return new Scanner(in).nextLine();
        }
        finally {
            try {
                in.close();
            }
            catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
