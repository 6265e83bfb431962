/*
 * Toolbox action that supplies a RoundRectangleTool, with its name and icon path read from the
 * module's resource bundle.
 */
package renmevan.sketsa.modules.extratool;

import renmevan.sketsa.windows.toolbox.AbstractToolAction;

import org.openide.util.NbBundle;

/**
 * RoundRectangleTool Action
 */
public class RoundRectangleToolAction extends AbstractToolAction {

    public RoundRectangleToolAction() {
        super();
        // The inherited tool field is set after super so this action activates the round rectangle
        // tool.
        tool = new RoundRectangleTool();
    }

    public String getName() {
        return NbBundle.getMessage(RoundRectangleToolAction.class, "CTL_RoundRectangleToolAction");
    }

    protected String iconResource() {
        return  NbBundle.getMessage(RoundRectangleToolAction.class, "ICON_RoundRectangleToolAction");
    }
}
