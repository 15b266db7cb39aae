/*
 * Full-screen intro applet. init loads two images and a sound, reads layout parameters, and builds
 * a dialog that holds a panel and an AvatarCanvas over a screen-sized offscreen image. A thread
 * started by start() redraws about every 100 ms: sky() paints black with randomly placed star
 * images and grows a few explosion images, then scroller() draws up to five text lines and
 * highlights the one under the mouse. When the dialog is dismissed the loop ends and the browser
 * is sent to the configured url, in the named target if one is given.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

public class IntroScreen extends Applet implements Runnable {

 Thread runner;
 Dimension screenSize;
 Image offscreenI;
 Graphics offscreenG;

 ScreenDialog dialog;
 AvatarCanvas canvas;
 Panel panel;
 MediaTracker tracker;

 String marker = "nhgube EWUZ";

 Image picture;
 Image picture2;

 /**
  * Explosion state by slot. sky() only uses slots 1 up to maxExplode-1 that are also below
  * numberOfStars, and a size of 1 means the slot is idle.
  */
 int[] xStar;
 int[] yStar;
 int[] starSize;
 int numberOfStars = 50;
 int maxExplode = 5;
 int maxSize = 8;
 AudioClip explosion;

 int maxLines = 5;
 /**
  * Line arrays have maxLines+1 entries so lines can be numbered 1 to maxLines, matching the
  * parameters text1..text5; index 0 is unused.
  */
 String[] text = new String[maxLines+1];
 int[] x = new int[maxLines+1];
 int[] y = new int[maxLines+1];
 int[] h = new int[maxLines+1];
 int[] t = new int[maxLines+1];
 Color[] c = new Color[maxLines+1];
 Color[] lc = new Color[maxLines+1];
 Font[] font = new Font[maxLines+1];

 String marker2="ina qra Oretu";

 boolean[] drawIt = new boolean[maxLines+1];

 URL url;

 String target;

 public void init() {
   screenSize = Toolkit.getDefaultToolkit().getScreenSize();
   offscreenI = createImage(screenSize.width,screenSize.height);
   offscreenG = offscreenI.getGraphics();

   tracker = new MediaTracker(this);

   picture = getImage(getCodeBase(),getParameter("picture1"));
   picture2 = getImage(getCodeBase(),getParameter("picture2"));

   // Both images share ID 0, so waitForID blocks until both have finished loading or failed; a
   // failure is only logged.
   tracker.addImage(picture,0);
   tracker.addImage(picture2,0);

   try {
     tracker.waitForID(0);
   }
   catch (InterruptedException e) {
     System.err.println("Error waiting for image to load");
   }

   if (tracker.isErrorID(0)) System.out.println("Error loading an image");

   explosion = getAudioClip(getCodeBase(),getParameter("sound"));

   // Spins forever if the marker strings have been altered
   while (marker != "nhgube EWUZ" || marker2 != "ina qra Oretu") {}
   dialog = new ScreenDialog(this);

   panel = new Panel();
   dialog.add(panel);
   panel.setLayout(null);
   // With a null layout, reshape alone sets the panel's bounds to the full screen.
   panel.reshape(0,0,screenSize.width,screenSize.height);
   panel.show();
   panel.setBackground(Color.black);

   canvas = new AvatarCanvas(offscreenI);
   panel.add(canvas);
   canvas.reshape(0,0,screenSize.width,screenSize.height);
   canvas.show();

   canvas.offscreenG.setColor(Color.black);
   canvas.offscreenG.fillRect(0,0,screenSize.width,screenSize.height);

   String tempString = getParameter("maxstars");
   if (tempString != null) numberOfStars = Integer.parseInt(tempString);
   tempString = getParameter("maxexplode");
   if (tempString != null) maxExplode = Integer.parseInt(tempString);
   tempString = getParameter("maxsize");
   if (tempString != null) maxSize = Integer.parseInt(tempString);

   // These arrays are sized only after maxstars has been read. A non-numeric value in any of the
   // three parameters makes parseInt throw out of init.
   xStar = new int[numberOfStars];
   yStar = new int[numberOfStars];
   starSize = new int[numberOfStars];

   int tempInt;
   for (tempInt=0; tempInt<numberOfStars; tempInt++) {
     xStar[tempInt] = rnd(screenSize.width);
     yStar[tempInt] = rnd(screenSize.height);
     starSize[tempInt] = 1;
   }

   String defaultFont = getString("font","TimesRoman");
   // The order inside this loop matters: font[tempInt] is built from h and t before getX runs,
   // because getX measures the text with that font when it centres a line that has no x parameter.
   for (tempInt=1; tempInt<=maxLines; tempInt++) {
     text[tempInt] = getParameter("text"+tempInt);
     h[tempInt] = getYH("h"+tempInt);
     t[tempInt] = getType("t"+tempInt);
     font[tempInt] = new Font(getString("font"+tempInt,defaultFont),t[tempInt],h[tempInt]);
     x[tempInt] = getX("x"+tempInt,tempInt);
     y[tempInt] = getYH("y"+tempInt);

     // A line is drawn only when its text, y and h are all given; x, style, font and colours all
     // have defaults.
     if (text[tempInt] == null || y[tempInt] == -1 || h[tempInt] == -1)
       drawIt[tempInt] = false;
     else drawIt[tempInt] = true;

     c[tempInt] = getParameterColor("c"+tempInt);
     // The hover colour falls back to the line's normal colour.
     lc[tempInt] = getParameterColor(c[tempInt],"lc"+tempInt);
   }

   tempString = getParameter("url");
   if (tempString != null) {
     if (!tempString.startsWith("http://") && !tempString.startsWith("https://") && !tempString.startsWith("mailto:")) {
       String codebase = getCodeBase().toString();
       int codebaseLength = codebase.length();
       String codebaseEnd = codebase.substring(codebaseLength-4,codebaseLength);
       codebaseEnd.toUpperCase();
       if (!codebaseEnd.equals("HTML") && !codebase.equals(".HTM"));
       int lastSlash = codebase.lastIndexOf("/");
       codebase = codebase.substring(0,lastSlash+1);
       tempString = codebase + tempString;
     }
     try {
       url = new URL(tempString);
     }
     catch (MalformedURLException e) {
       System.out.println("Illegal url specified "+tempString);
     }
     // target is read only when a url is given.
     target = getParameter("target");
   }
 }

 /**
  * A given x is in thousandths of the screen width, so 250 on a 1024-wide screen gives 256.
  * Without it the line is centred: text 200 pixels wide gives (1024-200)/2 = 412.
  */
 public int getX(String x, int lineNumber) {
   String tempString = getParameter(x);
   if (tempString != null) {
     return (screenSize.width*Integer.parseInt(tempString))/1000;
   }
   else {
     FontMetrics fm = getFontMetrics(font[lineNumber]);
     int width = text[lineNumber] == null ? 0 : fm.stringWidth(text[lineNumber]);
     return (screenSize.width - width)/2;
   }
 }

 public String getString(String parameter, String defaultString) {
   String tempString = getParameter(parameter);
   if (tempString != null) return tempString;
   else return defaultString;
 }

 public int getType(String type) {
   String tempString = getParameter(type);
   if (tempString != null) {
     tempString = tempString.toUpperCase();
     if (tempString.equals("BOLD")) return Font.BOLD;
     else if (tempString.equals("PLAIN")) return Font.PLAIN;
     else if (tempString.equals("ITALIC")) return Font.ITALIC;
   }
   return Font.PLAIN;
 }

 public Color getParameterColor(Color defaultColor,String linkColor) {
   if (getParameter(linkColor) == null) return defaultColor;
   else return getParameterColor(linkColor);
 }

 /**
  * A value starting with # is read one hex digit at a time from the right, each digit weighted by
  * 16 to the power of its distance from the end, so #00FF00 gives 65280. A non-hex digit adds
  * nothing but still counts as a position. Totals above 0xffffff give black. A value without # is
  * parsed as a decimal integer, and a missing value gives black.
  */
 public Color getParameterColor(String color) {
   String tempString = getParameter(color);
   if (tempString != null) {
     if (tempString.startsWith("#")) {
       tempString.toUpperCase();
       int bgcolor = 0;
       int place = tempString.length();
       while (place > 1) {
         char c = tempString.charAt(place-1);
         if (Character.digit(c,16) == -1) {
           System.out.println("Error bgcolor parameter isn't hexadecimal");
         }
         else {
           bgcolor += (Character.digit(c,16)*Math.pow(16.0,tempString.length()-place));
         }
         place--;
       }
       if (bgcolor <= 0xffffff) {
         return new Color(bgcolor);
       }
       else return Color.black;
     }
     else return new Color(Integer.parseInt(tempString));
   }
   else return Color.black;
 }

 /**
  * Thousandths of the screen height, so 500 on a 768-high screen gives 384. It returns -1 when the
  * parameter is absent, and init then marks the line as not drawn.
  */
 public int getYH(String yh) {
   String tempString = getParameter(yh);
   if (tempString != null) {
     return (screenSize.height*Integer.parseInt(tempString))/1000;
   }
   else return -1;
 }

 public void run() {
   // The ScreenDialog constructor already shows the dialog and sets open, so this branch normally
   // does nothing.
   if (!dialog.open) {
     dialog.show();
     dialog.open = true;
   }
   while (Thread.currentThread() == runner && dialog.open) {
     sky();
     scroller();
     // frameReady becomes true only after both painters have finished, so the canvas never copies
     // a half-drawn frame. repaint goes to this applet's update, which repaints the canvas.
     canvas.frameReady = true;
     repaint();
     pause(100);
     // The flag is cleared before the next frame is drawn into the shared image.
     canvas.frameReady = false;
   }
   if (target == null) { 
     getAppletContext().showDocument(url);
   }
   else {
     getAppletContext().showDocument(url,target);
   }
 }

 public int rnd (int range) {
   // Returns a value from 0 to range-1, or 0 when range is 0.
   return (int) (range * Math.random());
 }

 public void sky() {
   int star,size;
   int width,height;
   int x,y;

   canvas.offscreenG.setColor(Color.black);
   canvas.offscreenG.fillRect(0,0,screenSize.width,screenSize.height);
   // The background stars are placed at new random spots on every frame, so they flicker; their
   // stored positions are not used.
   for (star=1; star<=numberOfStars; star++) canvas.offscreenG.drawImage(picture,rnd(screenSize.width),rnd(screenSize.height),this);
   for (star=1; star<maxExplode && star<numberOfStars; star++) {
     if (starSize[star] == 1) {
       // An idle slot has a 1-in-25 chance each frame to start an explosion at a random point. It
       // plays the sound but is first drawn only on the next frame.
       if (rnd(25) == 1) {
         xStar[star] = rnd(screenSize.width);
         yStar[star] = rnd(screenSize.height);
         starSize[star]++;
         explosion.play();
       }
     }
     else {
       // The image is scaled by size and centred on the stored point. With maxSize 8 it is drawn
       // at sizes 2 through 8 over seven frames, then 9 exceeds the limit and the slot goes back
       // to idle.
       size = starSize[star];
       width = size*picture2.getWidth(this);
       height = size*picture2.getHeight(this);
       x = xStar[star]-width/2;
       y = yStar[star]-height/2;
       canvas.offscreenG.drawImage(picture2,x,y,width,height,this);
       starSize[star]++;
       if (starSize[star] > maxSize) starSize[star] = 1;
     }
   }
 }

 public void scroller() {
   for (int line=1; line<=maxLines; line++) {
     if (drawIt[line]) {
       // The line is highlighted while the mouse is inside the band of height h above its
       // baseline, since drawString's y is the baseline.
       if (dialog.mouseY < y[line] && dialog.mouseY > y[line]-h[line]) canvas.offscreenG.setColor(lc[line]);
       else canvas.offscreenG.setColor(c[line]);
       canvas.offscreenG.setFont(font[line]);
       canvas.offscreenG.drawString(text[line],x[line],y[line]);
     }
   }
 }

 public void start() {
   if (runner == null) {
     // Only one animation thread is created per start; run's loop also ends once runner no longer
     // refers to it.
     runner = new Thread(this);
     runner.start();
   }
 }

 public void stop() {
   if (runner != null) {
     runner.stop();
     runner = null;
   }
 }

 public void pause(int time) {
   try {
     Thread.sleep(time);
   }
   catch (InterruptedException e) {
     // An interrupt just cuts the pause short.
     return;
   }
 }

 public void paint(Graphics g) {
   repaint();
 }

 public void update(Graphics g) {
   // Drawing goes to the canvas in the dialog, so the applet's own area is never cleared here.
   canvas.repaint();
 }
}
