/*
 * Edits a date field with a DateField that is rebuilt on each getComponent call; getValue reads
 * the field built last, so getComponent must run first.
 */
package ru.torlarex.vaadin.ganttdiagram.taskediting;

import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;

import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

/**
 * Редактор поля {@link GanttFieldEditor} на основе {@link DateField}
 */
public class DateFieldGanttFieldEditor implements GanttFieldEditor{
    /**
     * Используемый {@link DateField}
     */
    private DateField dateField;

    @Override
    public Component getComponent(GanttDiagramModel model, GanttTask task,
            String name, String title, Class<?> valueType, Object value) {
        dateField = new DateField(title+":");
        // Seconds resolution together with the model's date format lets the dialog show and keep
        // times down to the second.
        dateField.setResolution(DateField.RESOLUTION_SEC);
        dateField.setDateFormat(model.getDateFormat());
        dateField.setShowISOWeekNumbers(true);
        dateField.setValue(value);
 
        return dateField;
    }

    @Override
    public Object getValue() {
        return dateField.getValue();
    }
    
}
