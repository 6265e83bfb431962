/*
 * Stand-in for the host editor's tool base class: mouse listener methods with empty defaults,
 * the tool life cycle and paint hooks, and status messages handed to one registered listener.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

import javax.swing.event.MouseInputAdapter;

import renmevan.sketsa.canvas.VectorCanvas;

public abstract class AbstractTool extends MouseInputAdapter {

    /** Receives the status messages a tool sends. */
    public interface MessageListener {
        void messageReceived(int type, String message);
    }

    private MessageListener messageListener;

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    protected void fireMessageReceived(int type, String message) {
        if (messageListener != null) {
            messageListener.messageReceived(type, message);
        }
    }

    public abstract void setVectorCanvas(VectorCanvas canvas);

    public abstract void setStrokePaint(Paint strokePaint);

    public abstract void setFillPaint(Paint fillPaint);

    public abstract void setStroke(Stroke stroke);

    public abstract void paint(Graphics2D g2d);

    public abstract void startTool();

    public void endTool() {
    }
}
