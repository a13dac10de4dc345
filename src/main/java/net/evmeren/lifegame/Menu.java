/*
 * Builds the Swing menu bar for the game window and turns item clicks into MenuEvents. Each menu
 * item is created from an Item constant, which supplies both its message key and its component
 * name. The item's action listener calls fireMenuSelected with that constant, so every registered
 * MenuListener receives an event whose source is the Item itself. Labels come from Resource under
 * the prefix "Menu.", and keyboard accelerators are attached to the items that take one.
 */
package net.evmeren.lifegame;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * メニューコンポーネント.
 *
 */
final class Menu extends JMenuBar {

    /**
     * Listeners are notified in registration order by fireMenuSelected, and a listener added twice
     * is called twice.
     */
    private List<MenuListener> listeners = new ArrayList<MenuListener>();

    /**
     * Each constant carries the suffix of its resource key, and getMessage prefixes it with
     * "Menu.", so OPEN is labelled by "Menu.file.open".
     */
    enum Item {

        // File
        NEW("file.new"),
        OPEN("file.open"),
        CLOSE("file.close"),
        EXIT("file.exit"),

        // Edit
        PASTE("edit.paste"),

        // View
        FORECOLOR("view.forecolor"),
        BACKCOLOR("view.backcolor"),
        SIZE_PER_LIFE("view.sizeperlife"),

        // Game
        START_OR_PAUSE("game.startorpause"),
        ADD_RANDOM("game.addrandom"),

        // Help
        HELP("help.help"),
        ONLINEHELP("help.onlinehelp"),
        ABOUT("help.about"),

        ;

        private String key;

        Item(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

    }

    /**
     * Adds five top-level menus in the order File, Edit, View, Game, Help. Keys built with
     * ctrlDown true, such as Ctrl+O and Ctrl+Q, need Ctrl, while the View and Game keys F, B, S,
     * Enter and R fire without a modifier. The Help items get no accelerator.
     */
    Menu() {
        add(createJMenu("file", 'F',
            createJMenuItem(Item.OPEN, 'O', getKeyStroke(KeyEvent.VK_O, true)),
            new JSeparator(),
            createJMenuItem(Item.EXIT, 'X', getKeyStroke(KeyEvent.VK_Q, true))));
        add(createJMenu("edit", 'E',
            createJMenuItem(Item.PASTE, 'P', getKeyStroke(KeyEvent.VK_V, true))));
        add(createJMenu("view", 'V',
            createJMenuItem(Item.FORECOLOR, 'F', getKeyStroke(KeyEvent.VK_F, false)),
            createJMenuItem(Item.BACKCOLOR, 'B', getKeyStroke(KeyEvent.VK_B, false)),
            createJMenuItem(Item.SIZE_PER_LIFE, 'S', getKeyStroke(KeyEvent.VK_S, false))));
        add(createJMenu("game", 'G',
            createJMenuItem(Item.START_OR_PAUSE, 'S',
                getKeyStroke(KeyEvent.VK_ENTER, false)),
            new JSeparator(),
            createJMenuItem(Item.ADD_RANDOM, 'R', getKeyStroke(KeyEvent.VK_R, false))));
        add(createJMenu("help", 'H',
            createJMenuItem(Item.ONLINEHELP, 'H'), new JSeparator(),
            createJMenuItem(Item.ABOUT, 'A')));
    }

    void addMenuListener(MenuListener l) {
        listeners.add(l);
    }

    void removeMenuListener(MenuListener l) {
        listeners.remove(l);
    }

    /**
     * The event source is the Item rather than a component, which is how listeners tell which item
     * was chosen.
     */
    void fireMenuSelected(Item item) {
        MenuEvent e;
        e = new MenuEvent(item);
        for (MenuListener l : listeners) {
            l.menuSelected(e);
        }
    }

    /**
     * The menu title is looked up as "Menu." plus key, for example "Menu.file", and the items,
     * separators included, are added in the order given.
     */
    private static JMenu createJMenu(final String key, final char mnemonic,
            final JComponent... items) {
        JMenu menu = new JMenu(getMessage(key));
        menu.setMnemonic(mnemonic);
        for (JComponent item : items) {
            menu.add(item);
        }
        return menu;
    }

    private JMenuItem createJMenuItem(final Item item, final char mnemonic) {
        final JMenuItem menuItem = new JMenuItem(getMessage(item.getKey()), mnemonic);
        // The component name is the enum constant name, such as "OPEN".
        menuItem.setName(item.name());
        menuItem.addActionListener(new AbstractAction() {

            public void actionPerformed(ActionEvent ae) {
                fireMenuSelected(item);
            }
        });
        return menuItem;
    }

    private JMenuItem createJMenuItem(final Item item, final char mnemonic,
            KeyStroke accelerator) {
        JMenuItem menuItem = createJMenuItem(item, mnemonic);
        menuItem.setAccelerator(accelerator);
        return menuItem;
    }

    /**
     * With ctrlDown false the modifier mask is 0, so the bare key triggers the item.
     */
    private static KeyStroke getKeyStroke(int keyEvent, boolean ctrlDown) {
        return KeyStroke.getKeyStroke(keyEvent, ctrlDown ? InputEvent.CTRL_MASK : 0);
    }

    private static String getMessage(String key) {
        return Resource.getString("Menu." + key);
    }

}
