/*
 * Offers a fixed list of values in a drop-down: getComponent builds a new ComboBox whose item ids
 * are the given objects and preselects the one equal to the current value, and getValue returns
 * the selected object itself rather than its text.
 */
package ru.torlarex.vaadin.ganttdiagram.taskediting;

import com.vaadin.data.Item;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;

import java.util.List;

import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

/**
 * Редактор поля {@link GanttFieldEditor} на основе {@link ComboBox}
 */
public class ComboBoxGanttFieldEditor implements GanttFieldEditor {
    /**
     * Список доступных значений
     */
    private List<?> availableValues;
    /**
     * Используемый {@link ComboBox}
     */
    private ComboBox comboBox;
    
    /**
     * Конструктор
     * @param availableValues доступные значения
     */
    public ComboBoxGanttFieldEditor(List<?> availableValues) {
        this.availableValues = availableValues;
    }
    @Override
    public Component getComponent(GanttDiagramModel model, GanttTask task,
            String name, String title, Class<?> valueType, Object value) {
        comboBox = new ComboBox(title+":");
        // Each item gets a "name" property holding its toString text, with an empty string as the
        // default.
        comboBox.getContainerDataSource().addContainerProperty("name", String.class, "");
        for (Object o: availableValues) {
            Item item = comboBox.addItem(o);
            item.getItemProperty("name").setValue(o.toString());
            // Matching uses equals; if no listed value equals the current one, nothing is
            // preselected.
            if (o.equals(value)) {
                comboBox.select(o);
            }
        }
        return comboBox;
    }

    @Override
    public Object getValue() {
        return comboBox.getValue();
    }

}
