/*
 * Stand-in for the host editor's document model: holds the SVG document and appends elements to
 * its root element.
 */
package renmevan.sketsa.canvas;

import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;

public class CanvasModel {
    private final SVGDocument svgDocument;

    public CanvasModel(SVGDocument svgDocument) {
        this.svgDocument = svgDocument;
    }

    public SVGDocument getSVGDocument() {
        return svgDocument;
    }

    public void appendChild(Element element) {
        svgDocument.getRootElement().appendChild(element);
    }
}
