/*
 * Stand-in for ParametrizedString, a separate library of the add-on's maker that no registry serves:
 * a small working replacement with only what GanttDiagramCanvasTasks calls. A parameter is written
 * ${name} in the template; a parameter left unset stays as it is written.
 */
package ru.torlarex.pstring;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParametrizedString {

    private static final Pattern PARAMETER = Pattern.compile("\\$\\{([^}]+)\\}");

    private String template;

    private Map<String, String> values = new HashMap<String, String>();

    public ParametrizedString(String template) {
        this.template = template;
    }

    /**
     * The names of the template's parameters, in the order they first appear.
     */
    public Set<String> getParsedParameterNames() {
        Set<String> names = new LinkedHashSet<String>();
        Matcher matcher = PARAMETER.matcher(template);
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }

    public void setParameter(String name, Object value) {
        values.put(name, String.valueOf(value));
    }

    /**
     * @param format a SimpleDateFormat pattern
     */
    public void setParameter(String name, Date value, String format) {
        values.put(name, new SimpleDateFormat(format).format(value));
    }

    public String prepareString() {
        Matcher matcher = PARAMETER.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = values.containsKey(matcher.group(1)) ? values.get(matcher.group(1)) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
