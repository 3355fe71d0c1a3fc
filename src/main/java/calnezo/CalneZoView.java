/*
 * Simulates a steady-state, adiabatic stirred-tank reactor experiment for A + B --> Y + Z in a
 * Swing Application Framework frame. Six inlet fields are clamped to fixed ranges by their value
 * listeners. Start copies them into a background task that bisects the mole balance for outlet A,
 * derives outlet Y and temperature, and adds uniform noise. Back on the event thread the task
 * shows the outlet values and enables Record, which appends a tab-separated row to the data text
 * area. Save writes that text to a file, Clear resets everything, and any inlet edit or focus
 * disables Record again.
 */
package calnezo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.ActionMap;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import velvovan.NMBisectionEqn;
import velvovan.NMBisectionSolver;
import velvovan.NMResult;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;

public class CalneZoView extends FrameView {
    DecimalFormat threeSigFigs = new DecimalFormat("0.00E00");
    /**
     * Whole-number format used for temperatures and the reactor volume; with the default rounding,
     * 298.15 prints as "298".
     */
    DecimalFormat notScientific0 = new DecimalFormat("##0");
    /**
     * Two-decimal format used for flow rates, inlet concentrations and the range tooltips, e.g. 5
     * prints as "5.00".
     */
    DecimalFormat notScientific2 = new DecimalFormat("##0.00");
    /**
     * Four-decimal format used only for the displayed outlet concentration of Y, e.g. 0.10234
     * prints as "0.1023".
     */
    DecimalFormat notScientific4 = new DecimalFormat("##0.0000");

    /**
     * The most recent experiment task, kept so clearDataSet can cancel it. It is null until Start
     * is first pressed and is replaced on each press.
     */
    StartExperimentTask exptTask;

    /**
     * To initiate the Swing Application Framework
     *
     * @param app Single Frame App
     */
    public CalneZoView(SingleFrameApplication app) {
        // Order matters here. initComponents builds the fields and labels that every later step
        // touches. The ranges are assigned before any setValue call, so the clamping handlers
        // compare against real limits rather than the default zeros.
        super(app);
        // Initialize the GUI
        initComponents();
        
        // Set the reactor type
        reactorType = "Adiabatic CSTR";

        // Set parameters defining the reaction
        vReactor = 100.0;		// L, total reactor volume
        alpha = 1;		// reaction order wrt species A
        beta = 1;		// reaction order wrt species B
        // These constants feed the Arrhenius rate k = k0*exp(-actE/gasConst/T) in evalBisectionEqn
        // and the energy balance in adiabaticT.
        k0 = 7.32E7;	// L/mol/min, pre-exponential factor
        actE = 50000;		// cal/mol, activation energy
        deltaH = -10000;// cal/mol, heat of reaction
        rho = 1.0;	// density, assumed constant
        heatCapacity = 4186;	// J/mol/K, assumed constant

        // Set uncertainties used to simulate random noise
        concUncertainty = 0.0025;	// uniform error for concentration readings
        // Both uncertainties are half-widths: the task adds a uniform offset in [-u, u) to each
        // outlet reading. Temperatures therefore move by less than 1.65 K and Y concentrations by
        // less than 0.0025 M.
        temperatureUncertainty = 1.65;	// uniform error for temperature readings

        // Set input-related variables
        minimumInletT = 270; maximumInletT = 360;		// K, range for inlet temperature
        // The lower flow limit of 1.0 L/min keeps the residence time vReactor/flow finite, at most
        // 100 min with the 100 L volume; the upper limit gives 0.1 min.
        minimumInletFlow = 1.0; maximumInletFlow = 1000;// L/min, range for inlet flow rate
        minimumInletConcA = 0.01; maximumInletConcA = 5;
        minimumInletConcB = 0.01; maximumInletConcB = 5;
        minimumInletConcY = 0; maximumInletConcY = 5;
        minimumInletConcZ = 0; maximumInletConcZ = 5;
        // The same defaults are used here and by clearDataSet, so the start-up state and the reset
        // state stay equal.
        defaultInletTemperature = 298.15;				// K
        defaultInletFlowRate = 5;						// L/min
        defaultInletConcA = 0.5; defaultInletConcB = 0.5;// M
        defaultInletConcY = 0; defaultInletConcZ = 0;	// M
        // Used only in the exponent of the rate constant.
        gasConst = 8.3144;								// J/K/mol
        
        // Set up initial conditions for application
        inletTemperature = defaultInletTemperature;
        // The inlet fields mirror the text fields. Once a handler has run, each one lies inside
        // its range, and these are the numbers addExperimentToDataSet records.
        inletFlowRate = defaultInletFlowRate;
        inletConcA = defaultInletConcA;
        inletConcB = defaultInletConcB;
        inletConcY = defaultInletConcY;
        inletConcZ = defaultInletConcZ;

        // Outlet values start at the inlet defaults and are overwritten only by a converged task.
        outletConcY = defaultInletConcY;
        outletTemperature = defaultInletTemperature;

        // Initialize data in text fields
        temperatureFormattedTextField.setValue(inletTemperature);
        // Any "value" event these setValue calls fire reaches a handler whose inlet field already
        // holds the same number. The handler therefore writes nothing back, though it still
        // disables Record and shows the unsteady message.
        flowRateFormattedTextField.setValue(inletFlowRate);
        concAFormattedTextField.setValue(inletConcA);
        concBFormattedTextField.setValue(inletConcB);
        concYFormattedTextField.setValue(inletConcY);
        concZFormattedTextField.setValue(inletConcZ);

        // The tooltips show each allowed range, e.g. "270 to 360" for temperature and "1.00 to
        // 1000.00" for flow.
        String text = notScientific0.format(minimumInletT) + " to ";
        text += notScientific0.format(maximumInletT);
        temperatureFormattedTextField.setToolTipText(text);

        text = notScientific2.format(minimumInletFlow) + " to ";
        text += notScientific2.format(maximumInletFlow);
        flowRateFormattedTextField.setToolTipText(text);

        text = notScientific2.format(minimumInletConcA) + " to ";
        text += notScientific2.format(maximumInletConcA);
        concAFormattedTextField.setToolTipText(text);

        text = notScientific2.format(minimumInletConcB) + " to ";
        text += notScientific2.format(maximumInletConcB);
        concBFormattedTextField.setToolTipText(text);

        text = notScientific2.format(minimumInletConcY) + " to ";
        text += notScientific2.format(maximumInletConcY);
        concYFormattedTextField.setToolTipText(text);

        text = notScientific2.format(minimumInletConcZ) + " to ";
        text += notScientific2.format(maximumInletConcZ);
        concZFormattedTextField.setToolTipText(text);

        // Set up initial conditions for buttons and output
        recordDataButton.setEnabled(false);

        // Record stays disabled until succeeded enables it after a converged run. Meanwhile the
        // outlet labels show the two-line "not yet steady" message with blank value lines.
        outletConcLabel.setText(unsteady1);
        outletConcValueLabel.setText(space);
        outletTemperatureLabel.setText(unsteady2);
        outletTemperatureValueLabel.setText(space);

        // Eight tab-separated column titles, in the same order as the fields of each row built by
        // addExperimentToDataSet. clearDataSet rebuilds identical text, so a change here must be
        // made there as well. With the defaults the second line reads "Total Reactor Volume: 100
        // L".
        header = reactorType + " Reactor Data for the reaction A + B --> Y + Z\n";
        header += "Total Reactor Volume: " + notScientific0.format(vReactor);
        header += " L\n";
        header += "Inlet\tInlet\tInlet\tInlet\tInlet\tInlet\tOutlet\tOutlet\n";
        header += "T (K)\tFlow (L/min)\tConc. A (M)\tConc. B (M)\tConc. Y (M)\t";
        header += "Conc. Z (M)\tT (K)\tConc. Y (M)\n";
        outputTextArea.setText(header);

    }

    /**
     * Creates the about dialog on first use, centred on the main frame, and reuses the same
     * instance on every later call; the application's show call displays it.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = CalneZoApp.getApplication().getMainFrame();
            aboutBox = new CalneZoAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        CalneZoApp.getApplication().show(aboutBox);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Builds every component and wires each inlet field to a focus handler and a "value"
        // handler. It then lays out the panels with GroupLayout, binds buttons and menu items to
        // @Action methods by name, and installs the panel and menu bar into the frame.
        mainPanel = new javax.swing.JPanel();
        inletSettingsPanel = new javax.swing.JPanel();
        inletTemperatureLabel = new javax.swing.JLabel();
        flowRateLabel = new javax.swing.JLabel();
        temperatureFormattedTextField = new javax.swing.JFormattedTextField();
        flowRateFormattedTextField = new javax.swing.JFormattedTextField();
        concentrationLabel = new javax.swing.JLabel();
        concALabel = new javax.swing.JLabel();
        concAFormattedTextField = new javax.swing.JFormattedTextField();
        concBLabel = new javax.swing.JLabel();
        concBFormattedTextField = new javax.swing.JFormattedTextField();
        concYLabel = new javax.swing.JLabel();
        concYFormattedTextField = new javax.swing.JFormattedTextField();
        concZLabel = new javax.swing.JLabel();
        concZFormattedTextField = new javax.swing.JFormattedTextField();
        diagramLabel = new javax.swing.JLabel();
        startExptButton = new javax.swing.JButton();
        outletPanel = new javax.swing.JPanel();
        outletConcLabel = new javax.swing.JLabel();
        outletConcValueLabel = new javax.swing.JLabel();
        outletTemperatureLabel = new javax.swing.JLabel();
        outletTemperatureValueLabel = new javax.swing.JLabel();
        recordDataButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        outputTextArea = new javax.swing.JTextArea();
        saveButton = new javax.swing.JButton();
        clearButton = new javax.swing.JButton();
        dataSetLabel = new javax.swing.JLabel();
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu fileMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        userGuideMenuItem = new javax.swing.JMenuItem();

        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new java.awt.Dimension(900, 640));

        // Texts, fonts and the diagram icon come from the resource map of this class, looked up by
        // keys of the form "component.property".
        ResourceMap resourceMap = Application.getInstance(calnezo.CalneZoApp.class).getContext().getResourceMap(CalneZoView.class);
        inletSettingsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("inletSettingsPanel.border.title"))); // NOI18N
        inletSettingsPanel.setName("inletSettingsPanel"); // NOI18N
        inletSettingsPanel.setPreferredSize(new java.awt.Dimension(300, 300));

        inletTemperatureLabel.setText(resourceMap.getString("inletTemperatureLabel.text")); // NOI18N
        inletTemperatureLabel.setName("inletTemperatureLabel"); // NOI18N

        flowRateLabel.setText(resourceMap.getString("flowRateLabel.text")); // NOI18N
        flowRateLabel.setName("flowRateLabel"); // NOI18N

        // The temperature field formats with digit grouping and no decimals, so it shows whole
        // kelvin; the other numeric fields use two decimals.
        temperatureFormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0")))); // NOI18N
        temperatureFormattedTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        temperatureFormattedTextField.setText(resourceMap.getString("temperatureFormattedTextField.text")); // NOI18N
        temperatureFormattedTextField.setName("temperatureFormattedTextField"); // NOI18N
        temperatureFormattedTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                temperatureFormattedTextFieldFocusGained(evt);
            }
        });
        // This listener receives only "value" changes on the field, including the ones its handler
        // causes itself when it writes a clamped value back.
        temperatureFormattedTextField.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                newInletTemperature(evt);
            }
        });

        flowRateFormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00")))); // NOI18N
        flowRateFormattedTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        flowRateFormattedTextField.setText(resourceMap.getString("flowRateFormattedTextField.text")); // NOI18N
        flowRateFormattedTextField.setName("flowRateFormattedTextField"); // NOI18N
        flowRateFormattedTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                flowRateFormattedTextFieldFocusGained(evt);
            }
        });
        // The flow, A, B, Y and Z fields follow the same pattern as temperature. Gaining focus
        // disables Record, and a "value" change goes to the matching clamping handler.
        flowRateFormattedTextField.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                newInletFlowRate(evt);
            }
        });

        concentrationLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        concentrationLabel.setText(resourceMap.getString("concentrationLabel.text")); // NOI18N
        concentrationLabel.setName("concentrationLabel"); // NOI18N

        concALabel.setText(resourceMap.getString("concALabel.text")); // NOI18N
        concALabel.setName("concALabel"); // NOI18N

        concAFormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00")))); // NOI18N
        concAFormattedTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        concAFormattedTextField.setText(resourceMap.getString("concAFormattedTextField.text")); // NOI18N
        concAFormattedTextField.setName("concAFormattedTextField"); // NOI18N
        concAFormattedTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                concAFormattedTextFieldFocusGained(evt);
            }
        });
        concAFormattedTextField.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                newInletConcA(evt);
            }
        });

        concBLabel.setText(resourceMap.getString("concBLabel.text")); // NOI18N
        concBLabel.setName("concBLabel"); // NOI18N

        concBFormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00")))); // NOI18N
        concBFormattedTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        concBFormattedTextField.setText(resourceMap.getString("concBFormattedTextField.text")); // NOI18N
        concBFormattedTextField.setName("concBFormattedTextField"); // NOI18N
        concBFormattedTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                concBFormattedTextFieldFocusGained(evt);
            }
        });
        concBFormattedTextField.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                newInletConcB(evt);
            }
        });

        concYLabel.setText(resourceMap.getString("concYLabel.text")); // NOI18N
        concYLabel.setName("concYLabel"); // NOI18N

        concYFormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00")))); // NOI18N
        concYFormattedTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        concYFormattedTextField.setText(resourceMap.getString("concYFormattedTextField.text")); // NOI18N
        concYFormattedTextField.setName("concYFormattedTextField"); // NOI18N
        concYFormattedTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                concYFormattedTextFieldFocusGained(evt);
            }
        });
        concYFormattedTextField.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                newInletConcY(evt);
            }
        });

        concZLabel.setText(resourceMap.getString("concZLabel.text")); // NOI18N
        concZLabel.setName("concZLabel"); // NOI18N

        concZFormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00")))); // NOI18N
        concZFormattedTextField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        concZFormattedTextField.setText(resourceMap.getString("concZFormattedTextField.text")); // NOI18N
        concZFormattedTextField.setName("concZFormattedTextField"); // NOI18N
        concZFormattedTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                concZFormattedTextFieldFocusGained(evt);
            }
        });
        concZFormattedTextField.addPropertyChangeListener("value", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                newInletConcZ(evt);
            }
        });

        // Inlet panel: the temperature and flow labels share one column and their fields another,
        // followed by a heading and four label-and-field rows for the concentrations.
        javax.swing.GroupLayout inletSettingsPanelLayout = new javax.swing.GroupLayout(inletSettingsPanel);
        inletSettingsPanel.setLayout(inletSettingsPanelLayout);
        inletSettingsPanelLayout.setHorizontalGroup(
            inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(inletSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)

                    .addGroup(inletSettingsPanelLayout.createSequentialGroup()
                        .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(flowRateLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(inletTemperatureLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(flowRateFormattedTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                            .addComponent(temperatureFormattedTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)))

                    .addComponent(concentrationLabel,javax.swing.GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
                    
                    .addGroup(inletSettingsPanelLayout.createSequentialGroup()
                        .addComponent(concALabel, javax.swing.GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(concAFormattedTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE))

                    .addGroup(inletSettingsPanelLayout.createSequentialGroup()
                        .addComponent(concBLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(concBFormattedTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE))

                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, inletSettingsPanelLayout.createSequentialGroup()
                        .addComponent(concYLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(concYFormattedTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE))

                    .addGroup(inletSettingsPanelLayout.createSequentialGroup()
                        .addComponent(concZLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(concZFormattedTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 121, Short.MAX_VALUE)))
                .addContainerGap())
        );


        // Vertically, the temperature and flow rows are baseline-aligned pairs, followed by a
        // stretchable gap, the concentration heading and the four concentration rows.
        inletSettingsPanelLayout.setVerticalGroup(
            inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(inletSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(inletTemperatureLabel)
                    .addComponent(temperatureFormattedTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(flowRateLabel)
                    .addComponent(flowRateFormattedTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(concentrationLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(concALabel)
                    .addComponent(concAFormattedTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(concBLabel)
                    .addComponent(concBFormattedTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(concYLabel)
                    .addComponent(concYFormattedTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(inletSettingsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(concZLabel)
                    .addComponent(concZFormattedTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(17, 17, 17))
        );

        diagramLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        diagramLabel.setIcon(resourceMap.getIcon("diagramLabel.icon")); // NOI18N
        diagramLabel.setText(resourceMap.getString("diagramLabel.text")); // NOI18N
        diagramLabel.setName("diagramLabel"); // NOI18N

        // Action names must match the @Action method names of this class. "quit" is not defined
        // here; it comes from the application's own actions, to which the view's action map is
        // chained.
        ActionMap actionMap = Application.getInstance(calnezo.CalneZoApp.class).getContext().getActionMap(CalneZoView.class, this);
        // Calling setText after setAction replaces the action's text with the resource text for
        // this button.
        startExptButton.setAction(actionMap.get("startExperiment")); // NOI18N
        startExptButton.setText(resourceMap.getString("startExptButton.text")); // NOI18N
        startExptButton.setName("startExptButton"); // NOI18N

        outletPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(resourceMap.getString("outletPanel.border.title"))); // NOI18N
        outletPanel.setName("outletPanel"); // NOI18N

        outletConcLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        outletConcLabel.setText(resourceMap.getString("outletConcLabel.text")); // NOI18N
        outletConcLabel.setName("outletConcLabel"); // NOI18N

        outletConcValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        outletConcValueLabel.setText(resourceMap.getString("outletConcValueLabel.text")); // NOI18N
        outletConcValueLabel.setName("outletConcValueLabel"); // NOI18N

        outletTemperatureLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        outletTemperatureLabel.setText(resourceMap.getString("outletTemperatureLabel.text")); // NOI18N
        outletTemperatureLabel.setName("outletTemperatureLabel"); // NOI18N

        outletTemperatureValueLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        outletTemperatureValueLabel.setText(resourceMap.getString("outletTemperatureValueLabel.text")); // NOI18N
        outletTemperatureValueLabel.setName("outletTemperatureValueLabel"); // NOI18N

        // The outlet panel stacks the concentration caption and value above the temperature
        // caption and value, all centred.
        javax.swing.GroupLayout outletPanelLayout = new javax.swing.GroupLayout(outletPanel);
        outletPanel.setLayout(outletPanelLayout);
        outletPanelLayout.setHorizontalGroup(
            outletPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(outletPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(outletPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(outletTemperatureLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                    .addGroup(outletPanelLayout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addComponent(outletConcValueLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE))
                    .addComponent(outletConcLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                    .addComponent(outletTemperatureValueLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE))
                .addContainerGap())
        );
        outletPanelLayout.setVerticalGroup(
            outletPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(outletPanelLayout.createSequentialGroup()
                .addGap(32, 32, 32)
                .addComponent(outletConcLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(outletConcValueLabel)
                .addGap(30, 30, 30)
                .addComponent(outletTemperatureLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(outletTemperatureValueLabel)
                .addContainerGap(39, Short.MAX_VALUE))
        );

        // Record is bound to addExperimentToDataSet, and its enabled state is switched through
        // enableAddExpt.
        recordDataButton.setAction(actionMap.get("addExperimentToDataSet")); // NOI18N
        recordDataButton.setText(resourceMap.getString("recordDataButton.text")); // NOI18N
        recordDataButton.setName("recordDataButton"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The text area holds the whole data set as plain text, header included. saveDataSet
        // writes it exactly as shown, so any text typed into the area is saved too.
        outputTextArea.setColumns(20);
        outputTextArea.setFont(resourceMap.getFont("outputTextArea.font")); // NOI18N
        outputTextArea.setRows(5);
        outputTextArea.setName("outputTextArea"); // NOI18N
        jScrollPane1.setViewportView(outputTextArea);

        saveButton.setAction(actionMap.get("saveDataSet")); // NOI18N
        saveButton.setText(resourceMap.getString("saveButton.text")); // NOI18N
        saveButton.setName("saveButton"); // NOI18N

        clearButton.setAction(actionMap.get("clearDataSet")); // NOI18N
        clearButton.setText(resourceMap.getString("clearButton.text")); // NOI18N
        clearButton.setName("clearButton"); // NOI18N

        dataSetLabel.setFont(resourceMap.getFont("dataSetLabel.font")); // NOI18N
        dataSetLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dataSetLabel.setText(resourceMap.getString("dataSetLabel.text")); // NOI18N
        dataSetLabel.setName("dataSetLabel"); // NOI18N

        // Main panel: save and clear buttons share one row. The next row holds the inlet panel,
        // the diagram, and a column of the start button, outlet panel and record button. The data
        // area and its title span the full width.
        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)

        .addGroup(mainPanelLayout.createSequentialGroup()
                    .addGap(113, 113, 113)
                    .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, 188, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 284, Short.MAX_VALUE)
                    .addComponent(clearButton, javax.swing.GroupLayout.PREFERRED_SIZE, 188, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(131, 131, 131)
                )
            
        .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)

                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 892, Short.MAX_VALUE)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(inletSettingsPanel, javax.swing.GroupLayout.PREFERRED_SIZE, 238, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(diagramLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 388, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(recordDataButton, javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(startExptButton, javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(outletPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
                            javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
            .addComponent(dataSetLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 904, Short.MAX_VALUE)
        );

        // Vertically, the top row is followed by the data set title, the 242-pixel-high scroll
        // pane and the save/clear row.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)

        .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(diagramLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                        .addComponent(inletSettingsPanel, javax.swing.GroupLayout.Alignment.TRAILING,
                            javax.swing.GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                            .addGap(18, 18, 18)
                            .addComponent(startExptButton)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(outletPanel,javax.swing.GroupLayout.PREFERRED_SIZE,
                                javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGap(13, 13, 13)
                            .addComponent(recordDataButton)))
                .addGap(18, 18, 18)
                .addComponent(dataSetLabel)
                .addGap(16, 16, 16)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 242, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(saveButton)
                    .addComponent(clearButton))
                .addContainerGap())
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        // Exit runs the framework's quit action.
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        // The about item opens showAboutBox, and the user guide item below opens showUserGuide.
        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        userGuideMenuItem.setAction(actionMap.get("showUserGuide")); // NOI18N
        userGuideMenuItem.setText(resourceMap.getString("userGuideMenuItem.text")); // NOI18N
        userGuideMenuItem.setName("userGuideMenuItem"); // NOI18N
        helpMenu.add(userGuideMenuItem);

        menuBar.add(helpMenu);

        // FrameView places the main panel and menu bar into the application's frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }

    /**
     * Clamps the newly committed temperature to [minimumInletT, maximumInletT], stores it, and
     * writes the clamped value back to the field. Writing back fires this handler a second time;
     * that call reads the number now stored, skips the branch and ends the recursion. Example:
     * entering 400 stores and shows 360, while entering 300 stores 300 with no second change.
     * Every call, even with an unchanged value, disables Record and shows the unsteady outlet
     * message.
     */
    private void newInletTemperature(java.beans.PropertyChangeEvent evt) {
        enableAddExpt(false);
        setOutletUnsteady();
	// The value is read from the field, not from the event, so a re-fired event always sees the
	// current committed number.
	double newValue = ((Number)temperatureFormattedTextField.getValue()).doubleValue();
        // Comparing with the stored value is what stops the write-back below from looping.
        if (newValue != inletTemperature) {
            if (newValue < minimumInletT) {
                inletTemperature = minimumInletT;
            }
            else if (newValue > maximumInletT) {
                inletTemperature = maximumInletT;
            }
            else {
                inletTemperature = newValue;
            }
            temperatureFormattedTextField.setValue(inletTemperature);
        }
    }

    /**
     * Same clamping as temperature over 1.0 to 1000 L/min. For example, entering 0.5 stores and
     * shows 1.00, which bounds the residence time computed by the task.
     */
    private void newInletFlowRate(java.beans.PropertyChangeEvent evt) {
        enableAddExpt(false);
        setOutletUnsteady();
	double newValue = ((Number)flowRateFormattedTextField.getValue()).doubleValue();
        if (newValue != inletFlowRate) {
            if (newValue < minimumInletFlow) {
                inletFlowRate = minimumInletFlow;
            }
            else if (newValue > maximumInletFlow) {
                inletFlowRate = maximumInletFlow;
            }
            else {
                inletFlowRate = newValue;
            }
            flowRateFormattedTextField.setValue(inletFlowRate);
        }
    }

    /**
     * Same clamping for the inlet concentration of A, over 0.01 to 5 M.
     */
    private void newInletConcA(java.beans.PropertyChangeEvent evt) {
        enableAddExpt(false);
        setOutletUnsteady();
	double newValue = ((Number)concAFormattedTextField.getValue()).doubleValue();
        if (newValue != inletConcA) {
            if (newValue < minimumInletConcA) {
                inletConcA = minimumInletConcA;
            }
            else if (newValue > maximumInletConcA) {
                inletConcA = maximumInletConcA;
            }
            else {
                inletConcA = newValue;
            }
            concAFormattedTextField.setValue(inletConcA);
        }
    }

    /**
     * Same clamping for the inlet concentration of B, over 0.01 to 5 M.
     */
    private void newInletConcB(java.beans.PropertyChangeEvent evt) {
        enableAddExpt(false);
        setOutletUnsteady();
	double newValue = ((Number)concBFormattedTextField.getValue()).doubleValue();
        if (newValue != inletConcB) {
            if (newValue < minimumInletConcB) {
                inletConcB = minimumInletConcB;
            }
            else if (newValue > maximumInletConcB) {
                inletConcB = maximumInletConcB;
            }
            else {
                inletConcB = newValue;
            }
            concBFormattedTextField.setValue(inletConcB);
        }
    }

    /**
     * Same clamping for inlet Y, whose range of 0 to 5 M allows zero. Inlet Y only shifts the
     * computed outlet Y.
     */
    private void newInletConcY(java.beans.PropertyChangeEvent evt) {
        enableAddExpt(false);
        setOutletUnsteady();
	double newValue = ((Number)concYFormattedTextField.getValue()).doubleValue();
        if (newValue != inletConcY) {
            if (newValue < minimumInletConcY) {
                inletConcY = minimumInletConcY;
            }
            else if (newValue > maximumInletConcY) {
                inletConcY = maximumInletConcY;
            }
            else {
                inletConcY = newValue;
            }
            concYFormattedTextField.setValue(inletConcY);
        }
    }

    /**
     * Same clamping for inlet Z, over 0 to 5 M.
     */
    private void newInletConcZ(java.beans.PropertyChangeEvent evt) {
        enableAddExpt(false);
        setOutletUnsteady();
	double newValue = ((Number)concZFormattedTextField.getValue()).doubleValue();
        if (newValue != inletConcZ) {
            if (newValue < minimumInletConcZ) {
                inletConcZ = minimumInletConcZ;
            }
            else if (newValue > maximumInletConcZ) {
                inletConcZ = maximumInletConcZ;
            }
            else {
                inletConcZ = newValue;
            }
            concZFormattedTextField.setValue(inletConcZ);
        }
    }

    /**
     * Record is disabled as soon as an inlet field gains focus. This stops a row from being
     * recorded while an inlet may be changing away from the value the displayed result was
     * computed for.
     */
    private void temperatureFormattedTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        enableAddExpt(false);
    }

    private void flowRateFormattedTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        enableAddExpt(false);
    }

    private void concAFormattedTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        enableAddExpt(false);
    }

    private void concBFormattedTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        enableAddExpt(false);
    }

    private void concYFormattedTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        enableAddExpt(false);
    }

    private void concZFormattedTextFieldFocusGained(java.awt.event.FocusEvent evt) {
        enableAddExpt(false);
    }

    /**
     * Same create-once pattern as showAboutBox, applied to the user guide dialog.
     */
    @Action
    public void showUserGuide() {
        if (userGuide == null) {
            JFrame mainFrame = CalneZoApp.getApplication().getMainFrame();
            userGuide = new CalneZoUserGuide(mainFrame);
            userGuide.setLocationRelativeTo(mainFrame);
        }
        CalneZoApp.getApplication().show(userGuide);
    }

    @Action
    public Task startExperiment() {
        return exptTask = new StartExperimentTask(getApplication());
    }

    /**
     * Runs one simulated experiment. The solver calls evalBisectionEqn back for trial outlet A
     * concentrations, and the task writes outletConcY and outletTemperature of the view for
     * succeeded to display.
     */
    private class StartExperimentTask extends Task<Object, Void> implements NMBisectionEqn {
	/**
	 * Snapshot of the inlet fields taken on the event thread, so the background code never reads
	 * Swing components.
	 */
	double T0, VFR0, CA0, CB0, CY0, CZ0;
	double tau;  // reactor residence time
	/**
	 * Rate constant from the most recent evaluation, overwritten on every solver call.
	 */
	double k;
	/**
	 * Set in doInBackground and read in succeeded to choose between showing results and showing
	 * the failure message.
	 */
	boolean converged;

        StartExperimentTask(Application app) {
            // Runs on the EDT.  Copy GUI state that doInBackground()
            // depends on from parameters to StartExperimentTask fields, here.
            super(app);

            // Set variables to selected inlet settings for begin experiment
            T0 = ((Number)temperatureFormattedTextField.getValue()).doubleValue();
            VFR0 = ((Number)flowRateFormattedTextField.getValue()).doubleValue();
            CA0 = ((Number)concAFormattedTextField.getValue()).doubleValue();
            CB0 = ((Number)concBFormattedTextField.getValue()).doubleValue();
            CY0 = ((Number)concYFormattedTextField.getValue()).doubleValue();
            CZ0 = ((Number)concZFormattedTextField.getValue()).doubleValue();
            // With the defaults, 100 L at 5 L/min gives tau = 20 min; the clamped flow keeps tau
            // between 0.1 and 100.
            tau = vReactor/VFR0;

            // Disable controls that would affect the simulation while it runs
            enableStartExpt(false);
            // The fields and Start stay disabled until succeeded re-enables them. If clearDataSet
            // cancels the task instead, it re-enables them itself, because a cancelled task never
            // reaches succeeded.
            enableAddExpt(false);
            temperatureFormattedTextField.setEnabled(false);
            flowRateFormattedTextField.setEnabled(false);
            concAFormattedTextField.setEnabled(false);
            concBFormattedTextField.setEnabled(false);
            concYFormattedTextField.setEnabled(false);
            concZFormattedTextField.setEnabled(false);

            // Indicate that the system has not yet reached steady-state
            setOutletUnsteady();
        }

    /**
     * Brackets the outlet concentration of A between no conversion and full conversion of the
     * limiting reactant, then bisects to 1e-7. With first- or second-order terms, the residual is
     * negative at x = CA0, where only -tau*rate remains. It is positive at the other end, where
     * the limiting reactant and so the rate are zero, giving a sign change. On success it derives
     * outlet Y and temperature from the root; it always returns null, and results travel through
     * fields.
     */
    @Override
        protected Object doInBackground() {
            // This method runs on a background thread, so don't
            // reference the Swing GUI from here.

            converged = false;

            // The task passes itself as the equation, so the solver evaluates evalBisectionEqn on
            // its trial values.
            NMBisectionSolver theSolver = new NMBisectionSolver(this);
            // Tolerance handed to the solver together with the bracket.
            double accuracy = 1e-7;
            // set low bracket to CA0, high to CA0-CB0 if CA0 > CB0, else 0
            double[] limit = new double[2];
            // Example: CA0 = 0.8 and CB0 = 0.5 give the bracket [0.8, 0.3], where 0.3 is the A
            // left once all B is used. With the defaults, CA0 = CB0 = 0.5, the bracket is [0.5,
            // 0].
            limit[0] = CA0;
            if (CA0 > CB0) {
                limit[1] = (CA0 - CB0);
            }
            else {
                limit[1] = 0.0;
            }
            NMResult theResult = theSolver.solve(limit, accuracy);
            // Any nonzero solver status is treated as failure. The outlet fields are then left
            // untouched, and succeeded shows the failure message.
            if (theResult.getStatus() != 0) {
                converged = false;
            }
            else {
                converged = true;
                // Each mole of A consumed makes one mole of Y, so outlet Y is inlet Y plus CA0
                // minus the root. With the defaults and a root of 0.4, this is 0 + 0.5 - 0.4 = 0.1
                // M.
                outletConcY = CY0 + CA0 - theResult.getDoubleValue();
                // The temperature uses the same root, so both readings come from one steady state
                // before noise is added.
                outletTemperature = adiabaticT(theResult.getDoubleValue());
            
                // Add random noise to experimental results
                outletTemperature += temperatureUncertainty*(Math.random()*2. - 1.);
                // Math.random()*2 - 1 lies in [-1, 1), so each reading moves by a uniform amount
                // up to its uncertainty. Repeated runs at the same inlet settings therefore give
                // different results.
                outletConcY += concUncertainty*(Math.random()*2. - 1.);
            }
            return null;  // return no result
        }

    /**
     * Re-enables the inputs and Start, then branches on convergence. On success it shows the noisy
     * outlet concentration to four decimals and the temperature in whole kelvin, and enables
     * Record; otherwise it shows the four-line failure message and keeps Record off. Example:
     * 0.10234 M and 298.4 K appear as "0.1023" and "298".
     */
    @Override
        protected void succeeded(Object result) {
            // Runs on the EDT.  Update the GUI based on
            // the result computed by doInBackground().
            temperatureFormattedTextField.setEnabled(true);
            flowRateFormattedTextField.setEnabled(true);
            concAFormattedTextField.setEnabled(true);
            concBFormattedTextField.setEnabled(true);
            concYFormattedTextField.setEnabled(true);
            concZFormattedTextField.setEnabled(true);
            enableStartExpt(true);
            if (converged) {
                outletConcLabel.setText(steady1);
                outletConcValueLabel.setText(notScientific4.format(outletConcY));
                outletTemperatureLabel.setText(steady2);
                outletTemperatureValueLabel.setText(notScientific0.format(outletTemperature));

                enableAddExpt(true);
            }
            else {
                outletConcLabel.setText(calcFailed1);
                outletConcValueLabel.setText(calcFailed2);
                outletTemperatureLabel.setText(calcFailed3);
                outletTemperatureValueLabel.setText(calcFailed4);

                enableAddExpt(false);
            }
       
        }

	/**
	 * Residual of the steady-state mole balance for A at trial outlet concentration x: CA0 - CA -
	 * tau*rate, which is zero at the operating point. B falls by the same amount as A, so CB = CB0
	 * - (CA0 - x). The temperature, and with it k, follows from the energy balance at that
	 * conversion.
	 */
	public NMResult evalBisectionEqn(double x) {
                // Calculate concentrations of each species
		double CA = x;
                double CB = CB0 - CA0 + x;
                double CY = CY0 + CA0 - x;
                double CZ = CZ0 + CA0 - x;

                // Calculate temperature in reactor (adiabatically)
                double T = adiabaticT(CA);
                
                // Calculate value of rate constant, k
                k = k0 * Math.exp(-actE/gasConst/T);

                // Evaluate expression (level function value to zero)
                double rate = k;
                // Orders other than 1 or 2 add no concentration factor for that species.
                if (alpha == 2) {
                    rate *= CA*CA;
                }
                else if (alpha == 1) {
                    rate *= CA;
                }
                if (beta == 2) {
                    rate *= CB*CB;
                }
                else if (beta == 1) {
                    rate *= CB;
          	}
                // Each call returns a fresh result object holding only the residual.
                NMResult theResult = new NMResult();
		// Example with the defaults: tau=20, x=0.4, and T about 298.39 K, so k is about 0.129. The
		// rate is then about 0.129*0.4*0.4 = 0.0207, and the residual is 0.1 - 20*0.0207, about
		// -0.31.
		theResult.setDoubleValue(CA0 - CA - tau * rate);
		return theResult;
	}

        // Calculate temperature in reactor (adiabatically)
        public double adiabaticT(double CA) {
            // Energy balance: the rise is -deltaH*(CA0-CA)/rho/heatCapacity, since the converted
            // amount CA0-CA already includes tau. With the defaults and 0.1 M converted:
            // 10000*0.1/1/4186 is about 0.24 K, giving 298.39 K.
            double T = T0 - deltaH * (CA0 - CA)/rho/heatCapacity;
            // Called for every trial value during bisection and once more on the root in
            // doInBackground.
            return T;
        }
    }

    /** Action to clear the data set and reset the GUI */
    @Action
    public void clearDataSet() {
        // Asks for confirmation first. Any answer other than OK, including closing the dialog,
        // leaves the data and settings unchanged.
        JFrame mainFrame = CalneZoApp.getApplication().getMainFrame();
        int n = JOptionPane.showConfirmDialog(mainFrame,
            "The data set will be lost if not saved, continue?",
            "Reset Warning",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.ERROR_MESSAGE);
        // User pressed OK
        if (n == JOptionPane.OK_OPTION) {
            //If a background Task exists, cancel it and interrupt its thread
            if (exptTask != null) {
                // Interrupts a running task; on a task that has already finished, the cancel has
                // no effect. The code below re-enables the fields itself, because a cancelled task
                // skips succeeded.
                exptTask.cancel(true);
            }
            // Reset initial conditions for application
            inletTemperature = defaultInletTemperature;
            // The inlet values are reset before the fields are set below, so any handler those
            // calls fire sees no change and writes nothing back.
            inletFlowRate = defaultInletFlowRate;
            inletConcA = defaultInletConcA;
            inletConcB = defaultInletConcB;
            inletConcY = defaultInletConcY;
            inletConcZ = defaultInletConcZ;

            // Reset data in text fields
            temperatureFormattedTextField.setValue(inletTemperature);
            temperatureFormattedTextField.setEnabled(true);
            flowRateFormattedTextField.setValue(inletFlowRate);
            flowRateFormattedTextField.setEnabled(true);
            concAFormattedTextField.setValue(inletConcA);
            concAFormattedTextField.setEnabled(true);
            concBFormattedTextField.setValue(inletConcB);
            concBFormattedTextField.setEnabled(true);
            concYFormattedTextField.setValue(inletConcY);
            concYFormattedTextField.setEnabled(true);
            concZFormattedTextField.setValue(inletConcZ);
            concZFormattedTextField.setEnabled(true);

            // Reset buttons
            enableStartExpt(true);
            // Record stays off until a new run converges.
            enableAddExpt(false);

            // Indicate that the system has not yet reached steady-state
            setOutletUnsteady();

            // Reset data in output text area
            header = reactorType + " Reactor Data for the reaction A + B --> Y + Z\n";
            // Rebuilding the header discards every recorded row. The text must stay identical to
            // the header built in the constructor.
            header += "Total Reactor Volume: " + notScientific0.format(vReactor);
            header += " L\n";
            header += "Inlet\tInlet\tInlet\tInlet\tInlet\tInlet\tOutlet\tOutlet\n";
            header += "T (K)\tFlow (L/min)\tConc. A (M)\tConc. B (M)\tConc. Y (M)\t";
            header += "Conc. Z (M)\tT (K)\tConc. Y (M)\n";
            outputTextArea.setText(header);
        }
    }

    /** Action to add a data point to the data set */
    @Action
    public void addExperimentToDataSet() {
        // Builds one row in header order: the six inlet values from the inlet fields, then outlet
        // temperature and outlet Y. Example with the defaults:
        // "298\t5.00\t0.50\t0.50\t0.00\t0.00\t", followed by the two outlet readings.
        String newData = notScientific0.format(inletTemperature) + "\t";  // new data record
        newData += notScientific2.format(inletFlowRate) + "\t";
        newData += notScientific2.format(inletConcA) + "\t";
        newData += notScientific2.format(inletConcB) + "\t";
        newData += notScientific2.format(inletConcY) + "\t";
        newData += notScientific2.format(inletConcZ) + "\t";
        // The outlet columns copy the label text, so they carry the displayed rounding (whole
        // kelvin, four decimals) rather than the full values.
        newData += outletTemperatureValueLabel.getText() + "\t";
        newData += outletConcValueLabel.getText() + "\n";
        // Rows accumulate in the text area until Clear is confirmed; nothing reaches disk until
        // saveDataSet runs.
        outputTextArea.append(newData);
    }

    /** Action to save a data set to a file */
    @Action
    public void saveDataSet() throws IOException {
        JFrame mainFrame = CalneZoApp.getApplication().getMainFrame();
        final JFileChooser fc = new JFileChooser();
        // The dialog blocks until the user approves, cancels or closes it.
        int returnVal = fc.showSaveDialog(mainFrame);
        // User selected file
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File dataFile = fc.getSelectedFile();
            // An IOException from opening or writing propagates out of the action, and the file is
            // closed either way.
            try (FileWriter outputStream = new FileWriter(dataFile)) {
                // Writes the text area's entire content, header and rows, replacing whatever the
                // chosen file held. FileWriter uses the platform's default character encoding.
                outputTextArea.write(outputStream);
            }
        }

        // User selected cancel option
        else {
            // Cancel, closing the dialog or a chooser error all end here without writing anything.
            return;
        }
    }


    // Enable/disable the add experiment and start experiment buttons

    public void enableAddExpt(boolean enable) {
        // Changes the button only when the requested state differs, so the frequent calls from
        // handlers and focus events repeat no work.
        if (enable != recordDataButton.isEnabled()) {
            recordDataButton.setEnabled(enable);
        }
    }

    public void enableStartExpt(boolean enable) {
        // Same guard for Start, which a run disables and succeeded or clearDataSet re-enables.
        if (enable != startExptButton.isEnabled()) {
            startExptButton.setEnabled(enable);
        }
    }

    public void setOutletUnsteady() {
        // Indicate that the system has not yet reached steady-state
        outletConcLabel.setText(unsteady1);
        // The value labels get a single space instead of numbers, so stale results vanish as soon
        // as any inlet changes.
        outletConcValueLabel.setText(space);
        outletTemperatureLabel.setText(unsteady2);
        outletTemperatureValueLabel.setText(space);
    }
    // Constants not defined in the resources file
    private String unsteady1 = "The system has not yet";
    /**
     * The messages are shown in pairs across the caption and value labels; the failure text spans
     * all four labels.
     */
    private String unsteady2 = "reached steady-state.";
    private String steady1 = "Concentration of Y (M)";
    private String steady2 = "Temperature (K)";
    private String calcFailed1 = "Something went wrong";
    private String calcFailed2 = "in the simulator.";
    private String calcFailed3 = "Try again with";
    private String calcFailed4 = "different inlet settings.";
    private String space = " ";

    // Other class constants
    private String header;              // message in text field above data table
    private int alpha;					// reaction order wrt species A
    private int beta;                   // reaction order wrt species B

    private String reactorType;			// text to indicate reactor type
    private double vReactor;            // L, total reactor volume
    private double k0;                  // L/mol/min, pre-exponential factor
    private double actE;                // cal/mol, activation energy
    /**
     * Negative for an exothermic reaction, so adiabaticT raises the temperature above T0 as A is
     * converted.
     */
    private double deltaH;              // cal/mol, heat of reaction
    private double rho;                 // density, assumed constant
    private double heatCapacity;        // J/mol/K, assumed constant
    private double gasConst;            // J/K/mol

    // Set uncertainties used to simulate random noise
    private double concUncertainty;     // uniform error for concentration readings
    private double temperatureUncertainty;  // uniform error for temperature readings

    // Set input-related variables
    private double minimumInletT;       // K, range for inlet temperature - low end
    /**
     * Each min/max pair is enforced by the matching inlet handler, and the constructor builds the
     * field tooltips from them.
     */
    private double maximumInletT;       // K, range for inlet temperature - high end
    private double minimumInletFlow;    // L/min, range for inlet flow rate - low end
    private double maximumInletFlow;    // L/min, range for inlet flow rate - high end
    private double minimumInletConcA;   // M, range for inlet conc of A - low end
    private double maximumInletConcA;   // M, range for inlet conc of A - high end
    private double minimumInletConcB;   // M, range for inlet conc of B - low end
    private double maximumInletConcB;   // M, range for inlet conc of B - high end
    private double minimumInletConcY;   // M, range for inlet conc of Y - low end
    private double maximumInletConcY;   // M, range for inlet conc of Y - high end
    private double minimumInletConcZ;   // M, range for inlet conc of Z - low end
    private double maximumInletConcZ;   // M, range for inlet conc of Z - high end

    // Set up constant values associated with default inlet settings
    private double defaultInletTemperature;// K
    private double defaultInletFlowRate;	// L/min
    private double defaultInletConcA;	// M
    private double defaultInletConcB;    // M
    private double defaultInletConcY;    // M
    private double defaultInletConcZ;    // M
     
    // Current values for inlet settings
    private double inletTemperature;    // K
    /**
     * After any handler has run, these hold clamped values. They, rather than the task snapshot,
     * go into recorded rows.
     */
    private double inletFlowRate;       // L/min
    private double inletConcA;          // M
    private double inletConcB;          // M
    private double inletConcY;          // M
    private double inletConcZ;          // M

    // Current values for outlet values
    private double outletConcY;         // M
    /**
     * Written by the background task and read by succeeded on the event thread.
     */
    private double outletTemperature;   // K

     /** Panel where inlet settings are set */
    private javax.swing.JPanel inletSettingsPanel;

    /** Label for text field used for inlet temperature */
    private javax.swing.JLabel inletTemperatureLabel;

    /** Text field used for input of inlet temperature */
    private javax.swing.JFormattedTextField temperatureFormattedTextField;

    /** Label for text field used for inlet flow rate */
    private javax.swing.JLabel flowRateLabel;

    /** Text field used for input of inlet flow rate */
    private javax.swing.JFormattedTextField flowRateFormattedTextField;

    /** Heading label for the inlet concentration fields */
    private javax.swing.JLabel concentrationLabel;

    /** Label for text field used for inlet concentration of A */
    private javax.swing.JLabel concALabel;

    /** Text field used for input of inlet concentration of A */
    private javax.swing.JFormattedTextField concAFormattedTextField;

    /** Label for text field used for inlet concentration of B */
    private javax.swing.JLabel concBLabel;

    /** Text field used for input of inlet concentration of B */
    private javax.swing.JFormattedTextField concBFormattedTextField;

    /** Label for text field used for inlet concentration of Y */
    private javax.swing.JLabel concYLabel;

    /** Text field used for input of inlet concentration of Y */
    private javax.swing.JFormattedTextField concYFormattedTextField;

    /** Label for text field used for inlet concentration of Z */
    private javax.swing.JLabel concZLabel;

    /** Text field used for input of inlet concentration of Z */
    private javax.swing.JFormattedTextField concZFormattedTextField;

    /** Label for diagram of the reactor */
    private javax.swing.JLabel diagramLabel;

    /** Panel used for output display from calculation */
    private javax.swing.JPanel outletPanel;

    /** Label for label - concentration of Y at outlet */
    private javax.swing.JLabel outletConcLabel;

    /** Label for display of outlet concentration value */
    private javax.swing.JLabel outletConcValueLabel;

    /** Label for outlet temperature display */
    private javax.swing.JLabel outletTemperatureLabel;

    /** Label for outlet temperature value display */
    private javax.swing.JLabel outletTemperatureValueLabel;

    /** Button used to start an experiment */
    private javax.swing.JButton startExptButton;

    /** Button used to add a data row to the output text */
    private javax.swing.JButton recordDataButton;

    /** Scroll pane holding the data set text area */
    private javax.swing.JScrollPane jScrollPane1;

    /** Text area used to display the data set */
    private javax.swing.JTextArea outputTextArea;

    /** Button to save the data set to a file */
    private javax.swing.JButton saveButton;

    /** Button to clear the data set and return to originally defined state */
    private javax.swing.JButton clearButton;

    /** Label for data set */
    private javax.swing.JLabel dataSetLabel;

    /**
     * Menu item bound to showUserGuide.
     */
    private JMenuItem userGuideMenuItem;

    // These are accessed by actions based on the @Action annotation
    private JDialog aboutBox;
    /**
     * Both dialogs stay null until first requested and are then reused for the life of the view.
     */
    private JDialog userGuide;

    private javax.swing.JMenuBar menuBar;
    private javax.swing.JPanel mainPanel;

}
