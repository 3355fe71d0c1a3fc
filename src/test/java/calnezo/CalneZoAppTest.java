/*
 * Drives the running CalneZo program end to end through Swing. The program is launched once for
 * the class, each test starts from a clear-and-OK reset, and the tests then set inlet fields, run
 * and record experiments, save, clear, exit and open the help dialogs, checking labels and the
 * text area afterwards. Component reads and writes go through onEdt, so they run on the event
 * dispatch thread. act queues an action with invokeLater, so a modal dialog the action opens does
 * not block the test thread; answer and awaitChooser then find that dialog by polling
 * Window.getWindows. The static frame and view are shared by every test.
 */
package calnezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.EventObject;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as a user runs it: CalneZoApp is launched once under the display (Xvfb in CI), its
 * components are found by name, the view's actions are invoked from its ActionMap, and the modal
 * dialogs are answered from here.
 */
public class CalneZoAppTest {

    // Noise-free steady state for the default inlet, solved independently of the program
    private static final double Y_NOISE_FREE = 0.21463, T_NOISE_FREE = 298.663;
    /**
     * Expected text area content of an empty data set. Rows recorded later are tab-separated in
     * these column labels' order and end in a newline, as recordDataAppendsTheShownValues builds
     * them.
     */
    private static final String HEADER = "Adiabatic CSTR Reactor Data for the reaction A + B --> Y + Z\n"
            + "Total Reactor Volume: 100 L\n"
            + "Inlet\tInlet\tInlet\tInlet\tInlet\tInlet\tOutlet\tOutlet\n"
            + "T (K)\tFlow (L/min)\tConc. A (M)\tConc. B (M)\tConc. Y (M)\tConc. Z (M)\tT (K)\tConc. Y (M)\n";

    /**
     * Set once in launch; component searches this frame's root pane for every lookup.
     */
    private static JFrame frame;
    /**
     * Used by act to reach the ActionMap of the view's application context.
     */
    private static FrameView view;

    /**
     * The await checks the instance's type before calling getApplication, so the frame and view
     * are read only once a CalneZoApp exists and its main frame is showing.
     */
    @BeforeClass
    public static void launch() throws Exception {
        CalneZoApp.main(new String[0]);
        await(() -> Application.getInstance() instanceof CalneZoApp
                && CalneZoApp.getApplication().getMainFrame().isShowing());
        frame = onEdt(() -> CalneZoApp.getApplication().getMainFrame());
        view = onEdt(() -> CalneZoApp.getApplication().getMainView());
    }

    /**
     * Clearing asks for confirmation in a dialog titled "Reset Warning"; OK restores the default
     * inlet and empties the data set, as clearDataSetResetsOnOkAndKeepsAllOnCancel checks. Waiting
     * until the dialog is gone keeps the test's first action from racing it.
     */
    @Before
    public void resetWithClear() throws Exception {
        act("clearDataSet");
        answer("Reset Warning", "OK");
        await(() -> !dialogShowing("Reset Warning"));
    }

    /**
     * Checks the start state: menu order, the default inlet texts, the two not-yet-steady
     * messages, a disabled record button and a data set holding only the header.
     */
    @Test
    public void startShowsTheDefaultInletAndAnEmptyDataSet() throws Exception {
        JMenuBar menuBar = onEdt(() -> frame.getJMenuBar());
        assertEquals("File", menuBar.getMenu(0).getText());
        assertEquals("Help", menuBar.getMenu(1).getText());
        assertInlet("298", "5.00", "0.50", "0.50", "0.00", "0.00");
        assertEquals("The system has not yet", text("outletConcLabel"));
        assertEquals("reached steady-state.", text("outletTemperatureLabel"));
        assertFalse(onEdt(() -> component("recordDataButton").isEnabled()));
        assertEquals(HEADER, text("outputTextArea"));
    }

    /**
     * Each committed value outside its range is replaced by the nearest bound: 400 K becomes 360,
     * a flow of 0.2 becomes 1.00, an A of 9 becomes 5.00 and a Z of -1 becomes 0.00.
     */
    @Test
    public void inletFieldsClampCommittedValuesToTheirRanges() throws Exception {
        commit("temperatureFormattedTextField", "400");
        commit("flowRateFormattedTextField", "0.2");
        commit("concAFormattedTextField", "9");
        commit("concZFormattedTextField", "-1");
        assertInlet("360", "1.00", "5.00", "0.50", "0.00", "0.00");
        // The clamp changes the field's value, here the Double 360.0, and not only its text.
        assertEquals(360.0, onEdt(() -> ((JFormattedTextField) component("temperatureFormattedTextField")).getValue()));
        // An in-range value is kept as typed, 2.5 shown as 2.50, while the earlier clamped fields
        // keep their values.
        commit("concBFormattedTextField", "2.5");
        assertInlet("360", "1.00", "5.00", "2.50", "0.00", "0.00");
    }

    @Test
    public void startExperimentSolvesForTheNoisyOutlet() throws Exception {
        runExperiment();
        assertEquals("Concentration of Y (M)", text("outletConcLabel"));
        // The value labels are parsed as plain doubles, so their text must be a bare number.
        double y = Double.parseDouble(text("outletConcValueLabel"));
        double t = Double.parseDouble(text("outletTemperatureValueLabel"));
        // Worked example: with 0.21463 and a tolerance of 0.00255, any shown Y from 0.21208 to
        // 0.21718 passes; 0.00005 is half the last of four decimals.
        assertEquals(Y_NOISE_FREE, y, 0.0025 + 0.00005);   // noise, then rounding to 4 decimals
        // With 298.663 and a tolerance of 2.15, shown whole-kelvin values 297 to 300 pass; 0.5 is
        // half a kelvin.
        assertEquals(T_NOISE_FREE, t, 1.65 + 0.5);          // noise, then rounding to whole K
        // The start button is enabled again after a run.
        assertTrue(onEdt(() -> component("startExptButton").isEnabled()));
    }

    @Test
    public void recordDataAppendsTheShownValues() throws Exception {
        runExperiment();
        act("addExperimentToDataSet");
        // The inlet part uses the default inlet texts, and the outlet part is read back from the
        // labels, so the expected row does not depend on the noise drawn in this run.
        String row = "298\t5.00\t0.50\t0.50\t0.00\t0.00\t" + text("outletTemperatureValueLabel") + "\t"
                + text("outletConcValueLabel") + "\n";
        assertEquals(HEADER + row, text("outputTextArea"));
    }

    @Test
    public void saveDataSetWritesTheTextAreaToTheApprovedFileOnly() throws Exception {
        runExperiment();
        act("addExperimentToDataSet");
        // A new temporary directory, so neither file can exist before the save.
        File dir = Files.createTempDirectory("calnezo").toFile();
        File saved = new File(dir, "data.txt");
        act("saveDataSet");
        JFileChooser chooser = awaitChooser();
        // The chooser is a Swing component, so its file is set and approved on the event thread.
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        String data = text("outputTextArea");
        // Polled, because the file is written after the dialog closes. The contents must equal the
        // text area exactly when read with the platform default charset.
        await(() -> saved.exists() && new String(Files.readAllBytes(saved.toPath())).equals(data));

        File cancelled = new File(dir, "cancelled.txt");
        act("saveDataSet");
        JFileChooser again = awaitChooser();
        EventQueue.invokeAndWait(() -> {
            again.setSelectedFile(cancelled);
            again.cancelSelection();
        });
        // The absence of the file is checked only once the cancelled chooser has closed.
        await(() -> !again.isShowing());
        assertFalse(cancelled.exists());
    }

    /**
     * Cancel must keep both the data set and the edited flow of 20.00. After another run, OK must
     * restore the header-only data set, the defaults, the not-yet message, a single-space value
     * label, a disabled record button and an enabled start button.
     */
    @Test
    public void clearDataSetResetsOnOkAndKeepsAllOnCancel() throws Exception {
        runExperiment();
        act("addExperimentToDataSet");
        commit("flowRateFormattedTextField", "20");
        String data = text("outputTextArea");

        act("clearDataSet");
        answer("Reset Warning", "Cancel");
        await(() -> !dialogShowing("Reset Warning"));
        assertEquals(data, text("outputTextArea"));
        assertInlet("298", "20.00", "0.50", "0.50", "0.00", "0.00");

        // A new run gives the OK path a shown outlet and an enabled record button to reset.
        runExperiment();
        act("clearDataSet");
        answer("Reset Warning", "OK");
        await(() -> !dialogShowing("Reset Warning"));
        assertEquals(HEADER, text("outputTextArea"));
        assertInlet("298", "5.00", "0.50", "0.50", "0.00", "0.00");
        assertEquals("The system has not yet", text("outletConcLabel"));
        assertEquals(" ", text("outletConcValueLabel"));
        assertFalse(onEdt(() -> component("recordDataButton").isEnabled()));
        assertTrue(onEdt(() -> component("startExptButton").isEnabled()));
    }

    @Test
    public void exitMenuItemAsksTheApplicationToExit() throws Exception {
        // Records the event passed to canExit, so the test can see that the exit request reached
        // the listener.
        AtomicReference<EventObject> asked = new AtomicReference<>();
        Application.ExitListener veto = new Application.ExitListener() {
            public boolean canExit(EventObject event) {
                asked.set(event);
                return false;   // keeps this test's JVM alive
            }
            public void willExit(EventObject event) {
            }
        };
        Application app = CalneZoApp.getApplication();
        app.addExitListener(veto);
        try {
            // doClick inside invokeAndWait runs the menu item's action before this returns, so
            // asked must already be set when the next line reads it.
            EventQueue.invokeAndWait(() -> ((AbstractButton) component("exitMenuItem")).doClick());
            assertNotNull(asked.get());
            assertEquals("Exit", onEdt(() -> ((AbstractButton) component("exitMenuItem")).getText()));
        } finally {
            // Removed in finally, so a failed assertion does not leave the veto registered for
            // later tests.
            app.removeExitListener(veto);
        }
    }

    @Test
    public void userGuideOpensWithItsTextAndCloses() throws Exception {
        // Two passes check that the guide opens again, with the same contents, after it has been
        // closed.
        for (int use = 0; use < 2; use++) {
            act("showUserGuide");
            JDialog guide = awaitDialog(d -> d instanceof CalneZoUserGuide);
            assertEquals("CalneZo User Guide", onEdt(() -> ((JLabel) find(guide, "userGuideTitleLabel")).getText()));
            String html = onEdt(() -> ((javax.swing.JEditorPane) find(guide, "userGuideEditorPane")).getText());
            // The guide's HTML must mention the Start Experiment button and the 270 to 360 K
            // range.
            assertTrue(html.contains("Start Experiment") && html.contains("270 to 360 K"));
            EventQueue.invokeAndWait(() -> ((JButton) find(guide, "closeButton")).doClick());
            // Checked at once, without polling: the test expects the close button to hide the
            // guide during the click.
            assertFalse(onEdt(guide::isVisible));
        }
    }

    @Test
    public void aboutBoxShowsTheProgramAndCloses() throws Exception {
        // Two passes check that the about box opens again after it has been closed.
        for (int use = 0; use < 2; use++) {
            act("showAboutBox");
            JDialog about = awaitDialog(d -> d instanceof CalneZoAboutBox);
            assertEquals("CalneZo", onEdt(() -> ((JLabel) find(about, "appTitleLabel")).getText()));
            assertEquals("1.0", onEdt(() -> ((JLabel) find(about, "appVersionLabel")).getText()));
            assertEquals("CalneZo", onEdt(() -> ((JLabel) find(about, "appVendorLabel")).getText()));
            EventQueue.invokeAndWait(() -> ((JButton) find(about, "closeButton")).doClick());
            // Unlike the user guide, the about box is polled until it is hidden.
            await(() -> !about.isVisible());
        }
    }

    // ---- helpers

    private static void runExperiment() throws Exception {
        // The record button becomes enabled once a run has produced an outlet, so this waits for
        // that as the sign the run is done.
        act("startExperiment");
        await(() -> component("recordDataButton").isEnabled());
    }

    /** Invokes the view's action later on the event thread, so a modal dialog it opens can be answered. */
    private static void act(String name) throws Exception {
        EventQueue.invokeLater(() -> view.getContext().getActionMap(view).get(name)
                .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, name)));
        // An empty task queued after the action returns only once the action has run, or has
        // blocked in a modal dialog whose nested event loop keeps the queue moving.
        EventQueue.invokeAndWait(() -> { });
    }

    /** Types the text into the field and commits it, as Enter does. */
    private static void commit(String field, String text) throws Exception {
        EventQueue.invokeAndWait(() -> {
            JFormattedTextField f = (JFormattedTextField) component(field);
            f.setText(text);
            try {
                // An unparsable text makes commitEdit throw; it is wrapped as unchecked to leave
                // the lambda, and invokeAndWait then rethrows it as an InvocationTargetException
                // that fails the test.
                f.commitEdit();
            } catch (java.text.ParseException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Expects six texts, in the order temperature, flow, A, B, Y, Z; fewer throws
     * ArrayIndexOutOfBoundsException. The field name is the assertion message, so a mismatch names
     * its field.
     */
    private static void assertInlet(String... texts) throws Exception {
        String[] fields = {"temperature", "flowRate", "concA", "concB", "concY", "concZ"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(fields[i], texts[i], text(fields[i] + "FormattedTextField"));
        }
    }

    /**
     * Setting the JOptionPane's value closes its dialog and returns that option to the code that
     * showed it. Any button text other than "OK" is answered as Cancel.
     */
    private static void answer(String title, String button) throws Exception {
        JDialog dialog = awaitDialog(d -> title.equals(d.getTitle()));
        EventQueue.invokeAndWait(() -> {
            JOptionPane pane = (JOptionPane) find(dialog, null, JOptionPane.class);
            pane.setValue("OK".equals(button) ? JOptionPane.OK_OPTION : JOptionPane.CANCEL_OPTION);
        });
    }

    private static JFileChooser awaitChooser() throws Exception {
        // Matches the first showing dialog that holds a JFileChooser anywhere inside it.
        JDialog dialog = awaitDialog(d -> find(d, null, JFileChooser.class) != null);
        return (JFileChooser) onEdt(() -> find(dialog, null, JFileChooser.class));
    }

    /**
     * Reads windows without onEdt; it is only called inside await, which already runs it on the
     * event thread.
     */
    private static boolean dialogShowing(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first showing dialog, in Window.getWindows order, that passes the predicate;
     * times out after the await limit.
     */
    private static JDialog awaitDialog(java.util.function.Predicate<JDialog> which) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        await(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && which.test((JDialog) w)) {
                    found.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /**
     * Only labels and text components are handled; any other component type throws
     * ClassCastException.
     */
    private static String text(String name) throws Exception {
        return onEdt(() -> {
            Component c = component(name);
            if (c instanceof JLabel) {
                return ((JLabel) c).getText();
            }
            return ((javax.swing.text.JTextComponent) c).getText();
        });
    }

    /**
     * Throws instead of returning null, so a missing or renamed component fails with its name.
     */
    private static Component component(String name) {
        Component c = find(frame.getRootPane(), name);
        if (c == null) {
            throw new AssertionError("no component named " + name);
        }
        return c;
    }

    private static Component find(Container root, String name) {
        return find(root, name, Component.class);
    }

    /** Depth-first search by name, or by type when name is null; menus are searched too. */
    private static Component find(Container root, String name, Class<?> type) {
        for (Component c : root instanceof javax.swing.JMenu
                ? ((javax.swing.JMenu) root).getMenuComponents() : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return c;
            }
            if (c instanceof Container) {
                Component inner = find((Container) c, name, type);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /**
     * Runs the call on the event thread and waits for it. A checked or runtime exception is
     * carried back and rethrown on the test thread; an Error such as component's AssertionError
     * escapes run and arrives wrapped by invokeAndWait.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /**
     * Polls every 50 ms for up to 20 seconds and throws AssertionError on timeout. The clock is
     * checked only after a false result, so a slow condition can run a little past the limit.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!onEdt(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
