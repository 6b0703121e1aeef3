package obvatia.x.util;

import java.util.List;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;

public class UtilUI {

    /**
     * Disables the input and command components among the components and their descendants,
     * except those whose id is listed.
     */
    public static void disableAllComponents(List<UIComponent> components, List<String> idsAlwaysEnabled) {
        // This recursion walks the whole subtree. A listed id spares only that component; its
        // children are still checked.
        for (UIComponent component : components) {
            if ((component instanceof UIInput || component instanceof UICommand)
                    && !idsAlwaysEnabled.contains(component.getId())) {
                // Components are only ever disabled here; none is enabled again.
                component.getAttributes().put("disabled", true);
            }
            disableAllComponents(component.getChildren(), idsAlwaysEnabled);
        }
    }
}
