/*
 * Checks that each of the four toolbox actions reports its display name, loads a 16 px wide icon
 * and hands out a tool of its own class.
 */
package renmevan.sketsa.modules.extratool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import renmevan.sketsa.windows.toolbox.AbstractToolAction;

public class ToolActionsTest {

    private static void check(AbstractToolAction action, String name, Class<?> toolClass) throws Exception {
        assertEquals(name, action.getName());
        assertEquals(16, action.loadIcon().getWidth());
        // assertSame on the class object requires that exact class, not a subclass.
        assertSame(toolClass, action.getTool().getClass());
    }

    @Test
    public void eachActionGivesItsBundleNameIconAndTool() throws Exception {
        check(new Arrow01ToolAction(), "Arrow 01", Arrow01Tool.class);
        check(new Arrow02ToolAction(), "Arrow 02", Arrow02Tool.class);
        check(new RoundRectangleToolAction(), "Round Rectangle", RoundRectangleTool.class);
        check(new SpiralToolAction(), "Spiral", SpiralTool.class);
    }
}
