/*
 * Stand-in for the host editor's grid: only its size, which the tools snap to.
 */
package renmevan.sketsa.canvas;

public class CanvasGrid {
    private int gridSize = 10;

    public int getGridSize() {
        return gridSize;
    }

    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
    }
}
