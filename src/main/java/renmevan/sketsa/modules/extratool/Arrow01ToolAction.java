/*
 * Toolbox action that installs one Arrow01Tool and takes its display name and icon resource from
 * keys in this package's NetBeans bundle.
 */
package renmevan.sketsa.modules.extratool;

import renmevan.sketsa.windows.toolbox.AbstractToolAction;

import org.openide.util.NbBundle;

public class Arrow01ToolAction extends AbstractToolAction {
    
    /**
     * Creates a new instance of Arrow01ToolAction
     */
    public Arrow01ToolAction() {
        this.tool = new Arrow01Tool();
    }
    
    public String getName() {
        return NbBundle.getMessage(Arrow01ToolAction.class, "CTL_Arrow01ToolAction");
    }
    
    protected String iconResource() {
        return NbBundle.getMessage(Arrow01ToolAction.class, "ICON_Arrow01ToolAction");
    }
}
