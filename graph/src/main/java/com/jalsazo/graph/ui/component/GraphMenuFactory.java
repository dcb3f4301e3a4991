/*
 * Builds the SWT pop-up menu for a graph component and connects each menu item to the graph's
 * action handler or directly to the extended graph. Menus are filled through ToolsConfigurationSet
 * objects registered with the component's tool configuration manager, and a
 * DefaultMenuConfigurationListener built around this factory is attached to each set. Every item
 * is made by the three-argument createItem, which recomputes the item's enabled state from a
 * validator each time the owning menu opens. The start, pause, stop, add-cursor and remove-cursor
 * items are kept in the inherited itemMap, keyed by their element text, so the action-state and
 * cursor callbacks this class registers for can enable or disable them later.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.action.GraphActionHandler;
import com.jalsazo.graph.action.IActionHandler;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.constant.DataLineState;
import com.jalsazo.graph.constant.GraphActionState;
import com.jalsazo.graph.dsp.resampler.ResamplerMode;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.ICursorListener;
import com.jalsazo.graph.ui.component.configuration.DefaultMenuConfigurationListener;
import com.jalsazo.graph.ui.component.configuration.ToolElement;
import com.jalsazo.graph.ui.component.configuration.ToolsConfigurationSet;
import com.jalsazo.graph.util.GraphUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will be used to create menu corresponding to all the tool
 * available on the component; Also user can able to configure the tool on
 * component using the instance of this class From {@link GraphComponent}.
 * 
 *
 */
public class GraphMenuFactory extends AbstractToolFactory<MenuItem, Menu> implements IGraphToolFactory<MenuItem, Menu>,
        PropertyChangeListener, ICursorListener {
    /**
     * Logs the IOExceptions raised by the CSV export, import and merge actions.
     */
    final Logger logger = LoggerFactory.getLogger(GraphMenuFactory.class);

    /**
     * Requires the graph component to have created its extended graph already; otherwise it throws
     * IllegalStateException. The item map and component reference are set before that check. Only
     * after the check passes does the factory register itself as a cursor listener and as a
     * listener on the action handler, which is how propertyChange and the cursor callbacks reach
     * it.
     */
    public GraphMenuFactory(GraphComponent graphComponent) {
        // One configuration listener, built around this factory, is shared by the default set here
        // and the expert set in createExpert.
        defaultToolConfigurationListener = new DefaultMenuConfigurationListener(this);
        XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();

        this.itemMap = new HashMap<String, MenuItem>();
        this.graphComponent = graphComponent;

        if (xyGraphExtn == null) {
            throw new IllegalStateException("Graph Component not yet Created!!!!");
        }
        // Registration makes cursorAdded, cursorUpdated and cursorRemove run when the graph's
        // cursors change.
        xyGraphExtn.addCursorListener(this);
        IActionHandler actionHandler = xyGraphExtn.getAction();
        // The handler is given this factory as a PropertyChangeListener; propertyChange turns its
        // action-state events into enabling or disabling the start, pause and stop items.
        actionHandler.addListener(this);
    }

    /**
     * Fills the given menu with the default tool configuration.
     */
    public void createDefaultMenuItem(Menu menu) {

        // The set is tied to the given menu and registered with the component's manager before any
        // element is added to it.
        ToolsConfigurationSet defaultConfiguration = new ToolsConfigurationSet(menu);
        graphComponent.getToolConfigurationManager().addConfiguration(defaultConfiguration);
        // The listener is attached before the first add, so it is already present for every
        // element this method adds.
        defaultConfiguration.addToolConfigurationListener(defaultToolConfigurationListener);

        defaultConfiguration.add(ToolElement.START, true);
        defaultConfiguration.add(ToolElement.PAUSE, true);
        defaultConfiguration.add(ToolElement.STOP, true);
        // Separators are appended straight to the menu. SWT places a new MenuItem at the end of
        // its menu, so each separator falls after the items created so far, splitting run control,
        // view tools and sample clearing into groups.
        new MenuItem(menu, SWT.SEPARATOR);
        defaultConfiguration.add(ToolElement.PANN, true);
        defaultConfiguration.add(ToolElement.RUBBERZOOM, true);
        defaultConfiguration.add(ToolElement.CURSORZOOM, true);
        defaultConfiguration.add(ToolElement.RESET, true);
        defaultConfiguration.add(ToolElement.RESETCURSOR, true);
        new MenuItem(menu, SWT.SEPARATOR);
        defaultConfiguration.add(ToolElement.CLEARSAMPLES, true);

        defaultConfiguration.add(ToolElement.SETTINGS, true);
        new MenuItem(menu, SWT.SEPARATOR);
        // EXPERT is added last, after the final separator; createExpert builds that entry together
        // with its own submenu.
        defaultConfiguration.add(ToolElement.EXPERT, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createExpert(Menu menu) {
        // The expert item is made like any other item through createItem, then given a drop-down
        // submenu owned by that item.
        MenuItem expert = createItem(menu, ToolElement.EXPERT);
        Menu subMenu = new Menu(expert);
        // The submenu has its own configuration set, registered with the same manager and using
        // the same listener as the top-level menu, so its elements go into subMenu rather than
        // into the parent menu.
        ToolsConfigurationSet expertConfiguration = new ToolsConfigurationSet(subMenu);
        graphComponent.getToolConfigurationManager().addConfiguration(expertConfiguration);
        expertConfiguration.addToolConfigurationListener(defaultToolConfigurationListener);
        expertConfiguration.add(ToolElement.SNAPSHOT, true);
        expertConfiguration.add(ToolElement.EXPORTCSV, true);
        expertConfiguration.add(ToolElement.IMPORTCSV, true);
        expertConfiguration.add(ToolElement.CLEARDATALINE, true);
        // Separators split the submenu into file and data-line actions, cursors, markers,
        // boundaries and thresholds.
        new MenuItem(subMenu, SWT.SEPARATOR);
        expertConfiguration.add(ToolElement.ADDCURSOR, true);
        expertConfiguration.add(ToolElement.REMOVECURSOR, true);
        new MenuItem(subMenu, SWT.SEPARATOR);
        expertConfiguration.add(ToolElement.ADDMARKER, true);
        expertConfiguration.add(ToolElement.REMOVEMARKER, true);
        new MenuItem(subMenu, SWT.SEPARATOR);
        expertConfiguration.add(ToolElement.ADDBOUNDARY, true);
        expertConfiguration.add(ToolElement.REMOVEBOUNDARY, true);
        new MenuItem(subMenu, SWT.SEPARATOR);
        expertConfiguration.add(ToolElement.ADDTHRESHOLD, true);
        expertConfiguration.add(ToolElement.REMOVETHRESHOLD, true);

        // setMenu links the submenu to the expert item, so the submenu opens from that item.
        expert.setMenu(subMenu);
        return expert;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createItem(Menu menu, ToolElement element) {

        // Items made through this overload get a MenuValidatorStub, so their enabled state is
        // whatever that stub reports each time the menu opens.
        return createItem(menu, element, new MenuValidatorStub());
    }

    /**
     * Creates a menu item whose enabled state is refreshed by the validator
     * each time the menu is shown.
     */
    public MenuItem createItem(Menu menu, ToolElement element, IMenuValidator validator) {
        // Style, text and image all come from the tool element, so one element always yields the
        // same kind of item.
        final MenuItem item = new MenuItem(menu, element.getMenuStyle());
        item.setText(element.getText());
        item.setImage(element.getImage());
        // The listener goes on the parent menu, not on the item, because SWT sends menuShown to a
        // menu.
        final MenuAdapter menuListener = new MenuAdapter() {

            @Override
            public void menuShown(MenuEvent e) {
                // Enabled state is computed at show time, so it reflects the graph as it is when
                // the user opens the menu, not as it was when the item was built.
                item.setEnabled(validator.isEnabled());
            }

        };
        menu.addMenuListener(menuListener);
        // The listener leaves the menu with its item, so a removed item is not validated again.
        item.addDisposeListener(e -> menu.removeMenuListener(menuListener));

        return item;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeItem(MenuItem item) {

        // Items of a submenu are removed first, recursively, so their listeners and map entries
        // are cleared before the parent item is disposed.
        if (item.getMenu() != null) {
            for (MenuItem itm : item.getMenu().getItems()) {
                removeItem(itm);
            }
        }

        // Each selection listener is removed under both Selection and DefaultSelection, because
        // SWT registers an added SelectionListener for both event types.
        for (Listener listener : item.getListeners(SWT.Selection)) {
            item.removeListener(SWT.Selection, listener);
            item.removeListener(SWT.DefaultSelection, listener);
        }
        String toRemove = null;

        // The map is keyed by text, so the key is found by a linear search over its values, taking
        // the first key whose item equals this one. Items never put in the map, such as the pan or
        // reset items, leave toRemove null and are only disposed.
        for (String key : itemMap.keySet()) {
            if (itemMap.get(key).equals(item)) {
                toRemove = key;
                break;
            }
        }
        if (toRemove != null) {
            itemMap.remove(toRemove);
        }
        // Disposal comes last and also fires the dispose listener from createItem, which detaches
        // this item's menuShown listener from the parent menu.
        item.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Only GRAPH_ACTION_STATE events whose source is a GraphActionHandler and whose new value
        // is a GraphActionState are handled; every other event is ignored.
        if (evt.getPropertyName().equals(GraphActionHandler.GRAPH_ACTION_STATE) && evt.getSource() instanceof GraphActionHandler
                && evt.getNewValue() instanceof GraphActionState) {
            GraphActionState graphActionState = (GraphActionState) evt.getNewValue();
            // Each lookup returns null when the menu was built without that element, so every
            // setEnabled call below is guarded.
            MenuItem start = itemMap.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Start);
            MenuItem stop = itemMap.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Stop);
            MenuItem pause = itemMap.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Pause);

            // Example: a START event disables start and enables stop and pause; STOP enables only
            // start; PAUSE and PAUSE_AND_STOP disable pause and enable start and stop; IMPORTCSV
            // disables all three.
            switch (graphActionState) {
            case START:
                if (start != null)
                    start.setEnabled(false);
                if (stop != null)
                    stop.setEnabled(true);
                if (pause != null)
                    pause.setEnabled(true);
                break;
            case STOP:
                if (stop != null)
                    stop.setEnabled(false);
                if (start != null)
                    start.setEnabled(true);
                if (pause != null)
                    pause.setEnabled(false);
                break;
            case PAUSE_AND_STOP:
            case PAUSE:
                if (pause != null)
                    pause.setEnabled(false);
                if (start != null)
                    start.setEnabled(true);
                if (stop != null)
                    stop.setEnabled(true);
                break;
            case IMPORTCSV:
                if (start != null)
                    start.setEnabled(false);
                if (stop != null)
                    stop.setEnabled(false);
                if (pause != null)
                    pause.setEnabled(false);
            // Any other state leaves the three items as they are.
            default:
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createStart(java.lang
     * .Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createStart(Menu menu) {
        // Selecting the item only asks the action handler to start; the item's own enabled state
        // is changed by propertyChange, not here.
        MenuItem start = createItem(menu, ToolElement.START);

        start.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().start();

            }
        });
        // Registered under the element text so propertyChange can find the item.
        itemMap.put(ToolElement.START.getText(), start);
        return start;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createPause(java.lang
     * .Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createPause(Menu menu) {
        MenuItem pause = createItem(menu, ToolElement.PAUSE);

        pause.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().pause();

            }
        });
        // Registered under the element text so propertyChange can enable or disable the item.
        itemMap.put(ToolElement.PAUSE.getText(), pause);
        return pause;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createStop(java.lang
     * .Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createStop(Menu menu) {
        MenuItem stop = createItem(menu, ToolElement.STOP);

        stop.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().stop();

            }
        });
        // Registered under the element text so propertyChange can enable or disable the item.
        itemMap.put(ToolElement.STOP.getText(), stop);
        return stop;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createPann(java.lang
     * .Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createPann(Menu menu) {
        MenuItem pann = createItem(menu, ToolElement.PANN);

        pann.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Delegates to the action handler; this item is not stored in itemMap, so no
                // callback here changes its state.
                graphComponent.getXyGraphExtn().getAction().activatePanning();

            }
        });
        return pann;

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createRubberZoom(java
     * .lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createRubberZoom(Menu menu) {
        MenuItem rubberZoom = createItem(menu, ToolElement.RUBBERZOOM);

        rubberZoom.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().activateRubberZoom();

            }
        });
        return rubberZoom;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createClearSamples(java
     * .lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createClearSamples(Menu menu) {
        MenuItem clear = createItem(menu, ToolElement.CLEARSAMPLES);

        clear.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Goes through the action handler, unlike processClearDataLines, which removes
                // whole imported data lines from the graph.
                graphComponent.getXyGraphExtn().getAction().clear();

            }
        });
        return clear;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createClearDataLines(
     * java.lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createClearDataLines(Menu menu) {
        // Enabled state comes from getCSVDataLinesValidator each time the menu opens; selection
        // runs processClearDataLines.
        MenuItem clear = createItem(menu, ToolElement.CLEARDATALINE, getCSVDataLinesValidator());

        clear.addSelectionListener(new SelectionAdapter() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void widgetSelected(SelectionEvent e) {

                processClearDataLines();

            }
        });
        return clear;
    }

    /**
     * clears the data line loaded from CSV
     */
    public void processClearDataLines() {
        // Iterates over a copy of the graph's data line list, so removeDataLine can change the
        // graph's own list without disturbing the loop. Only lines whose state is IMPORTCSV are
        // removed, and lines in any other state stay. With no imported lines, nothing is removed.
        XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
        List<IDataLine> tempDataLineList = new ArrayList<IDataLine>(xyGraphExtn.getDataLineList());

        for (IDataLine dataLine : tempDataLineList) {
            if (dataLine.getDataLineState() == DataLineState.IMPORTCSV) {
                xyGraphExtn.removeDataLine(dataLine);
            }
        }
        // Clearing the local copy only drops its references; the graph's own list is not affected.
        tempDataLineList.clear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createReset(java.lang
     * .Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createReset(Menu menu) {
        MenuItem reset = createItem(menu, ToolElement.RESET);

        reset.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().resetGraph();

            }
        });
        return reset;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createUndo(Menu menu) {
        // UNDO and REDO are not in the default or expert sets built here, so these items appear
        // only when another configuration adds them.
        MenuItem undo = createItem(menu, ToolElement.UNDO);

        undo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().activateUndo();

            }
        });
        return undo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createRedo(Menu menu) {
        MenuItem redo = createItem(menu, ToolElement.REDO);

        redo.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().activateRedo();

            }
        });
        return redo;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createSnapshot(Menu menu) {
        // Selecting the item asks the action handler to save a snapshot.
        MenuItem snapshot = createItem(menu, ToolElement.SNAPSHOT);

        snapshot.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().saveSnapshot();

            }
        });
        return snapshot;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createSetting(java.lang
     * .Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createSetting(Menu menu) {
        // Uses the empty-data-lines validator, the same one the export item uses.
        MenuItem setting = createItem(menu, ToolElement.SETTINGS, getEmptyDataLinesValidator());

        setting.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().activateSetting();

            }
        });
        return setting;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createRestoreCursor(
     * java.lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createRestoreCursor(Menu menu) {
        MenuItem restore = createItem(menu, ToolElement.RESETCURSOR);

        restore.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().restoreAction();

            }
        });
        return restore;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createAddCursor(java
     * .lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createAddCursor(Menu menu) {
        // Enabled state comes from getAddCursorValidator each time the menu opens; the item is
        // also kept in itemMap so cursorRemove can enable it again.
        MenuItem addCursor = createItem(menu, ToolElement.ADDCURSOR, getAddCursorValidator());

        addCursor.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                xyGraphExtn.getAction().addCursor();
            }
        });
        itemMap.put(ToolElement.ADDCURSOR.getText(), addCursor);
        return addCursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createRemoveCursor(Menu menu) {
        // Enabled state comes from getRemoveCursorValidator each time the menu opens.
        MenuItem removeCursor = createItem(menu, ToolElement.REMOVECURSOR, getRemoveCursorValidator());

        removeCursor.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
                xyGraphExtn.getAction().removeCursor();

            }
        });
        itemMap.put(ToolElement.REMOVECURSOR.getText(), removeCursor);
        return removeCursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createCursorZoom(Menu menu) {
        MenuItem cursorZoom = createItem(menu, ToolElement.CURSORZOOM);

        cursorZoom.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                graphComponent.getXyGraphExtn().getAction().performCursorZoom();

            }
        });
        return cursorZoom;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createExportCSV(java
     * .lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createExportCSV(final Menu menu) {
        // The menu's parent becomes the file dialog's parent through processExportCSV.
        MenuItem exportCSV = createItem(menu, ToolElement.EXPORTCSV, getEmptyDataLinesValidator());
        exportCSV.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                processExportCSV(menu.getParent());
            }
        });
        return exportCSV;

    }

    /**
     * Shows an error box and returns before any file dialog when the graph has no data lines.
     * Otherwise the save dialog opens in the user's home directory, and a null path, which callers
     * treat as no selection, exports nothing. An IOException is logged and shown to the user in an
     * error box.
     */
    public void processExportCSV(Composite parent) {
        // Message boxes use the active workbench window's shell rather than the given parent, so
        // this needs a running workbench with an active window.
        Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The check runs before the dialog opens, so with zero data lines the user never picks a
        // file.
        if (graphComponent.getXyGraphExtn().getDataLineList().size() == 0) {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
            messageBox.setMessage(GraphMessages.GraphActionHandler_NoDataLine_Alert_Text);
            messageBox.setText(GraphMessages.GraphActionHandler_ExportCSV_Alert_Title);
            messageBox.open();
            return;
        }
        String userHome = System.getProperty("user.home");
        String filePath = openFileDialog(parent, SWT.SAVE, "Export diagram data to CSV", new String[] { "*.csv" },
                userHome);
        if (filePath != null)
            try {
                // The second argument is passed as null; the action handler receives only the
                // chosen path.
                graphComponent.getXyGraphExtn().getAction().exportCSV(filePath, null);
            } catch (IOException ex) {
                logger.error("Error occured while exporting diagram data to CSV-{}", ex);
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR);
                messageBox.setMessage("Error occurred while exporting diagram data to CSV: " + ex.getMessage());
                messageBox.setText(GraphMessages.GraphActionHandler_ExportCSV_Alert_Title);
                messageBox.open();
            }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createImportCSV(java
     * .lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createImportCSV(final Menu menu) {
        MenuItem importCSV = createItem(menu, ToolElement.IMPORTCSV);
        importCSV.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                processImportCSV(menu.getParent());
            }
        });
        return importCSV;

    }

    /**
     * Opens a file dialog first, and only when a path comes back does it decide how to import. If
     * the graph already has data lines, a yes/no box asks whether to clear it first; an empty
     * graph is imported into straight away. An IOException is only logged, with no message box,
     * unlike export.
     */
    public void processImportCSV(Composite parent) {
        XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
        String userHome = System.getProperty("user.home");
        String filePath = openFileDialog(parent, SWT.OPEN, "Import diagram data from CSV", new String[] { "*.csv" },
                userHome);
        if (filePath != null)
            try {
                // With existing lines the user chooses. YES clears the graph and imports with the
                // merge flag false, NO imports with the flag true (the same call createMergeCSV
                // makes), and any other return imports nothing.
                if (xyGraphExtn.getDataLineList().size() > 0) {
                    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
                    messageBox.setText(GraphMessages.GraphMenuFactory_MessageTitle);
                    messageBox.setMessage(GraphMessages.GraphMenuFactory_ClearMessageText);
                    int buttonID = messageBox.open();

                    switch (buttonID) {

                    case SWT.YES:
                        /**
                         * If user clicks on yes, then existing graph will be cleared & new graph will be plot.
                         */
                        graphComponent.getXyGraphExtn().clearGraph();
                        graphComponent.getXyGraphExtn().getAction().importCSV(filePath, null, false);
                        break;
                        
                    case SWT.NO:
                        graphComponent.getXyGraphExtn().getAction().importCSV(filePath, null, true);
                        break;

                    default:
                        break;
                    }

                } else {
                    // An empty graph needs no question and is imported into with the merge flag
                    // false.
                    graphComponent.getXyGraphExtn().getAction().importCSV(filePath, null, false);
                }
            } catch (IOException ex) {
                logger.error("Error occured while exporting diagram data to CSV-{}", ex);
            }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.jalsazo.graph.ui.component.IGraphToolFactory#createMergeCSV(java
     * .lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createMergeCSV(final Menu menu) {
        // Always imports with the merge flag true and asks nothing, even when the graph already
        // holds data lines; an IOException is only logged.
        MenuItem mergeCSV = createItem(menu, ToolElement.MERGECSV);
        mergeCSV.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                String userHome = System.getProperty("user.home");
                String filePath = openFileDialog(menu.getParent(), SWT.OPEN, "Import diagram data from CSV",
                        new String[] { "*.csv" }, userHome);
                if (filePath != null)
                    try {
                        graphComponent.getXyGraphExtn().getAction().importCSV(filePath, null, true);
                    } catch (IOException ex) {
                        logger.error("Error occured while exporting diagram data to CSV-{}", ex);
                    }

            }
        });
        return mergeCSV;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createExpandXAxis(Menu menu) {
        // Selecting the item asks the action handler to expand the x axis.
        MenuItem expandXAxis = createItem(menu, ToolElement.EXPANDXAXIS);
        expandXAxis.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().expandXAxis();
			}
        });
        return expandXAxis;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jalsazo.graph.ui.component.IGraphToolFactory#createAddMarker(java
     * .lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createAddMarker(Menu menu) {
        // Uses the empty-visible-data-lines validator, the same one the add-threshold item uses.
        MenuItem addMarker = createItem(menu, ToolElement.ADDMARKER, getEmptyVisibleDataLinesValidator());
        addMarker.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().addMarker();
			}
        });
        return addMarker;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.jalsazo.graph.ui.component.IGraphToolFactory#createRemoveMarker
     * (java.lang.Object)
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createRemoveMarker(Menu menu) {
        // Enabled state comes from getRemoveMarkerValidator each time the menu opens.
        MenuItem removeMarker = createItem(menu, ToolElement.REMOVEMARKER, getRemoveMarkerValidator());
        removeMarker.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().removeMarker();
			}
        });
        return removeMarker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createAddBoundaryLine(Menu menu) {
        // Enabled state comes from getAddBoundaryLinesValidator, and the matching remove item
        // below uses getRemoveBoundaryLinesValidator.
        MenuItem addBoundary = createItem(menu, ToolElement.ADDBOUNDARY, getAddBoundaryLinesValidator());
        addBoundary.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().addBoundaryLines();
			}
        });
        return addBoundary;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createRemoveBoundaryLine(Menu menu) {
        MenuItem removeBoundary = createItem(menu, ToolElement.REMOVEBOUNDARY, getRemoveBoundaryLinesValidator());
        removeBoundary.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().removeBoundaryLines();
			}
        });
        return removeBoundary;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createAddThresholdLine(Menu menu) {
        // Shares the empty-visible-data-lines validator with the add-marker item.
        MenuItem addThreshold = createItem(menu, ToolElement.ADDTHRESHOLD, getEmptyVisibleDataLinesValidator());
        addThreshold.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().addThreshold();

			}
        });
        return addThreshold;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MenuItem createRemoveThresholdLine(Menu menu) {
        // Made through the two-argument createItem, so its enabled state comes from
        // MenuValidatorStub.
        MenuItem removeThreshold = createItem(menu, ToolElement.REMOVETHRESHOLD);
        removeThreshold.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().getAction().removeThreshold();

			}
        });
        return removeThreshold;
    }

    /**
     * Open FileDialog for importing and exporting chart data
     * 
     * @return String, user selected file path.
     */
    protected String openFileDialog(Composite parent, int dialogType, String dialogText, String[] filterExtn,
            String defaultPath) {
        // Protected and overridable; the export, import and merge flows all get their file path
        // through this method, and each treats a null return as no selection.
        return GraphUtil.openFileDialog(parent, dialogType, dialogText, filterExtn, defaultPath);

    }

	/**
	 * Only START changes to PAUSE; a graph that is already paused or stopped keeps its state.
	 */
	@Override
	public void cursorAdded(CursorAnnotation cursorAnnotation) {
		XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
		// A running graph is paused when a cursor is added
		if (xyGraphExtn.getAction().getCurrentState() == GraphActionState.START)
			xyGraphExtn.getAction().setCurrentState(GraphActionState.PAUSE);
	}

	/**
	 * Cursor updates need no menu change, so this method does nothing.
	 */
	@Override
	public void cursorUpdated(XYGraphExt xyGraphExtn) {
		
	}

	/**
	 * Re-enables the add-cursor item when fewer than two cursors remain, for example when
	 * getCursorList() holds one cursor as this runs. With two or more cursors the item is left as
	 * it is, and a menu without that item is skipped by the null check.
	 */
	@Override
	public void cursorRemove(CursorAnnotation cursorAnnotation) {
		XYGraphExt xyGraphExtn = graphComponent.getXyGraphExtn();
		MenuItem menuItemAddCursor = itemMap.get(GraphMessages.GraphToolbarFactory_Tooblitem_Tooltip_Addcursor);
		if (xyGraphExtn.getCursorList().size() < 2) {
			if (null != menuItemAddCursor) {
				menuItemAddCursor.setEnabled(true);
			}
		}
	}
    
    /**
     *{@inheritDoc}
     */
	@Override
	public MenuItem createResampleNative(Menu menu) {
		// Selection calls setResamplerMode on the graph directly rather than through the action
		// handler, and switches to NATIVE without checking the current mode.
		MenuItem item = createItem(menu, ToolElement.RESAMPLENATIVE);
		item.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().setResamplerMode(ResamplerMode.NATIVE);
			}
		});
		return item;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MenuItem createResampleAverage(Menu menu) {
		// Switches the graph's resampler to AVERAGE directly on the graph, whatever mode was set
		// before.
		MenuItem item = createItem(menu, ToolElement.RESAMPLEAVERAGE);
		item.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().setResamplerMode(ResamplerMode.AVERAGE);
			}
		});
		return item;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MenuItem createResampleMaxValue(Menu menu) {
		// Switches the graph's resampler to MAX directly on the graph, whatever mode was set
		// before.
		MenuItem item = createItem(menu, ToolElement.RESAMPLEMAXVALUE);
		item.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				graphComponent.getXyGraphExtn().setResamplerMode(ResamplerMode.MAX);
			}
		});
		return item;
	}

}
