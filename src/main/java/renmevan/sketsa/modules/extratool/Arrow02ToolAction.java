/*
 * Toolbox action that installs one Arrow02Tool; its keys are read through Arrow01ToolAction.class,
 * which shares this package and so the same bundle.
 */
package renmevan.sketsa.modules.extratool;

import renmevan.sketsa.windows.toolbox.AbstractToolAction;

import org.openide.util.NbBundle;

public class Arrow02ToolAction extends AbstractToolAction {
    
    /**
     * Creates a new instance of Arrow02ToolAction
     */
    public Arrow02ToolAction() {
        this.tool = new Arrow02Tool();
    }
    
    public String getName() {
        return NbBundle.getMessage(Arrow01ToolAction.class, "CTL_Arrow02ToolAction");
    }
    
    protected String iconResource() {
        return NbBundle.getMessage(Arrow01ToolAction.class, "ICON_Arrow02ToolAction");
    }
}
