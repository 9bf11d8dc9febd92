/*
 * Shows a Gantt view as a horizontal split panel: the left side stacks a filter bar above a tree
 * table, and the right side holds a canvas built around this diagram. setModel removes the old
 * generated columns, builds a new HierarchicalContainer with columns in the model's order followed
 * by the remaining ones, and then adds the tasks as tree items. The table and the canvas share the
 * current scale, which is stored only on the canvas. Edits arrive through dataChanged, which
 * writes the values into the task, rewrites its table row, redraws the canvas and then notifies
 * the registered listeners in that order. The filter bar's apply and reset icons replace the
 * container filters and refresh the canvas.
 */
package ru.torlarex.vaadin.ganttdiagram;

import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.event.MouseEvents;
import com.vaadin.terminal.ThemeResource;
import com.vaadin.ui.Component;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.TreeTable;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;

import ru.torlarex.vaadin.ganttdiagram.canvas.GanttDiagramCanvas;
import ru.torlarex.vaadin.ganttdiagram.datachanged.GanttTaskChangedListener;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTCOLUMN;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTDIAGRAMSCALE;
import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskGeneratedColumnDescription;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskParameterDescription;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskPrebuiltParameterDescription;
import ru.torlarex.vaadin.ganttdiagram.taskediting.GanttDiagramEditTaskWindow;
import ru.torlarex.vaadin.ganttdiagram.treetable.GanttTreeTable;
import ru.torlarex.vaadin.ganttdiagram.treetable.GanttTreeTableCellStyleGenerator;
import ru.torlarex.vaadin.ganttdiagram.treetable.HeaderOnlyTable;

public class GanttDiagram extends HorizontalLayout {
    /**
     * Value of filterColumn that means "match against the whole row", built from every non-null
     * container property of the item; it is also the default filter column.
     */
    public final static String ROW_FILTER = "_full_row_filter_";

    private static final long serialVersionUID = 3927136189243949099L;

    /**
     * Random per instance and appended to every debug id, so two diagrams on one page get distinct
     * ids; it is also passed to the right header-only table.
     */
    private String uuid;
    private GanttDiagramModel model = null;

    private HorizontalSplitPanel splitPanel = null;
    public TreeTable treeTable = null;
    public GanttDiagramCanvas ganttCanvas = null;

    private GanttDiagramCellStyleGenerator cellStyleGenerator = null;

    /**
     * A LinkedHashMap keeps scales in the order addAvailableScale added them, and
     * getGanttPeriodsNames returns its names in that order.
     */
    private Map<GANTTDIAGRAMSCALE, String> availableScales = new LinkedHashMap<GANTTDIAGRAMSCALE, String>();

    private List<GanttTaskChangedListener> dataChangedListeners = new ArrayList<GanttTaskChangedListener>();

    private String taskEditWindowCaption = "Edit task";
    private String taskEditChangeButtonCaption = "Save";

    /**
     * The filter reads this field on every passesFilter call rather than capturing it, so a change
     * applies the next time the container evaluates its filter.
     */
    private String filterColumn = ROW_FILTER;

    /**
     * The uuid and splitPanel must exist before the two init calls, because both use the uuid in
     * debug ids and add to the panel; the tree table is added first so it takes the panel's first
     * (left) slot and the canvas takes the second.
     */
    public GanttDiagram () {
        super();

        setSizeFull();

        uuid = UUID.randomUUID().toString();

        splitPanel = new HorizontalSplitPanel();
        splitPanel.setSizeFull();

        initTreeTable();
        initCanvas();

        addComponent(splitPanel);

        setStyleName("v-table-body");
    }

    /**
     * Inverts availableScales into name to scale while keeping insertion order; if two scales
     * share a name, the later scale replaces the earlier value, e.g. {DAY:"Day", WEEK:"Day"} gives
     * {"Day":WEEK}.
     */
    public Map<String, GANTTDIAGRAMSCALE> getGanttPeriodsNames() {
        Map<String, GANTTDIAGRAMSCALE> retVal = new LinkedHashMap<String, GANTTDIAGRAMSCALE>();
        for (GANTTDIAGRAMSCALE scale : this.availableScales.keySet()) {
            retVal.put(this.availableScales.get(scale), scale);
        }
        return retVal;
    }

    /**
     * Returns the live map, not a copy, so changes made through it change the diagram's scales.
     */
    public Map<GANTTDIAGRAMSCALE, String> getAvailablePeriods() {
        return this.availableScales;
    }

    public GanttDiagram (GanttDiagramModel model) {
        // this() runs first so the table and canvas exist before setModel fills them.
        this();
        setModel(model);
    }

    private void initCanvas () {
        ganttCanvas = new GanttDiagramCanvas(this);
        ganttCanvas.setDebugId("ganttCanvas" + uuid);
        splitPanel.addComponent(ganttCanvas);
    }

    /**
     * An expand ratio of 1000 on the table, with none on the filter bar, gives the table all
     * leftover height; page length 0 makes the table render every row instead of paging.
     */
    private void initTreeTable() {
        VerticalLayout vt = new VerticalLayout();
        vt.addComponent(getFilterPanel());

        treeTable = new GanttTreeTable(this);
        treeTable.setDebugId("ganttTreeTable" + uuid);
        treeTable.setSelectable(true);
        treeTable.setMultiSelect(false);
        treeTable.setSortDisabled(true);
        treeTable.setColumnReorderingAllowed(true);
        treeTable.setColumnCollapsingAllowed(true);
        treeTable.setPageLength(0);
        treeTable.setSizeFull();

        vt.addComponent(treeTable);
        vt.setHeight("100%");
        vt.setExpandRatio(treeTable, 1000);
        splitPanel.addComponent(vt);
    }

    /**
     * Builds the filter row: left header-only table, text field, apply icon, reset icon, right
     * header-only table; the text field's expand ratio gives it all spare width.
     */
    private HorizontalLayout getFilterPanel() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setWidth("100%");
        hl.setDebugId("ganttFilterHeader" + uuid);

        final HeaderOnlyTable headerOnlyTableLeft = new HeaderOnlyTable(null);
        headerOnlyTableLeft.setDebugId("ganttFilterHeaderOnlyLeft" + uuid);
        headerOnlyTableLeft.setWidth("50px");

        final HeaderOnlyTable headerOnlyTableRight = new HeaderOnlyTable(uuid);
        headerOnlyTableRight.setDebugId("headerOnlyTableRight" + uuid);
        headerOnlyTableRight.setWidth("50px");

        final TextField filterTextField = new TextField();
        filterTextField.setDebugId("ganttFilterHeaderField" + uuid);
        filterTextField.setHeight("1px");
        filterTextField.setWidth("100%");

        Embedded applyFilter = new Embedded(null, new ThemeResource("../runo/icons/16/ok.png"));
        applyFilter.addListener(new MouseEvents.ClickListener() {
            @Override
            public void click(MouseEvents.ClickEvent event) {
                // Relies on the container being the HierarchicalContainer set by
                // initializeContainer.
                HierarchicalContainer container = (HierarchicalContainer) treeTable.getContainerDataSource();
                // Clearing first makes each apply replace the previous filter instead of stacking
                // them.
                container.removeAllContainerFilters();
                container.addContainerFilter(new Container.Filter() {
                    @Override
                    public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
                        // When filtering by row, the value is every non-null property value
                        // followed by a space. A single column without a value, such as a
                        // generated column, gives an empty value.
                        String value = "";
                        // For example, an item whose properties hold "Design" and 3 yields the row
                        // value "Design 3 ".
                        if (filterColumn.equals(ROW_FILTER)) {
                            for (Object propertyId : item.getItemPropertyIds()) {
                                Object v = item.getItemProperty(propertyId).getValue();
                                if (v != null) {
                                    value += v + " ";
                                }
                            }
                        } else {
                            Property property = item.getItemProperty(filterColumn);
                            if (property != null && property.getValue() != null) {
                                value = property.getValue().toString();
                            }
                        }
                        return pass(value, (String) filterTextField.getValue());
                    }

                    // every filter word must be contained in at least one word of the value
                    private boolean pass(String value, String filter) {
                        // Example: value "Design review 3 " and filter "des 3" pass, because "des"
                        // is in "design" and "3" is in "3"; filter "des x" fails on "x". An empty
                        // filter splits to one empty word, which every string contains, so every
                        // item passes.
                        String[] values = value.split(" ");
                        String[] filters = filter.split(" ");
                        boolean pass = false;
                        for (String f : filters) {
                            // Reset for each filter word, so a match on an earlier word does not
                            // carry over.
                            pass = false;
                            for (String v : values) {
                                if (v.toLowerCase().contains(f.toLowerCase())) {
                                    pass = true;
                                }
                            }
                            if (!pass) {
                                return pass;
                            }
                        }
                        return true;
                    }

                    // Reports the filter as depending only on filterColumn; in row mode that is
                    // the ROW_FILTER id itself.
                    @Override
                    public boolean appliesToProperty(Object propertyId) {
                        return propertyId.equals(filterColumn);
                    }
                });
                // The table repaint and the canvas refresh run only when at least one item is left
                // after filtering.
                if (treeTable.getContainerDataSource().getItemIds().size() != 0) {
                    treeTable.requestRepaintAll();
                    ganttCanvas.refreshData();
                }
            }
        });
        applyFilter.setHeight("1px");
        applyFilter.setDebugId("ganttFilterApplyButton" + uuid);

        Embedded resetFilter = new Embedded(null, new ThemeResource("../runo/icons/16/cancel.png"));
        resetFilter.addListener(new MouseEvents.ClickListener() {
            @Override
            public void click(MouseEvents.ClickEvent event) {
                HierarchicalContainer container = (HierarchicalContainer) treeTable.getContainerDataSource();
                container.removeAllContainerFilters();
                // Replacing the filters with one that accepts every item shows all rows again.
                container.addContainerFilter(new Container.Filter() {
                    @Override
                    public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
                        return true;
                    }

                    @Override
                    public boolean appliesToProperty(Object propertyId) {
                        return true;
                    }
                });
                ganttCanvas.refreshData();
                headerOnlyTableRight.resetFieldValue();
            }
        });
        resetFilter.setHeight("1px");
        resetFilter.setDebugId("ganttFilterResetButton" + uuid);

        hl.addComponent(headerOnlyTableLeft);
        hl.addComponent(filterTextField);
        hl.addComponent(applyFilter);
        hl.addComponent(resetFilter);
        hl.addComponent(headerOnlyTableRight);
        hl.setExpandRatio(filterTextField, 10000);

        return hl;
    }

    public GanttDiagramModel getModel() {
        return model;
    }

    /**
     * Generated columns belong to the table, not the container, so the ones for prebuilt columns
     * and the previous model's own are removed before the container is replaced. Otherwise they
     * would remain from the previous model.
     */
    public void setModel(GanttDiagramModel model) {
        // This uses the old model's generated column names, so it has to run before the field is
        // replaced.
        if (this.model != null) {
            for (String column : this.model.getGanttGeneratedColumnDescriptions().keySet()) {
                treeTable.removeGeneratedColumn(column);
            }
        }
        this.model = model;
        // Every prebuilt column id is removed, whether or not the old model showed it, so that
        // addGanttColumn can register a fresh generator for the new model.
        for (GANTTCOLUMN column : GANTTCOLUMN.values()) {
            treeTable.removeGeneratedColumn(column.getId());
        }
        // Columns must exist before tasks are added, because addTask writes each parameter into
        // the new item by property name.
        initializeContainer();
        addModelTasks();
    }

    /**
     * Adds columns in getColumnsOrder first, then any parameter, generated and visible prebuilt
     * columns that the order leaves out. Each entry in the order must have a description: a
     * GANTTCOLUMN without one, or a String that is neither a parameter nor a generated column,
     * passes null on and fails with a NullPointerException.
     */
    private void initializeContainer() {
        treeTable.setContainerDataSource(new HierarchicalContainer());

        Map<GANTTCOLUMN, GanttTaskPrebuiltParameterDescription> prebuiltParametersDescription = model.getPrebuiltParametersDescription();
        Map<String, GanttTaskParameterDescription> parametersDescription = model.getParametersDescription();
        Map<String, GanttTaskGeneratedColumnDescription> generatedColumnsDescription = model.getGanttGeneratedColumnDescriptions();

        for (Object column : model.getColumnsOrder()) {
            if (column instanceof GANTTCOLUMN) {
                addGanttColumn(prebuiltParametersDescription.get(column));
            } else if (column instanceof String) {
                // A String id is a real container property if it is a parameter; otherwise it is
                // treated as a generated column.
                if (parametersDescription.containsKey(column)) {
                    addParameterColumn(parametersDescription.get(column));
                } else {
                    addGeneratedColumn(generatedColumnsDescription.get(column));
                }
            } else {
                // Any other id type is rejected.
                throw new IllegalArgumentException("Gantt column id must be String or GANTTCOLUMN instance.");
            }
        }

        for (String column : parametersDescription.keySet()) {
            if (!model.getColumnsOrder().contains(column)) {
                addParameterColumn(parametersDescription.get(column));
            }
        }
        for (String column : generatedColumnsDescription.keySet()) {
            if (!model.getColumnsOrder().contains(column)) {
                addGeneratedColumn(generatedColumnsDescription.get(column));
            }
        }
        for (GANTTCOLUMN column : prebuiltParametersDescription.keySet()) {
            GanttTaskPrebuiltParameterDescription parameter = prebuiltParametersDescription.get(column);
            // Leftover prebuilt columns are added only if they are visible; parameter and
            // generated leftovers are always added.
            if (!model.getColumnsOrder().contains(column) && parameter.isVisible()) {
                addGanttColumn(parameter);
            }
        }
    }

    @SuppressWarnings("serial")
    private void addGanttColumn(final GanttTaskPrebuiltParameterDescription parameter) {
        if (parameter.isVisible()) {
            for (Object propertyId : treeTable.getContainerPropertyIds()) {
                if (propertyId.equals(parameter.getColumn().getId())) {
                    treeTable.setColumnIcon(parameter.getColumn().getId(), parameter.getColumnIcon());
                    treeTable.setColumnAlignment(parameter.getColumn().getId(), parameter.getColumnAlignment());
                    treeTable.setColumnHeader(parameter.getColumn().getId(), parameter.getColumnDisplayName());
                    return;
                }
            }

            treeTable.addGeneratedColumn(parameter.getColumn().getId(), new Table.ColumnGenerator() {
                @Override
                public Component generateCell(Table source, Object itemId, Object columnId) {
                    // The item id is the task itself, because addTask uses the task object as its
                    // item id.
                    GanttTask task = (GanttTask) itemId;
                    String value = "";
                    // The formatter is looked up for each cell through getModel(), so it follows
                    // the current model; when none is set, dates go through the model's Joda
                    // formatter and numbers through String.valueOf.
                    GanttColumnFormatter columnFormatter = getModel().getColumnFormatter(parameter.getColumn().getId());
                    if (columnFormatter != null) {
                        switch (parameter.getColumn()) {
                            case STARTTIME:
                                value = columnFormatter.formatValue(parameter.getColumn().getId(), task.getStartTime());
                                break;
                            case ENDTIME:
                                value = columnFormatter.formatValue(parameter.getColumn().getId(), task.getEndTime());
                                break;
                            case DURATION:
                                // Duration is measured in the period of the current scale, so the
                                // cell follows setScale.
                                value = columnFormatter.formatValue(parameter.getColumn().getId(), task.getDuration(getScale().getGanttDiagramPeriod()));
                                break;
                            case COMPLETE:
                                value = columnFormatter.formatValue(parameter.getColumn().getId(), task.getCompleteState());
                                break;
                            // Prebuilt columns other than these four produce an empty label.
                            default:
                                break;
                        }
                    } else {
                        switch (parameter.getColumn()) {
                            case STARTTIME:
                                value = getModel().getJodaDateFormatter().print(task.getStartTime());
                                break;
                            case ENDTIME:
                                value = getModel().getJodaDateFormatter().print(task.getEndTime());
                                break;
                            case DURATION:
                                value = String.valueOf(task.getDuration(getScale().getGanttDiagramPeriod()));
                                break;
                            case COMPLETE:
                                value = String.valueOf(task.getCompleteState());
                                break;
                            default:
                                break;
                        }
                    }
                    return new Label(value);
                }
            });

            treeTable.setColumnIcon(parameter.getColumn().getId(), parameter.getColumnIcon());
            treeTable.setColumnAlignment(parameter.getColumn().getId(), parameter.getColumnAlignment());
            treeTable.setColumnHeader(parameter.getColumn().getId(), parameter.getColumnDisplayName());
        }
    }

    /**
     * Parameters become real container properties with their type and default value, so addTask
     * and refreshTask can store values in them and the row filter can search them, unlike
     * generated columns.
     */
    public void addParameterColumn(GanttTaskParameterDescription parameter) {
        treeTable.addContainerProperty(parameter.getName(),
                parameter.getType(),
                parameter.getDefaultValue(),
                parameter.getColumnDisplayName(),
                parameter.getColumnIcon(),
                parameter.getColumnAlignment());
    }

    private void addGeneratedColumn(GanttTaskGeneratedColumnDescription generatedColumnDescription) {
        treeTable.addGeneratedColumn(generatedColumnDescription.getName(), generatedColumnDescription.getGeneratedColumn());
        treeTable.setColumnIcon(generatedColumnDescription.getName(), generatedColumnDescription.getColumnIcon());
        treeTable.setColumnAlignment(generatedColumnDescription.getName(), generatedColumnDescription.getColumnAlignment());
        treeTable.setColumnHeader(generatedColumnDescription.getName(), generatedColumnDescription.getColumnDisplayName());
    }

    private void addModelTasks() {
        // Model tasks go in as roots with a null parent, and their children are added below them.
        for (GanttTask task : model.getTasks()) {
            addTask(task, null);
        }
    }

    @SuppressWarnings("unchecked")
    private void addTask(GanttTask task, GanttTask parent) {
        Item item = treeTable.addItem(task);
        for (GanttTaskParameterDescription parameter : model.getParametersDescription().values()) {
            item.getItemProperty(parameter.getName()).setValue(task.getParameters().get(parameter.getName()));
        }
        treeTable.setParent(task, parent);
        if (task.getChildren().size() != 0) {
            // A task with children takes its collapsed state from the task itself; a leaf has
            // children disallowed, so it shows no expand control.
            treeTable.setCollapsed(task, task.isCollapsed());
            for (GanttTask childTask : task.getChildren()) {
                addTask(childTask, task);
            }
        } else {
            treeTable.setChildrenAllowed(task, false);
        }
    }

    public String getUUID() {
        return uuid;
    }

    public GANTTDIAGRAMSCALE getScale() {
        // The scale lives only on the canvas; the diagram keeps no copy.
        return ganttCanvas.scale;
    }

    /**
     * Rewrites the parameter cells of the model's root tasks only, because refreshTask does not
     * descend into children, and then redraws the canvas; the duration cells are generated, so
     * they pick up the new scale when rendered.
     */
    public void setScale(GANTTDIAGRAMSCALE period) {
        ganttCanvas.scale = period;
        for (GanttTask task : model.getTasks()) {
            refreshTask(task);
        }
        ganttCanvas.refresh();
    }

    public void setTaskEditWindowCaption(String taskEditWindowCaption) {
        this.taskEditWindowCaption = taskEditWindowCaption;
    }

    public String getTaskEditWindowCaption() {
        return this.taskEditWindowCaption;
    }

    public void setTaskEditSaveChangeButtonCaption(String taskEditChangeButtonCaption) {
        this.taskEditChangeButtonCaption = taskEditChangeButtonCaption;
    }

    public String getTaskEditSaveChangeButtonCaption() {
        return this.taskEditChangeButtonCaption;
    }

    public void openGanttTaskEditWindow(GanttTask ganttTask) {
        GanttDiagramEditTaskWindow editTaskWindow = new GanttDiagramEditTaskWindow(getTaskEditWindowCaption(), this, ganttTask);
        // Requires this component to be attached to an application; until then getApplication()
        // returns null.
        getApplication().getMainWindow().addWindow(editTaskWindow);
    }

    /**
     * GANTTCOLUMN keys update task fields: STARTTIME and ENDTIME expect a java.util.Date, which is
     * wrapped in a Joda DateTime, and COMPLETE expects a Double. DURATION and keys of any other
     * type are ignored, and String keys go into the parameter map; e.g. {STARTTIME: date, "owner":
     * "x"} sets both. Listeners run last, so they see the updated row and canvas.
     */
    public void dataChanged(GanttTask task, Map<Object, Object> changedGanttTask) {
        for (Object parameter : changedGanttTask.keySet()) {
            if (parameter instanceof GANTTCOLUMN) {
                switch ((GANTTCOLUMN) parameter) {
                    case STARTTIME:
                        task.setStartTime(new DateTime((Date) changedGanttTask.get(parameter)));
                        break;
                    case ENDTIME:
                        task.setEndTime(new DateTime((Date) changedGanttTask.get(parameter)));
                        break;
                    case COMPLETE:
                        task.setCompleteState((Double) changedGanttTask.get(parameter));
                        break;
                    default:
                        break;
                }
            } else if (parameter instanceof String) {
                task.getParameters().put((String) parameter, changedGanttTask.get(parameter));
            }
        }
        refreshTask(task);
        ganttCanvas.refresh();
        notifyTaskChangedListener(task);
    }

    @SuppressWarnings("unchecked")
    private void refreshTask(GanttTask task) {
        Item item = treeTable.getItem(task);
        // A task hidden by the filter has no item in the table.
        if (item == null) {
            return;
        }
        for (GanttTaskParameterDescription parameter : model.getParametersDescription().values()) {
            item.getItemProperty(parameter.getName()).setValue(task.getParameters().get(parameter.getName()));
        }
    }

    /**
     * The same listener can be added twice and is then notified twice; remove drops only its first
     * occurrence.
     */
    public void addTaskChangedListener(GanttTaskChangedListener listener) {
        dataChangedListeners.add(listener);
    }

    public void removeTaskChangedListener(GanttTaskChangedListener listener) {
        dataChangedListeners.remove(listener);
    }

    /**
     * Calls listeners synchronously in the order they were added.
     */
    private void notifyTaskChangedListener(GanttTask task) {
        for (GanttTaskChangedListener listener : dataChangedListeners) {
            listener.dataChanged(task);
        }
    }

    public void addAvailableScale(GANTTDIAGRAMSCALE scale, String name) {
        this.availableScales.put(scale, name);
    }

    public void removeAvailableScale(GANTTDIAGRAMSCALE scale) {
        this.availableScales.remove(scale);
    }

    public String getFilterColumn() {
        return filterColumn;
    }

    /**
     * The value must be a container property id or ROW_FILTER; a generated column id yields an
     * empty value, so any non-empty filter hides every row.
     */
    public void setFilterColumn(String filterColumn) {
        this.filterColumn = filterColumn;
    }

    public void setGanttDiagramCellStyleGenerator(GanttDiagramCellStyleGenerator cellStyleGenerator) {
        this.cellStyleGenerator = cellStyleGenerator;
        // The user generator is wrapped in GanttTreeTableCellStyleGenerator for the table; passing
        // null removes the table's style generator.
        if (cellStyleGenerator != null) {
            treeTable.setCellStyleGenerator(new GanttTreeTableCellStyleGenerator(this, cellStyleGenerator));
        } else {
            treeTable.setCellStyleGenerator(null);
        }
    }
}
