/*
 * Runs IntroScreen inside a TestHost that plays the browser's stub and context, so each test
 * builds the screen from name/value parameter pairs and then checks drawing, mouse, click and
 * thread behaviour. Drawing is checked by counting pixels of one colour in the offscreen image or
 * in a real screen capture. The intro helper keeps the host in a field so the @After method can
 * close it. That lets a running intro end and disposes its frames. Helpers poll conditions and
 * capture standard output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;

public class IntroScreenTest {

  /**
   * Only the latest host is closed after a test, so a test that builds a second intro closes the
   * earlier host itself first.
   */
  TestHost host;

  IntroScreen intro(String... params) throws Exception {
    host = new TestHost(params);
    return host.init();
  }

  @After
  public void close() throws Exception {
    if (host != null) host.close();
  }

  /**
   * Polls up to 250 times at 20 ms, about five seconds, then asserts once more so a condition that
   * never holds fails the test.
   */
  static void waitFor(BooleanSupplier condition) throws Exception {
    for (int i=0; i<250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
    assertTrue(condition.getAsBoolean());
  }

  /**
   * System.out is restored in finally, so a throwing action cannot leave output redirected for
   * later tests; autoflush makes each println reach the buffer.
   */
  static String printed(Runnable action) {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes,true));
    try {
      action.run();
    }
    finally {
      System.setOut(out);
    }
    return bytes.toString();
  }

  // Pixels of the given colour in rows top..bottom-1 of an image
  static int count(Image picture, Color color, int top, int bottom) {
    // Rows are clamped to the image, so top -10 and bottom 5 on a 100-row image count rows 0 to 4;
    // alpha is masked off so only RGB is compared.
    BufferedImage image = (BufferedImage) picture;
    int n = 0;
    for (int y=Math.max(top,0); y<Math.min(bottom,image.getHeight()); y++)
      for (int x=0; x<image.getWidth(); x++)
        if ((image.getRGB(x,y) & 0xffffff) == (color.getRGB() & 0xffffff)) n++;
    return n;
  }

  @Test
  public void skyDrawsStarsAndExplosionsThatGrowThenRestart() throws Exception {
    IntroScreen intro = intro("maxstars","20","maxexplode","4","maxsize","5");
    int[] plays = new int[1];
    intro.explosion = new AudioClip() {
      public void play() { plays[0]++; }
      public void loop() {}
      public void stop() {}
    };
    // starts counts a star going from size 1 to 2 and restarts counts one wrapping back to 1.
    int starts = 0, restarts = 0;
    for (int frame=0; frame<1000 && restarts<3; frame++) {
      // Snapshot taken before sky() changes the sizes, so each frame compares old and new.
      int[] last = intro.starSize.clone();
      intro.sky();
      if (frame == 0) {
        int stars = count(intro.canvas.offscreenI,Color.white,0,intro.screenSize.height);
        // With maxstars 20 the first frame must show some white pixels but no more than 80.
        assertTrue(stars > 0 && stars <= 20*4);
      }
      for (int star=1; star<4; star++) {
        int size = intro.starSize[star];
        assertTrue(size >= 1 && size <= 5);
        if (last[star] == 1 && size == 2) starts++;
        if (last[star] > 1) {
          // A size above 1 grows by one per frame and wraps at maxsize: 3 becomes 4, 5 becomes 1.
          assertEquals(last[star] == 5 ? 1 : last[star]+1,size);
          if (size == 1) restarts++;
          BufferedImage image = (BufferedImage) intro.canvas.offscreenI;
          assertEquals(0xffffff,image.getRGB(intro.xStar[star],intro.yStar[star]) & 0xffffff);
        }
      }
    }
    assertTrue(restarts >= 3);
    assertTrue(starts >= 3);
    // One sound play is expected for each star that starts growing.
    assertEquals(starts,plays[0]);

    host.close();
    IntroScreen fewStars = intro("maxstars","2");
    // Only checks that sky() keeps running without throwing when there are very few stars.
    for (int frame=0; frame<300; frame++) fewStars.sky();
  }

  @Test
  public void textLinesAreDrawnAndTurnToLinkColourUnderTheMouse() throws Exception {
    IntroScreen intro = intro(
        "text1","Link line","x1","100","y1","300","h1","100","t1","bold","c1","#ff8000","lc1","#00FF00",
        "text2","Centred","y2","600","h2","50","c2","255","lc2","#FFFFFF",
        "text3","No y","h3","50","text4","No h","y4","500");
    int width = intro.screenSize.width, height = intro.screenSize.height;
    // Lines lacking a y or an h are expected not to be drawn.
    assertFalse(intro.drawIt[3] || intro.drawIt[4]);
    // An x of 100 is expected to land at a tenth of the screen width.
    assertEquals(width/10,intro.x[1]);
    assertEquals((width-intro.getFontMetrics(intro.font[2]).stringWidth("Centred"))/2,intro.x[2]);
    assertEquals(Font.BOLD,intro.font[1].getStyle());

    // Text is looked for between y-h and y+h/4, leaving room for descenders.
    int top1 = intro.y[1]-intro.h[1], top2 = intro.y[2]-intro.h[2];
    intro.scroller();
    assertTrue(count(intro.canvas.offscreenI,new Color(0xff8000),top1,intro.y[1]+intro.h[1]/4) > 0);
    assertTrue(count(intro.canvas.offscreenI,new Color(255),top2,intro.y[2]+intro.h[2]/4) > 0);

    Robot robot = new Robot();
    robot.mouseMove(width/2,height-5);
    robot.mouseMove(width/2,intro.y[1]-intro.h[1]/2);
    waitFor(() -> intro.dialog.mouseY == intro.y[1]-intro.h[1]/2);
    intro.canvas.offscreenG.setColor(Color.black);
    // Clears the old frame so earlier orange pixels cannot satisfy the checks below.
    intro.canvas.offscreenG.fillRect(0,0,width,height);
    intro.scroller();
    assertTrue(count(intro.canvas.offscreenI,Color.green,top1,intro.y[1]+intro.h[1]/4) > 0);
    assertEquals(0,count(intro.canvas.offscreenI,new Color(0xff8000),0,height));
    assertTrue(count(intro.canvas.offscreenI,new Color(255),top2,intro.y[2]+intro.h[2]/4) > 0);
  }

  @Test
  public void clickDismissesTheIntroAndShowsTheUrlInItsTarget() throws Exception {
    IntroScreen intro = intro("url","next.html","target","main","text1","Enter","y1","500","h1","100","c1","#ff8000");
    intro.start();
    Thread runner = intro.runner;
    Robot robot = new Robot();
    Rectangle screen = new Rectangle(intro.screenSize);
    // Waits until the dialog is really on screen, with stars and orange text, before clicking it.
    waitFor(() -> {
      BufferedImage shot = robot.createScreenCapture(screen);
      return count(shot,Color.white,0,screen.height) > 0 && count(shot,new Color(0xff8000),0,screen.height) > 0;
    });
    robot.mouseMove(intro.screenSize.width/2,intro.screenSize.height/2);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    runner.join(5000);
    assertFalse(runner.isAlive());
    assertFalse(intro.dialog.isShowing());
    // A relative url is expected to resolve against the code base.
    assertEquals(host.codeBase+"next.html",String.valueOf(host.shownUrl));
    assertEquals("main",host.shownTarget);
  }

  @Test
  public void stopEndsTheThreadAndStartAfterDismissalShowsTheIntroAgain() throws Exception {
    IntroScreen intro = intro("url","next.html");
    intro.start();
    Thread first = intro.runner;
    // TIMED_WAITING shows the runner is sleeping between frames, so stop() arrives mid-animation.
    waitFor(() -> first.getState() == Thread.State.TIMED_WAITING);
    intro.stop();
    first.join(5000);
    assertFalse(first.isAlive());
    // Stopping must not count as a dismissal, so no document is shown.
    assertNull(host.shownUrl);

    intro.start();
    Thread second = intro.runner;
    waitFor(() -> second.getState() == Thread.State.TIMED_WAITING);
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(intro.dialog,WindowEvent.WINDOW_CLOSING));
    second.join(5000);
    assertFalse(second.isAlive());
    assertFalse(intro.dialog.isShowing());
    // Closing the window dismisses like a click but uses no target, so shownTarget stays null.
    assertEquals(host.codeBase+"next.html",String.valueOf(host.shownUrl));
    assertNull(host.shownTarget);

    intro.stop();
    intro.start();
    // After a dismissal, start() must reopen the dialog and start a new runner.
    waitFor(() -> intro.dialog.isShowing() && intro.dialog.open && intro.runner.isAlive());
  }

  @Test
  public void coloursReadHexOrDecimalAndFallBackToBlackOrTheTextColour() throws Exception {
    // The host here is never initialised; only the parameter readers are called.
    IntroScreen intro = new TestHost("c1","#ff8000","c2","32768","c3","#1000000","c4","#0G0","lc1","#00FF00").intro;
    assertEquals(new Color(0xff8000),intro.getParameterColor("c1"));
    assertEquals(new Color(32768),intro.getParameterColor("c2"));
    // A value above 24 bits, like a missing one, falls back to black.
    assertEquals(Color.black,intro.getParameterColor("c3"));
    assertEquals(Color.black,intro.getParameterColor("c5"));
    assertEquals(Color.green,intro.getParameterColor(Color.red,"lc1"));
    assertEquals(Color.red,intro.getParameterColor(Color.red,"lc2"));
    // A non-hex value is reported on standard output.
    assertTrue(printed(() -> intro.getParameterColor("c4")).contains("Error bgcolor parameter isn't hexadecimal"));
  }

  @Test
  public void fontStyleIsBoldItalicOrPlainInAnyCase() throws Exception {
    IntroScreen intro = new TestHost("t1","bold","t2","Italic","t3","PLAIN","t4","underline").intro;
    assertEquals(Font.BOLD,intro.getType("t1"));
    assertEquals(Font.ITALIC,intro.getType("t2"));
    assertEquals(Font.PLAIN,intro.getType("t3"));
    assertEquals(Font.PLAIN,intro.getType("t4"));
    assertEquals(Font.PLAIN,intro.getType("t5"));
  }

  @Test
  public void absoluteUrlsAreKeptAndAMalformedOneIsReported() throws Exception {
    for (String url : new String[] {"http://localhost/page.html","https://localhost/page.html","mailto:someone@localhost"}) {
      assertEquals(url,String.valueOf(intro("url",url).url));
      host.close();
    }
    // The catch is needed because Runnable cannot throw; the printed report is what is checked.
    assertTrue(printed(() -> { try { intro("url","http://localhost:x/"); } catch (Exception e) {} })
        .contains("Illegal url specified http://localhost:x/"));
    // host.intro is used because intro() sets the host before init() runs.
    assertNull(host.intro.url);
  }

  @Test
  public void aMissingImageIsReportedAndInitGoesOn() throws Exception {
    String out = printed(() -> { try { intro("picture1","missing.gif"); } catch (Exception e) {} });
    assertTrue(out.contains("Error loading an image"));
    // The intro must still open its dialog after the image error.
    assertTrue(host.intro.dialog.isShowing());
  }
}
