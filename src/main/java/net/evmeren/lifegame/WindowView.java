/*
 * Runs the Game of Life in a Swing frame. The constructor builds the menu, a World at the default
 * size and a Progress thread that repaints the frame after each generation. It then adds a
 * double-buffered panel that draws the cells and toggles them on click. Menu choices from the menu
 * bar or the right-click popup are queued onto the event thread and dispatched by menu. Window
 * size and world size are kept in step: the window is rectSize pixels per cell plus fixed frame
 * margins, and a resize snaps both to whole cells.
 */
package net.evmeren.lifegame;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * 世界の状態を表す GUI ビュー.
 */
public final class WindowView extends JFrame {

    //
    // Constants
    //
    static final Font FONT = new Font(Font.SANS_SERIF, Font.BOLD, 16);

    //
    // Private constants
    //

    // TITLE should be contained in message properties.
    private static final String TITLE = Resource.getString(".TITLE");

    /**
     * Pixels of window frame and menu bar around the world area in height.
     */
    private static final int HEIGHT_ADJUSTMENT = 49;

    /**
     * Pixels of window frame in width.
     */
    private static final int WIDTH_ADJUSTMENT = 7;

    /**
     * Holds every frame created and is shared across instances, so confirming exit in any one
     * frame disposes all of them.
     */
    private static List<WindowView> views = new ArrayList<WindowView>();

    //
    // Private fields
    //

    // 生命1つあたりの大きさ (px)
    int rectSize;
    // LAST_MOVED TIME (msec)
    long lastMoved;
    // 前景色
    Color foreColor;

    /** 世界. */
    private final World world;

    /**
     * Started at the end of the constructor and marked daemon, so it does not keep the JVM running
     * after the frames close.
     */
    private final Progress progress;

    /**
     * Directory where the file chooser opens; it starts empty and becomes the parent of the last
     * opened file.
     */
    private String currentDir;

    /**
     * インスタンスを生成する.
     */
    WindowView() {
        //
        // Menu Bar Initializing
        //
        Menu menu;
        menu = new Menu();
        setJMenuBar(menu);
        menu.addMenuListener(new MenuListener() {

            /** {@inheritDoc} */
            public void menuSelected(MenuEvent event) {
                final Object src = event.getSource();
                if (!(src instanceof Menu.Item)) {
                    return;
                }
                // Deferred with invokeLater, so the dialog or world change runs after the menu's
                // own event handling returns.
                EventQueue.invokeLater(new Runnable() {

                    public void run() {
                        menu((Menu.Item) src);
                    }

                });
            }

            /** {@inheritDoc} */
            public void menuDeselected(MenuEvent event) {
            }

            /** {@inheritDoc} */
            public void menuCanceled(MenuEvent event) {
            }

        });
        views.add(this);
        //
        // Fields Initializing
        //
        world = new World(Resource.DEFAULT_WORLD_SIZE.width, Resource.DEFAULT_WORLD_SIZE.height);
        progress = new Progress(world);
        currentDir = "";
        rectSize = 3;
        lastMoved = 0L;
        foreColor = Color.WHITE;
        setTitle(TITLE);
        setBackground(Color.BLACK);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setIconImage(Resource.getImage("icon.gif"));
        progress.setDaemon(true);
        // Called on the progress thread; repaint only queues a paint request, which Swing carries
        // out on the event thread.
        progress.addWorldChangeListener(new WorldChangeListener() {

            public void worldChanged(World world) {
                repaint();
            }

        });
        add(new JPanel(true) {

            private Image image;

            {
                setOpaque(false);
                addMouseListener(new MouseAdapter() {

                    public void mousePressed(MouseEvent e) {
                        if (SwingUtilities.isLeftMouseButton(e)) {
                            Point p;
                            int x, y;
                            p = e.getPoint();
                            // Pixels map to cells by integer division: with rectSize 3, a click at
                            // (10, 7) toggles cell (3, 2).
                            x = p.x / rectSize;
                            y = p.y / rectSize;
                            if (world.alive(x, y)) {
                                world.erase(x, y);
                            }
                            else {
                                world.bear(x, y);
                            }
                            repaint();
                        }
                        else if (SwingUtilities.isRightMouseButton(e)) {
                            // A fresh Menu is built for each popup, and its top-level menus are
                            // moved into the popup; their choices go back through menu on the
                            // event thread, as the menu bar's do.
                            JPopupMenu menu = new JPopupMenu();
                            Menu popupBar = new Menu();
                            popupBar.addMenuListener(new MenuListener() {

                                /** {@inheritDoc} */
                                public void menuSelected(MenuEvent event) {
                                    final Object src = event.getSource();
                                    if (!(src instanceof Menu.Item)) {
                                        return;
                                    }
                                    EventQueue.invokeLater(new Runnable() {

                                        public void run() {
                                            menu((Menu.Item) src);
                                        }

                                    });
                                }

                                /** {@inheritDoc} */
                                public void menuDeselected(MenuEvent event) {
                                }

                                /** {@inheritDoc} */
                                public void menuCanceled(MenuEvent event) {
                                }

                            });
                            for (Component m : popupBar.getComponents()) {
                                menu.add(m);
                            }
                            menu.show(WindowView.this, e.getX(), e.getY());
                        }
                    }

                });
            }

            protected void paintComponent(Graphics g) {
                //
                // Prepares image-buffer
                //
                if (image == null || getWidth() != image.getWidth(this) || getHeight() != image.getHeight(this)) {
                    image = createImage(getWidth(), getHeight());
                    if (image == null) {
                        throw new IllegalStateException("image buffer not created");
                    }
                }
                Graphics imageGraphics = image.getGraphics();
                draw(imageGraphics);
                imageGraphics.dispose();
                //
                // Draws image
                //
                g.drawImage(image, 0, 0, null);
                Toolkit.getDefaultToolkit().sync();
            }

            private void draw(Graphics g) {
                g.clearRect(0, 0, getWidth(), getHeight());
                g.setFont(FONT);
                g.setColor(foreColor);
                // Each live cell is drawn as a filled square rectSize pixels wide at its cell
                // position times rectSize.
                for (int x, y = 0, width = world.getWidth(), height =
                    world.getHeight(); y < height; y++) {
                    for (x = 0; x < width; x++) {
                        if (world.alive(x, y)) {
                            g.fillRect(x * rectSize, y * rectSize, rectSize, rectSize);
                        }
                    }
                }
                drawMessage(g, "GENERATION " + progress.getGenerationCount(), 18, 30);
                // The interval is shown for only 3 seconds after the last wheel movement, since
                // lastMoved is set by processMouseWheelEvent; later repaints leave it out.
                if (System.currentTimeMillis() - lastMoved < 3000L) {
                    drawMessage(g, "INTERVAL = " + progress.getInterval(), 24, 48);
                }
            }

            private void drawMessage(Graphics g, String s, int x, int y) {
                // Four black copies offset one pixel diagonally form an outline, so the white text
                // stays readable over live cells of any color.
                g.setColor(Color.BLACK);
                g.drawString(s, x - 1, y - 1);
                g.drawString(s, x - 1, y + 1);
                g.drawString(s, x + 1, y - 1);
                g.drawString(s, x + 1, y + 1);
                g.setColor(Color.WHITE);
                g.drawString(s, x, y);
            }

        });

        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e) {
                int x, y;
                // Snaps the frame to whole cells: a width of 371 gives (371 - 7) / 3 = 121
                // columns, so the frame is set back to 121 * 3 + 7 = 370. The world is resized
                // first, so cells beyond the new size are dropped.
                x = (getWidth() - WIDTH_ADJUSTMENT) / rectSize;
                y = (getHeight() - HEIGHT_ADJUSTMENT) / rectSize;
                world.resize(x, y);
                int w, h;
                w = x * rectSize + WIDTH_ADJUSTMENT;
                h = y * rectSize + HEIGHT_ADJUSTMENT;
                // Only a size that differs leads to setSize, which stops the resize event this
                // causes from repeating without end.
                if (w != getWidth() || h != getHeight()) {
                    //
                    // When size will be changed
                    // 
                    setSize(w, h);
                    repaint();
                }
            }

        });

        // Wheel events on the content pane are passed on to processMouseWheelEvent, which changes
        // the generation interval.
        getContentPane().addMouseWheelListener(new MouseWheelListener() {

            /** {@inheritDoc} */
            public void mouseWheelMoved(MouseWheelEvent e) {
                processMouseWheelEvent(e);
            }

        });

        // Sizes the window for the 120 by 80 default world at 3 pixels per cell: 120 * 3 + 7 = 367
        // by 80 * 3 + 49 = 289 pixels.
        setBlockSize(world.getWidth(), world.getHeight());
        //
        // Starts life-game
        //
        progress.start();
    }

    protected void processWindowEvent(WindowEvent e) {
        // A close request asks for confirmation through confirmExit; other window events are not
        // handled here.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            confirmExit();
        }
    }

    protected void processMouseWheelEvent(MouseWheelEvent e) {
        int n;
        n = e.getWheelRotation();
        long next;
        // Each wheel notch adds or removes 10 ms, so rotation 2 at interval 100 asks for 120.
        // Progress ignores values outside 10 to 1000, but lastMoved is still updated, so the
        // interval is shown either way.
        next = progress.getInterval() + n * 10;
        progress.setInterval(next);
        lastMoved = System.currentTimeMillis();
        repaint();
    }

    /**
     * Called after the world size or rectSize may have changed, so the frame is resized to fit the
     * grid.
     */
    private void stateChanged() {
        setBlockSize(world.getWidth(), world.getHeight());
    }

    private void setBlockSize(int worldWidth, int worldHeight) {
        setSize(worldWidth * rectSize + WIDTH_ADJUSTMENT, worldHeight * rectSize + HEIGHT_ADJUSTMENT);
        repaint();
    }

    /**
     * Runs on the event thread. Any exception, such as an unreadable file or clipboard data that
     * is not text, is shown in a message dialog instead of propagating.
     */
    void menu(Menu.Item selectedItem) {
        try {
            switch (selectedItem) {
                case OPEN:
                    openFile();
                    break;
                case EXIT:
                    confirmExit();
                    break;
                case PASTE:
                    paste();
                    break;
                case FORECOLOR: {
                    Color c;
                    // Cancelling the chooser returns null and leaves the color unchanged.
                    c = JColorChooser.showDialog(this, getString("dialogtitle.forecolor"), foreColor);
                    if (c != null) {
                        foreColor = c;
                        stateChanged();
                    }
                    break;
                }
                case BACKCOLOR: {
                    Color c;
                    c = JColorChooser.showDialog(this, getString("dialogtitle.backcolor"), getBackground());
                    if (c != null) {
                        setBackground(c);
                    }
                    break;
                }
                case SIZE_PER_LIFE: {
                    SpinnerNumberModel model;
                    // The spinner starts at the current cell size and allows 2 to 16 pixels; its
                    // value is read after the dialog closes, however it was closed.
                    model = new SpinnerNumberModel(rectSize, 2, 16, 1);
                    JOptionPane.showMessageDialog(this, new JSpinner(model), getString("dialogtitle.sizeperlife"),
                        JOptionPane.INFORMATION_MESSAGE);
                    rectSize = model.getNumber().intValue();
                    stateChanged();
                    break;
                }
                case START_OR_PAUSE:
                    if (progress.isRunning()) {
                        progress.pause();
                    }
                    else {
                        progress.restart();
                    }
                    break;
                case ADD_RANDOM:
                    World w;
                    // The random world is made at the current size and merged with adding true, so
                    // live cells stay alive and new ones are only added.
                    w = WorldFactory.create(null, 0.02F, world.getWidth(), world.getHeight());
                    world.setState(w, true);
                    stateChanged();
                    break;
                case ONLINEHELP:
                    showHelp();
                    break;
                case ABOUT:
                    // The about text formats .ABOUT with the title and a version line, which is
                    // built from .VERSION and the version resource.
                    JOptionPane.showMessageDialog(this,
                        Resource.getString(".ABOUT", Resource.getString(".TITLE"),
                            Resource.getString(".VERSION", Resource.getVersionString())),
                        "", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getIconImage()));
                default:
                    break;
            }

        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(this, e);
        }
    }

    void confirmExit() {
        int option;
        option = JOptionPane.showConfirmDialog(this, getString("confirmquit"), "",
            JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            // Disposes every frame, not just this one, and empties the list; answering no leaves
            // them all open.
            for (WindowView view : views) {
                view.dispose();
            }
            views.clear();
        }
    }

    private void showHelp() {
        // Opens the search page through the Windows command shell. An IOException from starting
        // the process is rethrown unchecked and then shown by menu.
        String command = "cmd.exe /C \"start http://www.google.co.jp/search?q=lifegame\"";
        try {
            Runtime.getRuntime().exec(command);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void openFile() throws IOException {
        JFileChooser chooser = new JFileChooser(currentDir);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int option = chooser.showDialog(this, null);
        File file = chooser.getSelectedFile();
        // Approval with a chosen file replaces the whole world, size and loop setting included,
        // and then remembers the file's folder; cancelling changes nothing.
        if (option == JFileChooser.APPROVE_OPTION && file != null) {
            World w = WorldFactory.create(file);
            world.setState(w, false);
            stateChanged();
            currentDir = file.getParent();
        }
    }

    private void paste() throws UnsupportedFlavorException, IOException {
        String s;
        s = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferData(
            DataFlavor.stringFlavor);
        World w = WorldFactory.create(s.split("\n"));
        // Pasted cells overwrite the world's cells at the same coordinates from the top-left
        // corner, dead ones included, while cells outside the pasted grid are kept.
        for (int x, y = 0, width = w.getWidth(), height = w.getHeight(); y < height; y++) {
            for (x = 0; x < width; x++) {
                if (w.alive(x, y)) {
                    world.bear(x, y);
                }
                else {
                    world.erase(x, y);
                }
            }
        }
        repaint();
    }

    //
    // static...
    //

    private static String getString(String key, Object... args) {
        return Resource.getString("WindowView." + key, args);
    }

    public static void main(String... args) {
        // The look and feel is installed on the event thread before the frame is built, so every
        // component created gets the monospaced fonts.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                MonospacedFontLookAndFeel.install();
                WindowView frame = new WindowView();
                frame.setLocationRelativeTo(null); // move my frame to center
                frame.setVisible(true);
            }

        });
    }

}
