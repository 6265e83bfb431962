/*
 * Stand-in for the host editor's toolbox action base class: a subclass sets the tool and names
 * its display name and icon resource; the host takes the tool and loads the icon from here.
 */
package renmevan.sketsa.windows.toolbox;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import renmevan.sketsa.canvas.tool.AbstractTool;

public abstract class AbstractToolAction {
    protected AbstractTool tool;

    public abstract String getName();

    /** Class path of the icon image, e.g. "renmevan/sketsa/.../icon.png". */
    protected abstract String iconResource();

    public AbstractTool getTool() {
        return tool;
    }

    public BufferedImage loadIcon() throws IOException {
        URL url = AbstractToolAction.class.getClassLoader().getResource(iconResource());
        if (url == null) {
            throw new IOException("icon not found: " + iconResource());
        }
        return ImageIO.read(url);
    }
}
