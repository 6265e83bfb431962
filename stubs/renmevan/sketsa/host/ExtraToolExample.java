/*
 * Stand-in for the host editor's part, as an example: creates a canvas on an empty SVG document,
 * takes each tool from its toolbox action, replays a mouse gesture on the canvas as real
 * MouseEvents and prints the status messages, undo steps, selection and, at the end, the document.
 *
 * Arguments: [--grid=N] [--zoom=Z] then gestures, each a tool name (arrow01, arrow02, roundrect,
 * spiral) followed by points "x,y" and the words "shift" (Shift held throughout) and "dbl" (a
 * double click at the last point). Each point after the first is one press at the previous point,
 * a drag to it and a release; a single point is a click. With no gesture, one default per tool.
 */
package renmevan.sketsa.host;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.AbstractTool;
import renmevan.sketsa.modules.extratool.Arrow01ToolAction;
import renmevan.sketsa.modules.extratool.Arrow02ToolAction;
import renmevan.sketsa.modules.extratool.RoundRectangleToolAction;
import renmevan.sketsa.modules.extratool.SpiralToolAction;
import renmevan.sketsa.windows.toolbox.AbstractToolAction;

public class ExtraToolExample {
    private static final Map<String, Supplier<AbstractToolAction>> ACTIONS = new LinkedHashMap<>();
    static {
        ACTIONS.put("arrow01", Arrow01ToolAction::new);
        ACTIONS.put("arrow02", Arrow02ToolAction::new);
        ACTIONS.put("roundrect", RoundRectangleToolAction::new);
        ACTIONS.put("spiral", SpiralToolAction::new);
    }
    private static final String DEFAULTS =
            "arrow01 10,10 60,10 60,60 dbl arrow02 100,10 160,80 roundrect 20,100 120,160 spiral 150,100 250,200";

    public static void main(String[] args) throws IOException {
        if (args.length == 0) {
            args = DEFAULTS.split(" ");
        }
        VectorCanvas canvas = createCanvas();
        List<List<String>> gestures = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--grid=")) {
                canvas.setSnapToGrid(true);
                canvas.getCanvasGrid().setGridSize(Integer.parseInt(arg.substring(7)));
            } else if (arg.startsWith("--zoom=")) {
                double zoom = Double.parseDouble(arg.substring(7));
                canvas.setTransform(AffineTransform.getScaleInstance(zoom, zoom));
            } else if (ACTIONS.containsKey(arg)) {
                gestures.add(new ArrayList<>(List.of(arg)));
            } else if (gestures.isEmpty()) {
                throw new IllegalArgumentException("a gesture starts with one of " + ACTIONS.keySet() + ": " + arg);
            } else {
                gestures.get(gestures.size() - 1).add(arg);
            }
        }

        for (List<String> gesture : gestures) {
            AbstractToolAction action = ACTIONS.get(gesture.get(0)).get();
            System.out.println("action: " + action.getName() + "  " + gesture.subList(1, gesture.size()));
            try {
                BufferedImage icon = action.loadIcon();
                System.out.println("  icon: " + icon.getWidth() + "x" + icon.getHeight());
            } catch (IOException ex) {
                System.out.println("  icon: " + ex.getMessage());
            }
            List<String> steps = canvas.getUndoManager().getStepNames();
            int before = steps.size();
            canvas.getCanvasSelection().setSelectionList(Collections.<SVGElement>emptyList());

            AbstractTool tool = install(action, canvas,
                    (type, message) -> System.out.println("  status: " + message));
            replay(canvas, gesture.subList(1, gesture.size()));
            tool.endTool();
            canvas.removeMouseListener(tool);
            canvas.removeMouseMotionListener(tool);

            System.out.println("  undo steps: " + steps.subList(before, steps.size()));
            List<String> selected = new ArrayList<>();
            for (SVGElement element : canvas.getCanvasSelection().getSelectionList()) {
                selected.add(element.getTagName() + (element.getId().isEmpty() ? "" : "#" + element.getId()));
            }
            System.out.println("  selection: " + selected);
        }

        StringWriter svg = new StringWriter();
        org.apache.batik.dom.util.DOMUtilities.writeDocument(canvas.getModel().getSVGDocument(), svg);
        System.out.println("document:");
        System.out.println(svg);
    }

    /** A canvas on a new, empty SVG document. */
    public static VectorCanvas createCanvas() {
        SVGDocument document = (SVGDocument) SVGDOMImplementation.getDOMImplementation()
                .createDocument(SVGDOMImplementation.SVG_NAMESPACE_URI, "svg", null);
        return new VectorCanvas(document);
    }

    /** Hands the action's tool to the canvas as the editor does, and starts it. */
    public static AbstractTool install(AbstractToolAction action, VectorCanvas canvas,
            AbstractTool.MessageListener listener) {
        AbstractTool tool = action.getTool();
        tool.setVectorCanvas(canvas);
        tool.setMessageListener(listener);
        canvas.addMouseListener(tool);
        canvas.addMouseMotionListener(tool);
        tool.startTool();
        return tool;
    }

    /** Dispatches the gesture described by tokens (see the top of this file) on the canvas. */
    public static void replay(VectorCanvas canvas, List<String> tokens) {
        int modifiers = tokens.contains("shift") ? InputEvent.SHIFT_DOWN_MASK : 0;
        List<Point> points = new ArrayList<>();
        for (String token : tokens) {
            if (token.contains(",")) {
                String[] xy = token.split(",");
                points.add(new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())));
            } else if (!token.equals("shift") && !token.equals("dbl")) {
                throw new IllegalArgumentException("not a point, shift or dbl: " + token);
            }
        }
        Point previous = points.get(0);
        if (points.size() == 1) {
            click(canvas, previous, modifiers, 1);
        }
        for (Point point : points.subList(1, points.size())) {
            int down = modifiers | InputEvent.BUTTON1_DOWN_MASK;
            send(canvas, MouseEvent.MOUSE_PRESSED, previous, down, 1, MouseEvent.BUTTON1);
            Point middle = new Point((previous.x + point.x) / 2, (previous.y + point.y) / 2);
            send(canvas, MouseEvent.MOUSE_DRAGGED, middle, down, 0, MouseEvent.NOBUTTON);
            send(canvas, MouseEvent.MOUSE_DRAGGED, point, down, 0, MouseEvent.NOBUTTON);
            send(canvas, MouseEvent.MOUSE_RELEASED, point, modifiers, 1, MouseEvent.BUTTON1);
            previous = point;
        }
        if (tokens.contains("dbl")) {
            click(canvas, previous, modifiers, 1);
            click(canvas, previous, modifiers, 2);
        }
    }

    private static void click(VectorCanvas canvas, Point point, int modifiers, int clickCount) {
        send(canvas, MouseEvent.MOUSE_PRESSED, point, modifiers | InputEvent.BUTTON1_DOWN_MASK, clickCount, MouseEvent.BUTTON1);
        send(canvas, MouseEvent.MOUSE_RELEASED, point, modifiers, clickCount, MouseEvent.BUTTON1);
        send(canvas, MouseEvent.MOUSE_CLICKED, point, modifiers, clickCount, MouseEvent.BUTTON1);
    }

    private static void send(VectorCanvas canvas, int id, Point point, int modifiers, int clickCount, int button) {
        canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers,
                point.x, point.y, clickCount, false, button));
    }
}
