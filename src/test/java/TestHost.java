// The host's part in the tests: what a browser or javaws does for IntroScreen, and no more.
// Like a browser, it puts the applet in a panel of its frame.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

class TestHost implements AppletStub, AppletContext {

  Properties params = new Properties();
  URL codeBase;
  /**
   * Written on the intro's threads and read on the test thread.
   */
  volatile URL shownUrl;
  volatile String shownTarget;
  Frame frame = new Frame();
  Panel page = new Panel();
  IntroScreen intro = new IntroScreen();

  TestHost(String... namesAndValues) throws Exception {
    params.put("picture1","star.gif");
    params.put("picture2","explosion.gif");
    params.put("sound","explosion.au");
    // Pairs given later replace the default picture and sound; an odd count throws.
    for (int i=0; i<namesAndValues.length; i+=2) params.put(namesAndValues[i],namesAndValues[i+1]);
    // Pictures and sound are resolved against the web directory under the working directory.
    codeBase = new File("web").toURI().toURL();
    // The stub must be set before init() so getParameter works there.
    intro.setStub(this);
  }

  IntroScreen init() {
    frame.add(page);
    page.add(intro);
    // Peers exist before init(), as in a browser, so init() can use calls that need a displayable
    // component.
    frame.addNotify();
    intro.init();
    frame.reshape(0,0,100,100);
    frame.show();
    return intro;
  }

  // Lets a running intro end by itself before the frames go: Thread.stop() at any moment may leave AWT in a bad state
  void close() throws Exception {
    // The checks allow a failed init() that never made a dialog or thread.
    if (intro.dialog != null) intro.dialog.open = false;
    if (intro.runner != null) intro.runner.join(5000);
    intro.stop();
    if (intro.dialog != null) intro.dialog.dispose();
    frame.dispose();
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return codeBase; }
  public URL getCodeBase() { return codeBase; }
  public String getParameter(String name) { return params.getProperty(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return null; }
  public void showDocument(URL url) { shownUrl = url; }
  /**
   * Target is written before the volatile url, so a reader that sees the url also sees the target.
   */
  public void showDocument(URL url, String target) { shownTarget = target; shownUrl = url; }
  public void showStatus(String status) {}
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
