/*
 * Builds a modal dialog that edits one task's parameters and writes them back to the diagram.
 * addParameterComponents fills a scrollable panel with one editor per editable parameter,
 * recording each editor in prebuiltValues for built-in columns or in values for custom parameters.
 * On save, the click listener reads every recorded editor, passes the collected values to the
 * diagram's dataChanged and closes the dialog. Both maps are LinkedHashMaps, so the saved values
 * keep the order in which the editors were shown.
 */
package ru.torlarex.vaadin.ganttdiagram.taskediting;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.torlarex.vaadin.ganttdiagram.GanttDiagram;
import ru.torlarex.vaadin.ganttdiagram.model.GANTTCOLUMN;
import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskParameterDescription;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTaskPrebuiltParameterDescription;

/**
 * Окно редактирования параметров задачи диаграммы
 */
public class GanttDiagramEditTaskWindow extends Window {
    /**
     * Карта значений 'предопределённых' параметров {@link GanttTaskPrebuiltParameterDescription}>{@link GanttFieldEditor}
     */
    private Map<GanttTaskPrebuiltParameterDescription, GanttFieldEditor> prebuiltValues =
            new LinkedHashMap<GanttTaskPrebuiltParameterDescription, GanttFieldEditor>();
    /**
     * Карта значений пользовательских параметров {@link GanttTaskParameterDescription}>{@link GanttFieldEditor}
     */
    private Map<GanttTaskParameterDescription, GanttFieldEditor> values =
            new LinkedHashMap<GanttTaskParameterDescription, GanttFieldEditor>();

    /**
     * Конструктор
     * @param caption заголовок окна
     * @param diagram диаграмма
     * @param task редактируемая задача
     */
    public GanttDiagramEditTaskWindow(String caption, final GanttDiagram diagram, final GanttTask task) {
        // The size is fixed at 400 by 600 pixels, and being modal keeps the user in the dialog
        // until it is closed.
        super(caption);
        setWidth("400px");
        setHeight("600px");
        setModal(true);
        
        VerticalLayout mainLayout = new VerticalLayout();
        mainLayout.setMargin(true);
        mainLayout.setSpacing(true);

        Panel panel = new Panel();
        
        // панель с содержимым
        VerticalLayout panelLayout = new VerticalLayout();
        panelLayout.setMargin(true);
        panelLayout.setSpacing(true);
        panelLayout.setHeight("100%");
        // Editors are created here, before the save listener can ever run, so the maps it reads
        // are already filled.
        addParameterComponents(diagram, task, panelLayout);
        // панель является прокручиваемой
        panel.setContent(panelLayout);
        

        HorizontalLayout hl = new HorizontalLayout();
        Button saveChanges = new Button(diagram.getTaskEditSaveChangeButtonCaption(), new Button.ClickListener(){
            @Override
            public void buttonClick(Button.ClickEvent event){
                // Built-in columns are keyed by their GANTTCOLUMN constant and custom parameters
                // by their String name, so both kinds share one map without clashing; each value
                // is whatever that editor's getValue returns, for example a Date, an Integer, a
                // Double or null.
                Map<Object, Object> changed = new LinkedHashMap<Object, Object>();
                for (GanttTaskPrebuiltParameterDescription parameter: prebuiltValues.keySet()) {
                    changed.put(parameter.getColumn(), prebuiltValues.get(parameter).getValue());
                }
                for (GanttTaskParameterDescription parameter: values.keySet()) {
                    changed.put(parameter.getName(), values.get(parameter).getValue());
                }
                // The window removes itself from the application's main window only after the
                // diagram has received the changes.
                diagram.dataChanged(task, changed);
                diagram.getApplication().getMainWindow().removeWindow(GanttDiagramEditTaskWindow.this);
            }
        });
        hl.addComponent(saveChanges);
        hl.setWidth("100%");
        // The row takes the full width so the button can be centred in it.
        hl.setComponentAlignment(saveChanges, Alignment.MIDDLE_CENTER);

        mainLayout.addComponent(panel);
        mainLayout.addComponent(hl);
        
        setContent(mainLayout);

    }

    /**
     * Добавить компоненты для редактирования колонок и параметров
     * @param panelLayout лэйаут, куда добавлять компоненты
     */
    private void addParameterComponents(GanttDiagram diagram, GanttTask task, VerticalLayout panelLayout) {
        // Fields appear in three passes: first the columns in the model's display order, then
        // custom parameters not shown as columns, then built-in columns not shown; the last two
        // passes skip read-only parameters.
        GanttDiagramModel model = diagram.getModel();
        Map<GANTTCOLUMN, GanttTaskPrebuiltParameterDescription> prebuiltParametersDescription = 
            model.getPrebuiltParametersDescription();
        Map<String, GanttTaskParameterDescription> parametersDescription = model.getParametersDescription();
        // сначала редактируем видимые колонки в правильном порядке
        for (Object column: model.getColumnsOrder()) {
            // Column ids may be GANTTCOLUMN constants or String names of custom parameters; a
            // String with no description is skipped, and any other id type aborts the dialog with
            // IllegalArgumentException.
            if (column instanceof GANTTCOLUMN) {
                addGanttColumnField(diagram, task, panelLayout,
                        prebuiltParametersDescription.get(column));
            } else if (column instanceof String) {
                if (parametersDescription.containsKey(column)) {
                    addParameterField(diagram, task, panelLayout,
                            parametersDescription.get(column));
                }
            } else {
                throw new IllegalArgumentException(
                        "Gantt column id must be String or GANTTCOLUMN instance.");
            }
        }
        // затем редактируем все остальные
        for (String column: parametersDescription.keySet()) {
            GanttTaskParameterDescription parameter = parametersDescription.get(column);
            // Columns already handled in the first pass are excluded here, so a parameter shown as
            // a column is not added again.
            if (!model.getColumnsOrder().contains(column) && 
                    (!parameter.isReadOnly())) {
                addParameterField(diagram, task, panelLayout, parameter);
            }
        }
        for (GANTTCOLUMN column: prebuiltParametersDescription.keySet()) {
            GanttTaskPrebuiltParameterDescription parameter = prebuiltParametersDescription.get(column);
            if (!model.getColumnsOrder().contains(column) && 
                    (!parameter.isReadOnly())) {
                addGanttColumnField(diagram, task, panelLayout, parameter);
            }
        }
    }

    /**
     * Добавить компоненты для редактирования предопределённых колонок
     * @param panelLayout
     * @param parameter
     */
    private void addGanttColumnField(GanttDiagram diagram, GanttTask task, VerticalLayout panelLayout,
                    GanttTaskPrebuiltParameterDescription parameter) {
        // Read-only built-in columns get no editor and are therefore left out of the saved
        // changes.
        if (!parameter.isReadOnly()) {
            GanttFieldEditor columnFieldEditor = diagram.getModel().
                getColumnFieldEditor(
                        parameter.getColumn().getId());
            // Each supported column gets its own editor and value: start and end time as Dates
            // through DateFieldGanttFieldEditor, duration as an Integer computed for the period of
            // the diagram's scale, and completion as a Double, both through
            // TextFieldGanttFieldEditor.
            switch (parameter.getColumn()) {
                case STARTTIME:
                    columnFieldEditor = new DateFieldGanttFieldEditor();
                    panelLayout.addComponent(columnFieldEditor.getComponent(diagram.getModel(), task,
                            parameter.getColumn().getId(), parameter.getColumnDisplayName(), Date.class, 
                            task.getStartTime().toDate()));
                    break;
                case ENDTIME:
                    columnFieldEditor = new DateFieldGanttFieldEditor();
                    panelLayout.addComponent(columnFieldEditor.getComponent(diagram.getModel(), task,
                            parameter.getColumn().getId(), parameter.getColumnDisplayName(), Date.class, 
                            task.getEndTime().toDate()));
                    break;
                case DURATION:
                    columnFieldEditor = new TextFieldGanttFieldEditor();
                    panelLayout.addComponent(columnFieldEditor.getComponent(diagram.getModel(), task,
                            parameter.getColumn().getId(), parameter.getColumnDisplayName(), Integer.class, 
                            task.getDuration(diagram.getScale().getGanttDiagramPeriod())));
                    break;
                case COMPLETE:
                    columnFieldEditor = new TextFieldGanttFieldEditor();
                    panelLayout.addComponent(columnFieldEditor.getComponent(diagram.getModel(), task,
                            parameter.getColumn().getId(), parameter.getColumnDisplayName(), Double.class, 
                            task.getCompleteState()));
                    break;

                default:
                    break;
            }
            // The editor is recorded so the save listener reads its value under
            // parameter.getColumn().
            prebuiltValues.put(parameter, columnFieldEditor);            
        }
    }

    /**
     * добавить компоненты для редактирования пользовательского параметра 
     * @param panelLayout
     * @param parameter
     */
    private void addParameterField(GanttDiagram diagram, GanttTask task, VerticalLayout panelLayout,
            GanttTaskParameterDescription parameter) {
        if (!parameter.isReadOnly()) {
            // An editor configured in the model for this parameter name takes precedence; without
            // one, a plain text editor is used.
            GanttFieldEditor columnFieldEditor = diagram.getModel().getColumnFieldEditor(parameter.getName());
            if (columnFieldEditor==null) {
                columnFieldEditor = new TextFieldGanttFieldEditor();
            }
            values.put(parameter, columnFieldEditor);
            
            // The editor receives the parameter's declared type, which TextFieldGanttFieldEditor
            // uses to convert the entered text back, and the task's current value for that name.
            panelLayout.addComponent(columnFieldEditor.getComponent(diagram.getModel(), task,
                            parameter.getName(), parameter.getColumnDisplayName(), parameter.getType(), 
                            task.getParameter(parameter.getName())));            
        }
    }
}
