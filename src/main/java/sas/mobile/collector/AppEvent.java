/*
 * Holds one named app event: its name, the caller's parameter map kept as given, and an entries
 * list that starts empty and is handed out through its getter, so callers can add to it.
 */
package sas.mobile.collector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppEvent {

    private String name;
    private Map parameters;
    private List entries;

    public AppEvent(String name, Map parameters) {
        this.name = name;

        this.parameters = parameters;

        entries = new ArrayList();
    }

    public Map getParameters() {
        return parameters;
    }

    public List getEntries() {
        return entries;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.format("%s %s %s", name, parameters, entries);
    }
}
