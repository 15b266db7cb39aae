/*
 * Shows an offscreen image that another thread draws into through offscreenG. That thread sets
 * frameReady and requests a repaint, and update copies the image to the screen only while the flag
 * is set. The canvas always reports the image's size as its size.
 */
import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

class AvatarCanvas extends Canvas {

  Image offscreenI;
  Graphics offscreenG;
  Dimension screenSize;
  boolean frameReady = false;
  Applet theApplet;

  public AvatarCanvas(Image offscreenI) {
    this.offscreenI = offscreenI;
    offscreenG = offscreenI.getGraphics();
    screenSize = new Dimension(offscreenI.getWidth(this), offscreenI.getHeight(this));
  }

  public void paint(Graphics g) {
    repaint();
  }

  public void update(Graphics g) {
    // No background clear happens here, so between frames the canvas keeps showing the last
    // complete image.
    if (frameReady) g.drawImage(offscreenI, 0, 0, this);
  }

  public Dimension minimumSize() {
    return screenSize;
  }

  public Dimension preferredSize() {
    return minimumSize();
  }
}
