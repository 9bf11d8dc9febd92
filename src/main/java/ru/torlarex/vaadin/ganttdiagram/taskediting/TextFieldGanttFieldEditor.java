/*
 * Edits a field as free text and converts the text back to the requested type when read;
 * getComponent must run before getValue, since it creates the field and records the type.
 */
package ru.torlarex.vaadin.ganttdiagram.taskediting;

import com.vaadin.ui.Component;
import com.vaadin.ui.TextField;

import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

/**
 * Редактор поля {@link GanttFieldEditor} на основе {@link TextField}
 */
public class TextFieldGanttFieldEditor implements GanttFieldEditor {
    /**
     * Используемый {@link TextField}
     */
    private TextField textField;
    /**
     * Тип редактируемого значения
     */
    private Class<?> valueType;

    @Override
    public Component getComponent(GanttDiagramModel model, GanttTask task,
            String name, String title, Class<?> valueType, Object value) {
        this.valueType  = valueType;
        textField = new TextField(title+":");
        textField.setValue(value==null?"":value.toString());
        return textField;
    }

    @Override
    public Object getValue() {
        Object value = textField.getValue();
        // The type check is exact: for Double or Integer, empty text gives null and "12" gives 12,
        // while non-numeric text makes the parse throw NumberFormatException; any other type gets
        // the raw text back.
        if (valueType==Double.class) {
            return value.equals("")?null:Double.parseDouble((String)value);
        } else if (valueType==Integer.class) {
            return value.equals("")?null:Integer.parseInt((String)value);
        } else {
            return value;
        }
    }

}
