package calnezo;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class CalneZoApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {
        // The view is handed this application so it can reach the shared context; show() then lets
        // the framework restore and display the main frame.
        show(new CalneZoView(this));
    }


    /**
     * Leaves the specified window as it is; no additional configuration
     * is applied.
     */
    @Override protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of CalneZoApp
     */
    public static CalneZoApp getApplication() {
        // Returns the single instance created by launch(); before launch() runs there is none to
        // return.
        return Application.getInstance(CalneZoApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(CalneZoApp.class, args);
    }
}
