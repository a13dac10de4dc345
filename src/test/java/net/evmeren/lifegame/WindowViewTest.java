/*
 * Drives a window started through LifeGame.main("--gui") by dispatching key, mouse and wheel
 * events straight to its cell panel and by answering the dialogs it opens, and reads the window's
 * world and progress fields by reflection. Since the window and its dialogs live on the event
 * thread, each probe of their state runs there through await, which repeats the probe every 50 ms
 * for up to 10 seconds; dialog(Class) builds on it to wait for a dialog to show. Each test gets a
 * new window, and close disposes every window, so no state carries from one test to the next.
 */
package net.evmeren.lifegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.evmeren.LifeGame;

/**
 * Each job of the window, started as the program starts it; needs a display (Xvfb here).
 */
public class WindowViewTest {

    /**
     * Creates the temporary pattern files for the open test and deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private WindowView frame;
    private JComponent panel;

    @Before
    public void open() throws Exception {
        frame = openWindow(null);
        // The first component of the content pane is taken as the cell panel, the target of every
        // dispatched event.
        panel = (JComponent) frame.getContentPane().getComponent(0);
    }

    @After
    public void close() throws Exception {
        // invokeAndWait makes close return only once every window, including any dialog a test
        // left open, has been disposed.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    }

    @Test
    public void opensPausedWithLabelledMenus() throws Exception {
        assertEquals(Resource.getString(".TITLE"), frame.getTitle());
        List<String> menus = new ArrayList<String>();
        for (Component menu : frame.getJMenuBar().getComponents()) {
            menus.add(((JMenu) menu).getText());
            for (Component item : ((JMenu) menu).getMenuComponents()) {
                // Missing resource keys come back wrapped in '!', so this fails when any item
                // label was not found.
                assertFalse(item instanceof JMenuItem && ((JMenuItem) item).getText().startsWith("!"));
            }
        }
        assertEquals(Arrays.asList("File", "Edit", "View", "Game", "Help"), menus);
        // The window opens on a 120 by 80 world drawn with 3-pixel cells, with generation 0 and no
        // generation running.
        assertEquals(new Dimension(120, 80), new Dimension(world().getWidth(), world().getHeight()));
        assertEquals(3, frame.rectSize);
        assertFalse(progress().isRunning());
        assertEquals(0L, progress().getGenerationCount());
    }

    @Test
    public void leftClickTogglesACellAndRightClickOpensTheMenus() throws Exception {
        // With 3-pixel cells the point (10, 7) lies in cell (10 / 3, 7 / 3) = (3, 2); a second
        // press on the same point kills it again.
        mouse(MouseEvent.BUTTON1, 10, 7);
        assertTrue(world().alive(3, 2));
        mouse(MouseEvent.BUTTON1, 10, 7);
        assertEquals(0, lives());
        // mouse marks a right press as a popup trigger, and the popup is expected to hold the same
        // five menus as the menu bar.
        mouse(MouseEvent.BUTTON3, 50, 50);
        JPopupMenu popup = await(() -> find(frame, JPopupMenu.class, JPopupMenu::isShowing));
        List<String> texts = new ArrayList<String>();
        for (Component menu : popup.getComponents()) {
            texts.add(((JMenu) menu).getText());
        }
        assertEquals(Arrays.asList("File", "Edit", "View", "Game", "Help"), texts);
        // Items are found by component name, not label; the random cells arrive later, so the
        // count is awaited.
        SwingUtilities.invokeAndWait(() -> item(popup, "ADD_RANDOM").doClick());
        await(() -> lives() > 0);
    }

    @Test
    public void openReplacesTheWorldAndFitsTheWindowUnlessCancelled() throws Exception {
        File file = folder.newFile("pattern.txt");
        // Lines of unequal length and a final empty line: the longest gives a width of 5, short
        // lines are padded with dead cells and the empty line becomes a dead row, making the 5 by
        // 4 world checked below.
        Files.write(file.toPath(), Arrays.asList("*....", "..*", "....*", ""));
        key(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
        // Even with a file selected, cancelling must leave the 120 by 80 empty world.
        JFileChooser cancelled = dialog(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            cancelled.setSelectedFile(file);
            cancelled.cancelSelection();
        });
        await(() -> dialog() == null);
        assertEquals(new Dimension(120, 80), new Dimension(world().getWidth(), world().getHeight()));
        assertEquals(0, lives());
        key(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
        JFileChooser chooser = dialog(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Width 5 cells times 3 plus 7 gives 22 and height 4 times 3 plus 49 gives 61; the same 7
        // and 49 recur in the other size checks.
        await(() -> frame.getSize().equals(new Dimension(5 * 3 + 7, 4 * 3 + 49)));
        assertArrayEquals(new String[] {"*....", "..*..", "....*", "....."}, WorldTest.rows(world()));
    }

    @Test
    public void exitAsksAndYesDisposesEveryWindow() throws Exception {
        // A second window shows that exit disposes every window, not only the one that asked.
        WindowView other = openWindow(frame);
        key(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK);
        // NO must leave the window open; a window-closing event then asks the same question, and
        // YES closes both windows.
        answer(JOptionPane.NO_OPTION);
        await(() -> dialog() == null);
        assertTrue(frame.isDisplayable());
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
            new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        answer(JOptionPane.YES_OPTION);
        await(() -> !frame.isDisplayable() && !other.isDisplayable());
    }

    @Test
    public void pasteCopiesTextIntoTheCornerOrShowsAnError() throws Exception {
        // Cell (1, 0) is alive before the paste; the text puts cells at (0, 0) and (1, 1), and a
        // count of 2 shows the pasted '.' at (1, 0) cleared it, so the text's area is overwritten
        // rather than merged.
        world().bear(1, 0);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("*.\n.*"), null);
        key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        await(() -> world().alive(0, 0) && world().alive(1, 1));
        assertEquals(2, lives());
        // Clipboard content with no data flavor, so reading it as text fails.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {

            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[0];
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return false;
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                throw new UnsupportedFlavorException(flavor);
            }

        }, null);
        key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
        // The error dialog's message is the exception object itself, and the world stays
        // unchanged.
        assertTrue(dialog(JOptionPane.class).getMessage() instanceof UnsupportedFlavorException);
        assertEquals(2, lives());
    }

    @Test
    public void colorsAreChosenForCellsAndBackgroundAndKeptOnCancel() throws Exception {
        world().bear(0, 0);
        // F picks the cell color and B the background; the third choice is cancelled, so the cells
        // keep red.
        chooseColor(KeyEvent.VK_F, Color.RED, "OK");
        chooseColor(KeyEvent.VK_B, Color.BLUE, "OK");
        chooseColor(KeyEvent.VK_F, Color.GREEN, "cancel");
        await(() -> dialog() == null);
        BufferedImage image = render();
        // Pixel (1, 1) lies in the live cell (0, 0); pixel (100, 200) lies in cell (33, 66), which
        // is dead and shows the background.
        assertEquals(Color.RED.getRGB(), image.getRGB(1, 1));
        assertEquals(Color.BLUE.getRGB(), image.getRGB(100, 200));
    }

    @Test
    public void sizePerLifeSetsTheCellSizeAndTheWindowFollows() throws Exception {
        key(KeyEvent.VK_S, 0);
        JSpinner spinner = dialog(JSpinner.class);
        SpinnerNumberModel model = (SpinnerNumberModel) spinner.getModel();
        // The cell size can range from 2 to 16 pixels.
        assertEquals(Arrays.asList(2, 16), Arrays.asList(model.getMinimum(), model.getMaximum()));
        SwingUtilities.invokeAndWait(() -> spinner.setValue(4));
        answer(JOptionPane.OK_OPTION);
        // 120 * 4 + 7 = 487 and 80 * 4 + 49 = 369: the window grows while the world keeps 120 by
        // 80 cells.
        await(() -> frame.getSize().equals(new Dimension(120 * 4 + 7, 80 * 4 + 49)));
        assertEquals(4, frame.rectSize);
        assertEquals(new Dimension(120, 80), new Dimension(world().getWidth(), world().getHeight()));
    }

    @Test
    public void startOrPauseRunsAndStopsTheGenerations() throws Exception {
        // Enter both starts and pauses; waiting for more than one generation shows they keep
        // running.
        key(KeyEvent.VK_ENTER, 0);
        await(() -> progress().getGenerationCount() > 1);
        key(KeyEvent.VK_ENTER, 0);
        await(() -> !progress().isRunning());
        // Two intervals let a generation under way finish; then three more intervals must add
        // none.
        Thread.sleep(2 * progress().getInterval());
        long paused = progress().getGenerationCount();
        Thread.sleep(3 * progress().getInterval());
        assertEquals(paused, progress().getGenerationCount());
    }

    @Test
    public void addRandomAddsCellsAndKeepsThoseThere() throws Exception {
        world().bear(0, 0);
        // R adds random cells; (0, 0) staying alive shows adding kills no cell.
        key(KeyEvent.VK_R, 0);
        await(() -> lives() > 1);
        assertTrue(world().alive(0, 0));
    }

    @Test
    public void wheelChangesTheIntervalWithinItsRange() throws Exception {
        // One unit up gives 110 and ten units down give 10; one more unit down leaves 10, the
        // lower bound, and the wheel also updates lastMoved.
        wheel(1);
        assertEquals(110L, progress().getInterval());
        assertTrue(System.currentTimeMillis() - frame.lastMoved < 3000L);
        wheel(-10);
        assertEquals(10L, progress().getInterval());
        wheel(-1);
        assertEquals(10L, progress().getInterval());
    }

    @Test
    public void resizingFitsTheWorldToWholeCells() throws Exception {
        // (300 - 7) / 3 = 97 and (200 - 49) / 3 = 50 whole cells; the world takes 97 by 50 and the
        // window shrinks to 298 by 199 to fit them.
        SwingUtilities.invokeAndWait(() -> frame.setSize(300, 200));
        await(() -> frame.getSize().equals(new Dimension(97 * 3 + 7, 50 * 3 + 49)));
        assertEquals(new Dimension(97, 50), new Dimension(world().getWidth(), world().getHeight()));
    }

    @Test
    public void aboutShowsTitleVersionAndIcon() throws Exception {
        SwingUtilities.invokeAndWait(() -> item(frame.getJMenuBar(), "ABOUT").doClick());
        JOptionPane pane = dialog(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        assertTrue(message.contains(Resource.getString(".TITLE")));
        // "Version " plus the version string matches the ".VERSION" pattern filled with it.
        assertTrue(message.contains("Version " + Resource.getVersionString()));
        assertNotNull(pane.getIcon());
    }

    @Test
    public void onlineHelpAsksTheCommandInterpreterToOpenTheSearch() throws Exception {
        // The test environment names a log file in CMD_EXE_LOG where the interpreter's arguments
        // are expected; deleting it first keeps an older log from satisfying the wait.
        File log = new File(System.getenv("CMD_EXE_LOG"));
        log.delete();
        SwingUtilities.invokeAndWait(() -> item(frame.getJMenuBar(), "ONLINEHELP").doClick());
        await(() -> log.exists() && Files.readAllLines(log.toPath()).contains(
            "/C \"start http://www.google.co.jp/search?q=lifegame\""));
        // No dialog means the command was started without an error.
        assertNull(dialog());
    }

    //
    // Helpers
    //

    /** Starts a window as the program does and returns it once it shows. */
    private static WindowView openWindow(WindowView other) throws Exception {
        // Each call starts one more window; the loop below returns the first showing WindowView
        // other than the one given.
        LifeGame.main("--gui");
        return await(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof WindowView && f.isShowing() && f != other) {
                    return (WindowView) f;
                }
            }
            return null;
        });
    }

    private World world() throws Exception {
        return (World) field("world");
    }

    private Progress progress() throws Exception {
        return (Progress) field("progress");
    }

    private Object field(String name) throws Exception {
        Field field = WindowView.class.getDeclaredField(name);
        // getDeclaredField plus setAccessible reads the window's own fields whatever their access.
        field.setAccessible(true);
        return field.get(frame);
    }

    private int lives() throws Exception {
        int n = 0;
        for (String row : WorldTest.rows(world())) {
            // Removing '.' leaves only the '*' of a row, so its length is that row's live cell
            // count.
            n += row.replace(".", "").length();
        }
        return n;
    }

    /** Runs the probe on the event thread until it gives something other than null or false. */
    private static <T> T await(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 10000L;
        for (;;) {
            // A FutureTask runs only once, so each round wraps the probe in a new one.
            FutureTask<T> task = new FutureTask<T>(probe);
            SwingUtilities.invokeAndWait(task);
            T value = task.get();
            // Anything but null or Boolean.FALSE counts as done, so lookup probes and boolean
            // probes share this loop.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The check comes after a failed round, so the probe still gets one last try past the
            // 10 seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50L);
        }
    }

    private static <T> T find(Component root, Class<T> type, Predicate<T> test) {
        // Depth-first, root before children; the first match wins.
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JDialog dialog() {
        // The first showing JDialog in Window.getWindows order, or null when none shows.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                return (JDialog) window;
            }
        }
        return null;
    }

    /** Waits for a showing dialog and returns its component of the given type. */
    private static <T> T dialog(Class<T> type) throws Exception {
        // The filter accepts any component, so the first one of the type in the dialog is
        // returned.
        return await(() -> dialog() == null ? null : find(dialog(), type, c -> true));
    }

    private static void answer(int option) throws Exception {
        JOptionPane pane = dialog(JOptionPane.class);
        // Setting the pane's value answers the dialog as if the button for that option were
        // pressed.
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
    }

    /** Finds a menu item by its name among the menus of a menu bar or popup. */
    private static JMenuItem item(Container menus, String name) {
        for (Component menu : menus.getComponents()) {
            // Each component of the bar or popup is cast to JMenu, so anything else there would
            // fail here.
            for (Component item : ((JMenu) menu).getMenuComponents()) {
                if (name.equals(item.getName())) {
                    return (JMenuItem) item;
                }
            }
        }
        return null;
    }

    private void key(int code, int modifiers) throws Exception {
        // Only KEY_PRESSED is sent, with no typed or released event, so only press handlers are
        // exercised.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
    }

    private void mouse(int button, int x, int y) throws Exception {
        int mask = InputEvent.getMaskForButton(button);
        // The popup-trigger flag is set only for the right button, which is how the window is
        // expected to tell it from a left press.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), mask, x, y, 1, button == MouseEvent.BUTTON3, button)));
    }

    private void wheel(int rotation) throws Exception {
        // One unit per notch, with the rotation as given, at point (50, 50) of the panel.
        SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL,
            System.currentTimeMillis(), 0, 50, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)));
    }

    private void chooseColor(int key, Color color, String button) throws Exception {
        key(key, 0);
        JColorChooser chooser = dialog(JColorChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setColor(color);
            // The buttons are found by their action commands, "OK" and "cancel", in the dialog
            // showing at click time.
            find(dialog(), AbstractButton.class, b -> button.equals(b.getActionCommand())).doClick();
        });
    }

    private BufferedImage render() throws Exception {
        return await(() -> {
            // Painting into an off-screen image of the panel's size on the event thread gives
            // pixels to check; the image is never null, so await returns after one round.
            BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
            panel.paint(image.getGraphics());
            return image;
        });
    }

}
