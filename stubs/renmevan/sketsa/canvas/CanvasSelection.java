/*
 * Stand-in for the host editor's selection: keeps the selected elements it is given, so a caller
 * can read what was selected. It draws no handles, so the visibility flags are accepted and
 * ignored.
 */
package renmevan.sketsa.canvas;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.svg.SVGElement;

public class CanvasSelection {
    private List<SVGElement> selectionList = new ArrayList<SVGElement>();

    public void setEnabledVisible(boolean enabled, boolean visible, boolean handlesVisible) {
    }

    public void setVisible(boolean visible, boolean handlesVisible) {
    }

    public void setSelectionList(List<SVGElement> selectionList) {
        this.selectionList = new ArrayList<SVGElement>(selectionList);
    }

    public List<SVGElement> getSelectionList() {
        return selectionList;
    }
}
