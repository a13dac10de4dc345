/*
 * Wraps the current look and feel so that lazily created UI fonts become plain monospaced fonts of
 * the original size. install takes whatever look and feel UIManager holds, wraps it and sets the
 * wrapper. Name, ID, description and support are forwarded to the wrapped look and feel.
 * getDefaults edits the wrapped defaults in place, swapping each ActiveValue stored under a key
 * ending in "font" for a FontChangingActiveValue, which asks the original value for its font and
 * substitutes a new one.
 */
package net.evmeren.lifegame;

import java.awt.Font;
import java.util.Map;

import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIDefaults.ActiveValue;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * これはとっても便利 ^^
 *
 */
final class MonospacedFontLookAndFeel extends BasicLookAndFeel {

    private LookAndFeel base;

    /**
     * インスタンスを生成する.
     */
    MonospacedFontLookAndFeel(LookAndFeel base) {
        this.base = base;
    }

    /**
     * LAFを設定する.
     *
     */
    static void install() {
        MonospacedFontLookAndFeel mylaf;
        mylaf = new MonospacedFontLookAndFeel(UIManager.getLookAndFeel());
        try {
            UIManager.setLookAndFeel(mylaf);
        }
        catch (UnsupportedLookAndFeelException e) {
            // Only the exception text is carried into the IllegalStateException.
            throw new IllegalStateException(e.toString());
        }
    }

    /** {@inheritDoc} */
    public UIDefaults getDefaults() {
        UIDefaults defaults = base.getDefaults();
        for (Map.Entry<Object, Object> entry : defaults.entrySet()) {
            // Keys need not be strings, so they are turned into text before the suffix test.
            // Values that are not ActiveValue, such as fonts stored directly, are left as they
            // are.
            if (String.valueOf(entry.getKey()).endsWith("font")) {
                Object value = entry.getValue();
                if (value instanceof ActiveValue) {
                    entry.setValue(new FontChangingActiveValue((ActiveValue) value));
                }
            }
        }
        return defaults;
    }

    /** {@inheritDoc} */
    public String getDescription() {
        return base.getDescription();
    }

    /** {@inheritDoc} */
    public String getID() {
        return base.getID();
    }

    /** {@inheritDoc} */
    public String getName() {
        return base.getName();
    }

    /** {@inheritDoc} */
    public boolean isNativeLookAndFeel() {
        // Reported as false whatever the wrapped look and feel says.
        return false;
    }

    /** {@inheritDoc} */
    public boolean isSupportedLookAndFeel() {
        return base.isSupportedLookAndFeel();
    }

    /**
     * {@link ActiveValue}オブジェクトのFontオブジェクトを変更するオブジェクト.
     */
    private static final class FontChangingActiveValue implements ActiveValue {

        private ActiveValue base;

        FontChangingActiveValue(ActiveValue base) {
            this.base = base;
        }

        public Object createValue(UIDefaults defaults) {
            Object value = base.createValue(defaults);
            // Only FontUIResource results are replaced, so a bold 12-point font becomes Monospaced
            // plain 12, and any other value is returned unchanged.
            if (value instanceof FontUIResource) {
                FontUIResource resource = (FontUIResource) value;
                return new FontUIResource(Font.MONOSPACED, Font.PLAIN, resource.getSize());
            }
            return value;
        }

    }

}
