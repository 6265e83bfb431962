/*
 * Stand-in for the host editor's undo manager: it records no DOM edits, only the name of each
 * undo step that was started and then ended.
 */
package renmevan.sketsa.undo;

import java.util.ArrayList;
import java.util.List;

public class DOMUndoManager {
    private final List<String> stepNames = new ArrayList<String>();
    private String current;

    public void start(String name) {
        current = name;
    }

    public void end() {
        if (current != null) {
            stepNames.add(current);
            current = null;
        }
    }

    /** Names of the ended undo steps, oldest first. */
    public List<String> getStepNames() {
        return stepNames;
    }
}
