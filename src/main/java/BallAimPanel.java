/*
 * Sets up a six-pocket, 600 by 330 table with 22 balls: a 15-ball triangle, six balls on fixed
 * spots and a cue ball placed by hand. placeBalls stores each ball's rounded start position in
 * pointPositions. placeBall, returnBalls, offer and relocate later read those positions to put
 * balls back, so placeBalls must run before any of them. The drawing hooks add an aim line that
 * stops at the first ball in its way, and they draw ghost and shadow images shifted relative to
 * two fixed target points. The space key switches the aim path on and off.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Area;

public class BallAimPanel extends GameBoard implements KeyListener
{
    /**
     * Pocket centres, paired by index with POCKET_YS, in the same order as the six openings added
     * in createClipShape.
     */
    private final static int[] POCKET_XS = {22, 299, 577, 22, 299, 578};
    private final static int[] POCKET_YS = {22, 15, 22, 307, 315, 307};
    private final static double DIAGONAL_OFFSET = Math.sqrt(18) + 0.5;
    private final static int[] TARGET_1 = {175, 165};
    private final static int[] TARGET_2 = {425, 165};
    /**
     * About 0.00876, so a point 250 pixels from a target moves about 2.2 pixels toward it in
     * drawShadows.
     */
    private final static double     magScale     = 6.0 / Math.sqrt(468900);
    /**
     * Ghost balls move half as far again as shadows, about 0.01314 per pixel of distance.
     */
    private final static double     targetScale  = magScale * 1.5;
    /**
     * A 7 by 7 grid, read row by row by createImage with width and height 7.
     */
    private final static int[]        SHADOW_PIXELS      = {
        0, 0, 0x40000000, 0x40000000, 0x40000000, 0, 0,
        0, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0,
        0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000,
        0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000,
        0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000,
        0, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0x40000000, 0,
        0, 0, 0x40000000, 0x40000000, 0x40000000, 0, 0};
    private final static Color        LINE_COLOR         = new Color(224,224,255);
    private final static Color        BLOCKED_LINE_COLOR = new Color(192,192,255);
    /**
     * Static, so all panels share these images; loadAssets builds each one only while it is still
     * null.
     */
    private static Image      shadowImage     = null;
    private static Image      ghostImage      = null;
    private static Image      cueGhostImage   = null;
    /**
     * Rounded start position of each ball, indexed by ball number. The placement helpers use these
     * as the spots to put balls back on.
     */
    private int[][]           pointPositions;
    private boolean       showPath = true;
    private boolean       slowDevice;
    private final static String[] IMAGE_KEYS = {"", "", ""};

    protected BallAimPanel(AppContext settings, Game rules, ParsedRecord record, boolean slowDevice) { super(settings, rules, record); this.slowDevice = slowDevice; addKeyListener(this); }
    // Space toggles the traced path of the cue ball
    public void keyPressed(KeyEvent e) { if (e.getKeyCode() == KeyEvent.VK_SPACE) { showPath = !showPath; repaint(); } }
    public void keyReleased(KeyEvent e) {}
    public void keyTyped(KeyEvent e) {}
    
    // Table geometry and physics settings
    protected void initBoard()
    { boardWidth            = 600;
      boardHeight           = 330;
      ballSpacing        = 12;
      ballRadius          = 6;
      diagonalOffset      = DIAGONAL_OFFSET;
      // Index 0 is the cue ball, 1 to 15 are the triangle and 16 to 21 are the spotted balls, as
      // set out in placeBalls.
      ballCount           = 22;
      cushionWidth       = 30;
      maxPower  = 9;
      pocketXs   = POCKET_XS;
      pocketYs   = POCKET_YS;
      maxDropDepth  = 2;
      edgeOffset     = 1.5;
      dragFactor    = 0.995;
      stopThreshold    = 0.08; }

    // Loads the board and ball images
    protected void loadAssets()
    { boardImage         = settings.imageLibrary.get(IMAGE_KEYS[2]);
      ballImages          = settings.ballSet.getImages();
      blockedMarkImage   = null;
      selectedMarkImage  = null;
      // The edge maps come from a 600 by 330 pixel image, the same size as boardWidth and
      // boardHeight.
      buildEdgeMaps(settings.imageLibrary.getPixels(settings.imageLibrary.get(IMAGE_KEYS[1]), 600, 330));
 
      if (shadowImage == null)
          shadowImage =
              settings.imageLibrary.createImage(SHADOW_PIXELS, 7, 7);
          
      if (ghostImage == null)
          ghostImage = settings.imageLibrary.setTransparency(settings.imageLibrary.get(IMAGE_KEYS[0]), 0.25);

      if (cueGhostImage == null)
         cueGhostImage = settings.imageLibrary.setTransparency(ballImages[0][0], 0.85); 
    }

    // Table area: the cloth inside the cushions plus the six pocket openings
    protected Area createClipShape()
    { Area area = new Area(new Rectangle(30, 30, 540, 270));

      // Each rectangle covers one pocket mouth and overlaps the cloth rectangle, so the union has
      // no gaps.
      area.add(new Area(new Rectangle(0, 0, 44           , 44)));
      area.add(new Area(new Rectangle(284, 0, 31, 30)));
      area.add(new Area(new Rectangle(555, 0, 45, 44)));
      area.add(new Area(new Rectangle(0, 284, 44, 46)));
      area.add(new Area(new Rectangle(286, 300, 27, 30)));
      area.add(new Area(new Rectangle(556, 285, 44, 45)));

      return area;
    }

    protected boolean isSlowDevice()
    { return slowDevice; }

    // Whether the cue ball may be placed by hand
    protected boolean canPlaceCueBall()
    { return true; }

    protected int startTurn(int mode, int type, boolean active)
    { int index = super.startTurn(mode, type, active);
      
      // Set after the base call so the base cannot override it. Every turn then begins with
      // initial placement.
      initialPlacement = true;
 
      return index; }

    // Put the balls in their starting positions: a triangle of 15 plus six on fixed spots
    protected void placeBalls(int mode, int turn, LcgRandom random)
    { double  spotX      = 300.0,
              headX      = 435.0,
              rackX      = headX + 2.0 + 12.0,
              footX      = 524.0896664844178,
              gap        = 0.4,
              spacing    = 12.0 + gap,
              yOffset    = 6.0 + gap * 0.5,
              xLength    = Math.sqrt(spacing * spacing - yOffset * yOffset);
      
      // The cue ball starts off the table; canPlaceCueBall lets the player place it.
      super.balls[0].setActive(false);  
      for (int i = 1; i < ballCount; i++) super.balls[i].setActive(true);

      int ball = 1;
      double rowX = rackX;
      
      for (int i = 0; i < 5; i++) { int rowSize = i + 1;
          // (rowSize - 1) / 2 is integer division, giving 0, 0, 1, 1, 2 for rows 1 to 5. With the
          // extra -6 on even rows, every row is centred on y = 164.8. For example, row 3 starts at
          // 165 - 12 - 0.6 = 152.4 and holds 152.4, 164.8 and 177.2.
          double ballY = 165.0 - (rowSize - 1) / 2 * 12 - rowSize / 2.0 * gap;
          if (rowSize % 2 == 0) ballY -= 6.0;

          for (int j = 0; j < rowSize; j++)
            { super.balls[ball].setPosition(rowX, ballY);
              ball++;
              ballY += 12.0 + gap; }
 
          // xLength is sqrt(12.4² - 6.2²), about 10.74. Rows therefore sit at x 449, 459.74,
          // 470.48, 481.22 and 491.96, so the apex faces the head spot at 435.
          rowX += xLength; }

        // Balls 16 and 17 sit 43.13 above and below ball 18. These are the ends of the straight
        // edge of the region tested by isInD, and ball 18 is at its centre.
        super.balls[16].setPosition(138.79715691634772, 208.12910284463896);
        super.balls[17].setPosition(138.79715691634772, 121.87089715536105);
        super.balls[18].setPosition(138.79715691634772, 165.0);
        super.balls[19].setPosition(spotX, 165.0);
        super.balls[20].setPosition(headX, 165.0); 
        super.balls[21].setPosition(footX, 165.0);


      resetBalls();
      pointPositions = new int[22][2];
      // Rounded positions are stored so that tryPlace can reuse them as integer spots.
      for (int i = 0; i < ballCount; i++) { pointPositions[i][0] = super.balls[i].getRoundX(); pointPositions[i][1] = super.balls[i].getRoundY(); }
    }

    // Draw line showing path of cue ball
    protected void drawAimLine(Graphics g, int x, int y)
    { if (showPath)
      { double dX = x - balls[0].getX(), dY = y - balls[0].getY(),
               distance = Math.sqrt(dX * dX + dY * dY),
               stepScale = 0.1 / distance, cX, cY, prevX = -1, prevY = -1, stepX, stepY;
        boolean blocked = false;

        cX = balls[0].getX();
        cY = balls[0].getY();
        stepX = dX * stepScale;
        stepY = dY * stepScale;

        for (double lastDist = distance; ; lastDist = distance)
        { cX += stepX; cY += stepY;

          // A ball blocks the path when its centre is closer than ballSpacing (two radii) to the
          // traced centre. With a ball at (150,165) in the example above, this first happens near
          // x = 138.1.
          for (int i = 1; i < ballCount; i++)
            if (balls[i].isActive() && Math.sqrt((balls[i].getX() - cX) * (balls[i].getX() - cX) + (balls[i].getY() - cY) * (balls[i].getY() - cY)) < ballSpacing)
            { prevX = cX; prevY = cY;
              blocked = true; }

          distance = Math.sqrt((x - cX) * (x - cX) + (y - cY) * (y - cY));
          
          // Once the ball's edge would cross the cushion line, distance becomes the maximum value.
          // The next check then ends the trace.
          if (cX - 6         < 30                || cX + 6              >= 570 ||
              cY - 6         < 30                || cY + 6              >= 300        )
            distance = Double.MAX_VALUE;

          // The loop stops when the pointer is passed and the distance stops shrinking, including
          // a NaN result. It also stops at the cushion line or at the first blocking ball.
          if (!(distance < lastDist) || blocked) break;
        }

        if (blocked)
        { drawDottedLine(g, BLOCKED_LINE_COLOR, x, y, prevX, prevY);
          drawDottedLine(g, LINE_COLOR, prevX, prevY, balls[0].getX(), balls[0].getY());
          g.drawImage(cueGhostImage, (int)(prevX - 6 + 0.5), (int)(prevY - 6 + 0.5) , this);
          return; }
      }

      // This runs when the path is hidden or the trace met no ball, including a stop at the
      // cushion. The line then runs all the way to the pointer.
      drawDottedLine(g, LINE_COLOR,
          x, y, balls[0].getX(), balls[0].getY());
    }

    // Draw a ghost image of the ball, offset away from each of the two target points
    protected void drawGhostBalls(Graphics g, int index)
    { double dX = (TARGET_1[0] - balls[index].getX()) * targetScale,
             dY = (TARGET_1[1] - balls[index].getY()) * targetScale;
      int offset = 4;

      g.drawImage(ghostImage,
                (int)(balls[index].getX() - dX - 6.0 + 0.5) - offset,
                (int)(balls[index].getY() - dY - 6.0 + 0.5) - offset, this);

      dX = (TARGET_2[0] - balls[index].getX()) * targetScale;
      dY = (TARGET_2[1] - balls[index].getY()) * targetScale;

      g.drawImage(ghostImage,
                (int)(balls[index].getX() - dX - 6.0 + 0.5) - offset,
                (int)(balls[index].getY() - dY - 6.0 + 0.5) - offset, this);
    }

    // Draw two small shadows, offset from the given position toward each target point
    protected void drawShadows(Graphics g, double x, double y)
    { double dX = (TARGET_1[0] - x) * magScale,
             dY = (TARGET_1[1] - y) * magScale;

      // The shadow moves toward the target, and the -3.5 centres the 7-pixel image. At (300,165)
      // the first shadow's left edge is (int)(300 - 1.10 - 3.5 + 0.5) = 295.
      g.drawImage(shadowImage, 
                (int)(x + dX - 3.5 + 0.5), (int)(y + dY - 3.5 + 0.5), this);

      dX = (TARGET_2[0] - x) * magScale;
      dY = (TARGET_2[1] - y) * magScale;

      g.drawImage(shadowImage, 
                (int)(x + dX - 3.5 + 0.5), (int)(y + dY - 3.5 + 0.5), this);
    }

    // Is the given position inside the half circle left of x = 138.8 around y = 165?
    protected boolean isInD(int x, int y)
    { if (x > 138.79715691634772) return false;

      double deltaX = 138.79715691634772 - x,
             deltaY = 165.0 - y;

      return Math.sqrt(deltaX * deltaX + deltaY * deltaY) <= 43.12910284463895; }

    // Put a ball back on the table
    protected void placeBall(int index)
    {
      // Spotted balls try their own spot first, then relocate.
      if (index >= 16 && index <= 21)
      { if (retryAt(index)) 
        { repaint(); return; }

        relocate(index);
        
        repaint(); return;
      }

      // If the requested triangle ball is already on the table, the first triangle ball that is
      // off the table takes its place. If none is off the table, index stays as it is.
      if (super.balls[index].isActive())
        for (int i = 1; i < 16; i++)
          if (!super.balls[i].isActive()) { index = i; break; }

      int safeY = 165, safeX = 449;

      // The search starts at x 449, the triangle's apex, and steps left 5 pixels at a time along y
      // 165.
      while (!isClear(index, safeX, safeY))
        safeX -= 5;
        
      super.balls[index].enable();
      super.balls[index].setPosition(safeX, safeY);
      repaint(); }
            
    // Place positional balls after shot
    protected void returnBalls(boolean[] ball)
    { boolean initialReturn = false;
      
      // Return positional balls...but only if something is actually to be returned!
      for (int i = 16; i < 22; i++)
        if (ball[i]) { initialReturn = true; break; }
      
      // Returns early when no spotted ball is flagged.
      if (!initialReturn) return;

      // Put balls back on their own spots where possible
      for (int i = 16; i < 22; i++)
        if (ball[i] && retryAt(i))
          ball[i] = false;

      // Walk from the right side of the rack to the left
      for (int i = 21; i >= 16; i--)
        if (ball[i]) { relocate(i); }
    }

    // Re-rack the pocketed balls once at most the given number is left; true when it did
    protected boolean offer(int left, boolean[][] pocketed)
    { int count = 0;
      // Counts triangle balls still on the table. With left 3 and two balls remaining, the re-rack
      // goes ahead.
      for (int i = 1; i < 16; i++) if (super.balls[i].isActive()) count++;

      if (count > left) return false;

      for (int i = 1; i < 16; i++)
        if (!super.balls[i].isActive() && (pocketed[0][i] || pocketed[1][i])) placeBall(i);
      return true; }

    private boolean retryAt(int index)
    { return tryPlace(index, pointPositions[index][0], pointPositions[index][1]); }
    
    private void relocate(int index)
    { int safeX, safeY;

      // Try each of the fixed spots
      for (int i = 21; i >= 16; i--)
        if (tryPlace(index, pointPositions[i][0], pointPositions[i][1]))
          return;

      // Try to the right of the ball's own spot
      safeX = pointPositions[index][0];
      safeY = pointPositions[index][1];
      
      for (;;)
      { safeX++;
        if (tryPlace(index, safeX, safeY))
          return;

        // The rightward search tries x values up to and including 562, then switches to searching
        // left.
        if (safeX >= 562)
          break;
      }

      // Try to the left
      safeX = pointPositions[index][0];
      safeY = pointPositions[index][1];
      
      for (;;)
      { safeX--;
        if (tryPlace(index, safeX, safeY))
          break;
      }
    }
    
    /**
     * isClear decides. The ball is enabled before it is moved, and its position is left unchanged
     * when the spot is not clear.
     */
    private boolean tryPlace(int index, int x, int y)
    { if (isClear(index, x, y))
        { super.balls[index].enable(); super.balls[index].setPosition(x, y); return true; }
      else
        return false;
    }
}
