/*
 * Non-modal dialog that covers the whole screen and is shown as soon as it is built. It records
 * the last mouse position for IntroScreen's hover highlight. A click or a window close hides it
 * and clears open, which ends IntroScreen's animation loop and triggers its navigation.
 */
import java.applet.Applet;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Toolkit;

class ScreenDialog extends Dialog {

  boolean open;
  Dimension screenSize;
  int mouseX;
  int mouseY;

  public ScreenDialog(Applet theApplet) {
    super(frameOf(theApplet), false);
    setLayout(null);
    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    reshape(0,0,screenSize.width,screenSize.height);
    show();
    open = true;
  }

  // The frame that holds the applet, however deep in its host's panels
  static Frame frameOf(Component component) {
    while (component != null && !(component instanceof Frame)) component = component.getParent();
    // Null when no ancestor is a Frame, because the loop stops at the top of the parent chain.
    return (Frame) component;
  }

  public boolean handleEvent(Event evt) {
    if (evt.id == Event.MOUSE_MOVE) {
      mouseX = evt.x;
      mouseY = evt.y;
      // Returning true marks the move as handled, so the superclass never sees it.
      return true;
    }
    // Closing the window or clicking anywhere dismisses the intro
    else if (evt.id == Event.WINDOW_DESTROY || evt.id == Event.MOUSE_DOWN) {
      hide();
      open = false;
      return true;
    }
    else return super.handleEvent(evt);
  }
}
