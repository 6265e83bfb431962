/*
 * Toolbox action that supplies a SpiralTool, with its name and icon path read from the module's
 * resource bundle.
 */
package renmevan.sketsa.modules.extratool;

import renmevan.sketsa.windows.toolbox.AbstractToolAction;

import org.openide.util.NbBundle;

/**
 * SpiralTool Action
 */
public class SpiralToolAction extends AbstractToolAction {
    
    public SpiralToolAction() {
        super();
        // The inherited tool field is set after super so this action activates the spiral tool.
        tool = new SpiralTool();
    }
    
    public String getName() {
        return NbBundle.getMessage(SpiralToolAction.class, "CTL_SpiralToolAction");
    }
    
    protected String iconResource() {
        return  NbBundle.getMessage(SpiralToolAction.class, "ICON_SpiralToolAction");
    }
}
