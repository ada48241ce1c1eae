// Stands in for Expo's ModuleDefinitionBuilder under its shrunk name (Kb.c_2): collects a module's name and its view manager.
package Kb;

import expo.modules.kotlin.views.ViewManagerDefinition;

public class c_2 {
    private String name;
    private ViewManagerDefinition viewManagerDefinition;

    public c_2(b_2 module) {
    }

    /** Name. */
    public void s(String name) {
        this.name = name;
    }

    public ViewManagerDefinition w() {
        return viewManagerDefinition;
    }

    public void x(ViewManagerDefinition definition) {
        viewManagerDefinition = definition;
    }

    /** Builds the module. */
    public d_2 t() {
        return new d_2(name, viewManagerDefinition);
    }
}
