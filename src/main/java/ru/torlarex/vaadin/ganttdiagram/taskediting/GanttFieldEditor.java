package ru.torlarex.vaadin.ganttdiagram.taskediting;

import com.vaadin.ui.Component;

import ru.torlarex.vaadin.ganttdiagram.model.GanttDiagramModel;
import ru.torlarex.vaadin.ganttdiagram.model.GanttTask;

/**
 * Интерфейс редактора поля задачи диаграммы 
 */
public interface GanttFieldEditor {
    /**
     * Возвращает компонент для редактирования поля
     * @param model модель диаграммы
     * @param task задача, к которой относится поле
     * @param name идентификатор (имя) поля
     * @param title заголовок поля
     * @param valueType тип значения поля
     * @param value значение поля
     * @return компонент редактора
     */
    public Component getComponent(GanttDiagramModel model, GanttTask task, 
            String name, String title, Class<?> valueType, Object value);
    /**
     * Возвращает текущее значение поля в том виде, в котором оно будет записываться
     * в модель
     * @return значение
     */
    public Object getValue();
    
}
