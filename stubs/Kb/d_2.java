// Stands in for Expo's ModuleDefinitionData under its shrunk name (Kb.d_2): what the host registers for a module.
package Kb;

import expo.modules.kotlin.views.ViewManagerDefinition;

public class d_2 {
    private final String name;
    private final ViewManagerDefinition viewManagerDefinition;

    d_2(String name, ViewManagerDefinition viewManagerDefinition) {
        this.name = name;
        this.viewManagerDefinition = viewManagerDefinition;
    }

    public String getName() {
        return name;
    }

    public ViewManagerDefinition getViewManagerDefinition() {
        return viewManagerDefinition;
    }
}
