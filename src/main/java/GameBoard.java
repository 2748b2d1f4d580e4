import com.playray.client.SPanel;
import com.playray.tools.DelayTimer;
import com.playray.tools.Tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

public abstract class GameBoard
extends SPanel
implements Runnable, MouseMotionListener, MouseListener
{
	private final static String[] strings = {
		decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
	};

	private final static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private final static Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	private final static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	protected final static Color maroonColor = new Color(128, 0, 0);
	private final static Font labelFont = new Font(strings[8], Font.PLAIN, 16);
	
	protected AppContext settings;
	
	private Game host;
	private ParsedRecord replay;

	private BoardRenderer renderer;
	private BallEffects ballEffects;
	private PocketEffects pocketEffects;
	
	protected Image boardImage, selectedMarkImage, blockedMarkImage;
	private Image background;
  	protected Image[][] ballImages;
	private Area clipArea;
	
	protected int boardWidth, boardHeight, ballSpacing, ballRadius, ballCount, cushionWidth, maxPower, pocketXs[], pocketYs[];
	private byte edgeTop[][], edgeBottom[][], edgeLeft[][], edgeRight[][];
	protected double maxDropDepth, edgeOffset, dragFactor, stopThreshold, diagonalOffset;

	protected Puck[] balls;
	private int state, mouseX, mouseY, targetX, targetY, strength, highlightIndex, selectedIndex;	
	protected int initialBallCount;
	private Counter ballSelector;
	private boolean ballFixed, firstShot, pocketCallRequired, released;
	protected boolean initialPlacement;
	private double spinX, spinY;
	private boolean rightButton, locked;
	private Object busyLock;
	private long nextClickTime;
	private String statusText, hintText;

	private Thread gameThread;
	private volatile boolean cancelled;

  	private BufferedImage backBuffer;  // Off-screen buffer for animation
	private Graphics2D backGraphics;  // Graphics of back buffer
	private Graphics screenGraphics;  // Graphics of the window
	
	// Draw mode
	private ModeToggle modeToggle;
	private double dragOffsetX, dragOffsetY;
	private boolean snapToGrid;
	private Puck draggedBall;
	private Object eventLock;

	protected GameBoard(AppContext settings, Game host, ParsedRecord replay)
	{
		this.settings = settings;
		this.host = host;
		this.replay = replay;
		this.eventLock = new Object();

		// Initialize the basic variables & objects
		initBoard();  // Implementing class sets size, drag, etc.
		setSize(boardWidth, boardHeight);

		// Load images; the background starts as the plain board
		loadAssets();  // Implementing class loads board/pieces
		background = boardImage;
		this.clipArea = createClipShape();

		// Sound effects for collisions and cushion hits
		this.ballEffects = new BallEffects(settings);
		this.pocketEffects = new PocketEffects(settings);
		
		// Create ball objects and initialize variables
		balls = new Puck[ballCount];
		for (int i = 0; i < ballCount; i++)
		{
			balls[i] = new Puck(i, i == 0 ? 1.2 : 1.0);
		}
		nextClickTime = 0;
		hintText = statusText = null;
		selectedIndex = mouseY = mouseX = -1;
		ballSelector = new Counter();
		state = 0;
		locked = false;
		busyLock = new Object();
		
		// Draw mode
		this.modeToggle = new ModeToggle();
		this.snapToGrid = false;
		addMouseMotionListener(this);
		addMouseListener(this);
	}

	public void setRenderer(BoardRenderer renderer) 
	{
		this.renderer = renderer;
	}

	public void paintContent(Graphics2D g)
	{
		if (this.backBuffer != null)
		{
			g.drawImage(this.backBuffer, 0, 0, this);
		}
		else
		{
			// Draw the background to the screen first
			g.drawImage(background, 0, 0, this);

			// Draw selection markers
			drawSelectedPocket(g);

			// Draw the mouse pieces
			drawCursor(g);

			// Draw the balls
			drawBalls(g);

			// Draw the aim
			drawAim(g);
			
			// Draw the grid when draw mode and snapping are on
			if (this.modeToggle.isEnabled() && this.snapToGrid)
			{
				g.setColor(new Color(0, 0, 0, 32));
				for (int i = 40; i >= 10; i /= 2)
				{
					for (int y = i - 40 + 4; y < this.boardHeight; y += i)
					{
						g.drawLine(0, y, this.boardWidth - 1, y);
					}
					for (int x = i - 40 + 9; x < this.boardWidth; x += i)
					{
						g.drawLine(x, 0, x, this.boardHeight - 1);
					}
				}
			}
		}

		if (statusText != null || hintText != null)
		{
			String msg = hintText != null ? hintText : statusText;
			FontMetrics fontMetrics = getFontMetrics(labelFont);
			int messageWidth = fontMetrics.stringWidth(msg), x = boardWidth/2 - messageWidth/2, y = boardHeight/2 + 5;

			// Draw a background for the message
			g.setColor(Color.white);
			g.fillRoundRect(x - 10, y - 20, messageWidth + 20, 30, 10, 10);
			g.setColor(Color.black);
			g.drawRoundRect(x - 10, y - 20, messageWidth + 20 - 1, 30 - 1, 10, 10);

			// Draw the message text in red
			g.setColor(Color.red);
			g.setFont(labelFont);
			g.drawString(msg, x, y);
		}
	}

	public void mouseMoved(MouseEvent event)
	{
		if (replay != null)
		{
			return;
		}
		else if (state < 1 || state > 3)
		{
			// Not ready for interaction
			return;
		}
		else
		{
			mouseX = event.getX();
			mouseY = event.getY();
			
			// Draw mode: only update the cursor
			if (this.modeToggle.isEnabled())
			{
				updateDragCursor(mouseX, mouseY);
				repaint();
				return; 
			}
			
			// Recalculate aim
			if (state == 3)
			{
				renderer.updateAim(mouseX, mouseY);
			}

			// Unhighlight the target ball if the mouse is on it
			if (ballFixed && highlightIndex > -1 && mouseX > balls[highlightIndex].getX() - ballRadius && 
				mouseX <= balls[highlightIndex].getX() + ballRadius && 
				mouseY > balls[highlightIndex].getY() - ballRadius && mouseY <= balls[highlightIndex].getY() + ballRadius)
			{
				highlightIndex = -1;
			}

			// If mouse is over a pocket, highlight it
			if (state == 2) 
			{
				selectedIndex = pocketIndexAt(mouseX, mouseY);
			}
		}
		repaint();
	}

	public void mouseDragged(MouseEvent event)
	{
		if (this.modeToggle.isEnabled())
		{
			dragTo(event.getX(), event.getY());
		}
	}

	public void mouseEntered(MouseEvent event)
	{	}

	public void mouseExited(MouseEvent event)
	{
		synchronized (eventLock)
		{
			if (state < 1 || state > 3)
			{
				// Not ready for interaction
				return;
			}
			
			mouseX = mouseY = -1;
			
			// Draw mode -- end drag if necessary
			if (this.modeToggle.isEnabled())
			{
				endDrag();
			}
			else
			{
				if (state == 3)  
				{
					renderer.updateAim(mouseX, mouseY);
				}
						
				if (state < 3)
				{
					selectedIndex = -1;
				}
			}
		}
		repaint();
	}

	public void mousePressed(MouseEvent event)
	{
		synchronized (eventLock)
		{
			// The meta (right) button starts the shot at full power
			rightButton = event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3;
			
			int x = event.getX();
			int y = event.getY();

			// Replay mode: each click plays the next recorded move
			if (replay != null && state != 6)
			{
				startTurn(1, replay.getGameType(), false);
				state = replay.getPayloadKind();
				if (state == 0)
				{
					// End of record reached
					return;
				}
				else
				{
					String args = replay.consumeToken();
					if (state == 1)
					{
						placeCueBall(args);
						return;
					}
					if (state == 3)
					{
						playShot(args);
					}
					return;
				}
			}

			mouseX = x;
			mouseY = y;

			// Recalculate aim
			if (state == 3)
			{
				renderer.updateAim(mouseX, mouseY);
			}

			handleClick(mouseX, mouseY);
		}
	}

   	public void mouseReleased(MouseEvent event)
   	{
   		synchronized (eventLock)
   		{
   			// Draw mode -- drop the dragged ball
			if (this.modeToggle.isEnabled())
			{
				endDrag();
			}
			// Signal end of input via drag and release
			else if (state == 4 && !released)
			{
				released = true;
				setCursor(defaultCursor);
				if (event != null)
				{
					event.consume();
				}
			}
   		}
	}

	public void mouseClicked(MouseEvent event)
	{	}

	public void run()
	{
		// Reset the host timer, then get ball count
		this.host.resetTimer();
		initialBallCount = countActiveBalls();
 
		// Set up the off-screen buffer for the animation
		this.backBuffer = new BufferedImage(this.boardWidth, this.boardHeight, BufferedImage.TYPE_INT_RGB);
		this.backGraphics = this.backBuffer.createGraphics();
		this.backGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		drawBackground(this.backGraphics);
		this.screenGraphics = getGraphics();
		highlightIndex = -1;
		renderer.beginShot();

		// Let the player set the power first when aiming
		if (state == 4)
		{
			animatePower();
			
			// Exit if cancelled while running
			if (cancelled)
			{
				return;
			}
		}
		
		if (state == 6)
		{
			// Restore display and exit
			releaseBuffer();
			unlock();
			repaint();
			return;
		}
		
		// Notify host, then run physics
		host.shotStarted();
		runPhysics();
		
		// Exit if cancelled while running
		if (cancelled)
		{
			return;
		}

		// Tell the host how many object balls remain
		int left = 0;
		for (int i = 1; i < ballCount; i++)
		{
			if (balls[i].isActive())
			{
				left++;
			}
		}
		host.setBallsLeft(left);

		int result = host.getTurnResult();
		if (result > 0)
		{
			balls[0].setActive(false);
			firstShot = result == 2;
			if (result == 3)
			{
				stopBalls();
			}
		}
		
		int remaining = countActiveBalls();

		// Restore display
		releaseBuffer();

		if (state != 6)
		{
			state = 0;
		}
		highlightIndex = -1;  // Unhighlight ball
		sendTurnEnd(host.getTurnCode(), host.getEndMessage(), initialBallCount - remaining, remaining); // Record move to server
		
		unlock();  // Unlock the board
		host.shotFinished();
 		repaint();
	}
	
	protected abstract void initBoard();

	// Fill the board with the frame color
	protected void drawBackground(Graphics g)
	{
		g.setColor(maroonColor);
		g.fillRect(0, 0, boardWidth, boardHeight);
	}

	protected abstract void loadAssets();
	
	protected abstract Area createClipShape();
	
	protected void buildEdgeMaps(int[] colors)
	{
		// Build the edge maps from the colors of the border strips of the board image
		edgeTop = new byte[boardWidth][45];
		edgeBottom = new byte[boardWidth][45];
		edgeLeft = new byte[45][boardHeight - 90];
		edgeRight = new byte[45][boardHeight - 90];
		for (int y = 0; y < boardHeight; y++)
		{
			for (int x = 0; x < boardWidth; x++)
			{
				if (y >= 45 && y < boardHeight - 45 && x >= 45 && x < boardWidth - 45)
				{
					continue;
				}
				int red = (colors[y * boardWidth + x] & 0xFF0000) >> 16;
				int grn = (colors[y * boardWidth + x] & 0x00FF00) >> 8;
				int blu = colors[y * boardWidth + x] & 0x0000FF;
				int value = -1;
				if (red < 64 && grn < 64 && blu < 64) { value = 2;} // Black
				if (red > 192 && grn < 64 && blu < 64) { value = 1;} // Red
				if (red < 64 && grn > 192 && blu < 64) { value = 0;} // Green
				if (y < 45) { edgeTop[x][y] = (byte)value; }
				else if (y >= boardHeight - 45) { edgeBottom[x][y - boardHeight + 45] = (byte)value; }
				else if (x < 45) { edgeLeft[x][y - 45] = (byte)value; }
				else if (x >= boardWidth - 45) { edgeRight[x - boardWidth + 45][y - 45] = (byte)value; }
			}
		}
	}

	protected abstract boolean isSlowDevice();
	
	protected void refresh()
	{
		// No redraw while a shot is being aimed or sent
		if (state == 4 || state == 5)
		{
			return;
		}
		repaint();
	}

	protected void resetBoard(int mode, int turn, LcgRandom random)  
	{
		for (int i = 0; i < ballCount; i++)
		{
			balls[i].setActive(false);
		}
		ballFixed = false;
		firstShot = false;

		// Implementing class places the pieces
		placeBalls(mode, turn, random);
		state = 0;
		repaint();
	}
	
	protected abstract void placeBalls(int mode, int turn, LcgRandom random);

	protected void resetBalls()
	{
		for (int i = 0; i < ballCount; i++)
		{
			balls[i].reset();
		}
	}
	
	protected int startTurn(int mode, int type, boolean active)
	{
		ballSelector.setValue(firstActiveBall());

		// Highlight the target ball for these mode/type combinations
		if (mode == 1 && type == 2 || (mode == 2 && (type == 1 || type == 3)))
		{		
			highlightIndex = ballSelector.getValue();
			ballFixed = true;
		}
		
		renderer.reset();
		
		selectedIndex = mouseY = mouseX = -1;
		spinY = spinX = 0;
		strength = 0;
		initialPlacement = true;

		if (!active)
		{
			repaint();
			return ballSelector.getValue();
		}

		this.pocketCallRequired = host.isPocketCallRequired();
		state = balls[0].isActive() ? (this.pocketCallRequired ? 2 : 3) : 1;

		if (state == 3)
		{
			startAiming();
		}

		setCursor(crosshairCursor);
		repaint();
		return ballSelector.getValue();
	}

	protected boolean setSpin(double spin, double tilt)
	{
		if (state != 3)
		{
			return false;
		}
		else
		{
			spinX = spin;
			spinY = tilt;
			return true;
		}
	}
	
	// Place the cue ball at an encoded position
	protected void placeCueBall(String args)
	{
		int array[] = decodePosition(args);
		lock();
		balls[0].setActive(true);
		balls[0].setPosition(array[0], array[1]);
		host.cuePlaced();
		unlock();  // Unlock the board
		repaint();
	}
	
	protected void selectPocket(int pocket)
	{
		lock();
		selectedIndex = pocket;
		unlock();  // Unlock the board
		repaint();
	}
	
	protected void setOpponentAim(int x, int y)
	{
		renderer.setRemoteAim(x, y);
		repaint();
	}
	
	// Decode a shot and start a thread to run it
	protected void playShot(String args)
	{
		int array[] = decodeShot(args);

		lock();
		targetX = array[0];
		targetY = array[1];
		strength = array[2];
		spinX = array[3] / 100D;
		spinY = array[4] / 100D;
		cancelled = false;

		// Execute physics on a separate thread
		gameThread = new Thread(this);
		gameThread.start();
	}

	protected void showStatus(String message)
	{
		if (state >= 1 && state <= 3)
		{
			stopInput();
		}

		statusText = message;
		repaint();

		new MessageDialog(this, this, 1);
	}

	protected void stopInput()
	{
		state = 0;
		setCursor(defaultCursor);
		repaint();
	}
	
	protected void finishGame()
	{
		stopInput();
		state = 6;
		repaint();
	}

	protected void cleanUp()
   	{
		stopInput();
		if (gameThread != null)
		{
			// Mark the move as cancelled so the running physics exits, and wait until it has
			cancelled = true;
			gameThread.interrupt();
			try
			{
				gameThread.join();
			}
			catch (InterruptedException e) { }
			gameThread = null;
		}

		// Clear all resources
		releaseBuffer();
		host = null;

		edgeTop = edgeBottom = edgeLeft = edgeRight = null;
	}
   	
	protected void showHint()
	{
		hintText = settings.textManager.get(strings[4]);
		repaint();
		new MessageDialog(this, this, 2);
	}

	protected void setBallLayout(String layout)
	{
		for (int i = 0; i < ballCount; i++)
		{
			boolean visible = layout.charAt(0) != 'l';
			balls[i].setActive(visible);
			
			if (visible) 
			{
               int offset = Integer.parseInt(layout.substring(0, 4), 22), x = offset % boardWidth, y = offset / boardWidth;
               balls[i].setPosition(x, y);
               layout = layout.substring(4);
			}
			else 
			{
				layout = layout.substring(1);
			}
		}
		
		repaint();
	}

	// Return false if a ball on the table is too close to the point (x,y)
	protected boolean isClear(int index, int x, int y)
	{
		for (int i = 0; i < ballCount; i++)
		{
			if (balls[i].isActive())
			{	
				double dx = x - balls[i].getX();
				double dy = y - balls[i].getY();
 				double distance = Math.sqrt(dx * dx + dy * dy); 
				if(distance < ballSpacing + 1) 
				{
					return false;
				}
			}
		}
		return true;
   	}

	// Return false if (x,y) is on the cue ball or is no valid aim point
	protected boolean isValidAim(int x, int y)
	{
		if (x < 0 || y < 0)
		{
			return false;
		}
		// Distance between ball and mouse  
		double dx = x - balls[0].getX();
		double dy = y - balls[0].getY();
		double distance = Math.sqrt(dx * dx + dy * dy);
		if (distance < ballRadius + 1)
		{
			// Mouse cursor is on the ball
			return false;  
		}
		else if (initialPlacement)
		{
			return true;
		}
		else if (x <= balls[0].getX())
		{
			return false;
		}
		else
		{  
			// Use similar triangles to find intersection
			double slope = balls[0].getX() / dx;
			double exitPoint = balls[0].getY() + (balls[0].getY() - y) * slope;  
			return (exitPoint >= 0D) && (exitPoint < boardHeight);
		}
   	}

	// Remove the cue ball from play
	protected void removeCueBall()  
	{
		balls[0].setActive(false);
		repaint();
	}

	protected void drawOverlay(Graphics g)
	{
	}
	
	protected abstract void drawAimLine(Graphics g, int x, int y);
	
	protected abstract void drawGhostBalls(Graphics g, int ball);
	
	protected abstract void drawShadows(Graphics g, double x, double y);

	protected abstract boolean isInD(int x, int y);
	
	protected void onTurnChange(int turn)
	{
	}
	
	protected boolean checkBoundary(int ball, boolean[][] edges)
	{
		return false;
	}
	
	protected void drawDottedLine(Graphics g, Color c, double x1, double y1, double x2, double y2)
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		
		double dx1 = dx >= 0 ? dx : -dx, dy1 = dy >= 0 ? dy : -dy;
		double pixels = (dx1 > dy1 ? dx1 : dy1) / 10;
		double xIncr = 1*dx/(2*pixels), yIncr = 1*dy/(2*pixels);
		
		// Start point
		double x = x1, y = y1;
		
		// Draw a dotted line
		g.setColor(c);
		for (int i = 0; i < pixels; i++)
		{		
			g.drawLine((int)x, (int)y, (int)(x + xIncr), (int)(y + yIncr));
			x += 2*xIncr; 
			y += 2*yIncr;
		}
	}
	
	protected boolean isLocked()
	{
		return locked;
	}
	
	protected void drawScores(int player1Score, int player2Score)
	{
		// Redraw the board background with the new score marks
		int bkgWidth = boardImage.getWidth(this), bkgHeight = boardImage.getHeight(this);
		BufferedImage foreground = new BufferedImage(bkgWidth, bkgHeight, BufferedImage.TYPE_INT_RGB);
		Graphics g = foreground.createGraphics();
		drawBackground(g);
		g.drawImage(boardImage, 0, 0, this);
		Image labelImage = settings.imageLibrary.get(strings[5]);
		
		drawScoreMarks(g, labelImage, player1Score, 50, 1);
		drawScoreMarks(g, labelImage, player2Score, boardWidth - 50 - 11, -1);
		
		// Point our reference to the new background, then draw it to the screen
		this.background = foreground;
		repaint();
	}
	
	protected int getState()
	{
		return state;
	}

	protected void setState(int state)
	{
		this.state = state;

		if (state == 3)
		{	
			setCursor(crosshairCursor);
		}
	}
	
	// Toggle draw mode
	protected boolean toggleDrawMode()
	{
		if (this.modeToggle.setEnabled(!this.modeToggle.isEnabled()))
		{
			setCursor(defaultCursor);
		}
		else
		{
			setCursor(crosshairCursor);
			mouseY = mouseX = -1;
		}
		
		repaint();
		
		// Return true if draw mode is on
		return this.modeToggle.isEnabled();
	}
	
	protected void setSnapToGrid(boolean snapToGrid)
	{
		this.snapToGrid = snapToGrid;
		repaint();
	}
	
	protected Puck[] getBalls()
	{
		return balls;
	}
	
	// ---------------
	// Private methods
	// ---------------
	private void handleClick(int x, int y)
	{
		if (!settings.client.input.isEnabled() || x < 0 || x >= boardWidth || y < 0 || y >= boardHeight ||
			System.currentTimeMillis() < nextClickTime)
		{
			return;
		}
		
		if (state == 1)
		{
			if (!isValidPlacement(x, y))
			{
				return;
			}

			// Encode the position as three characters
			String position = encodePosition(x, y);

			// Send the position, then place the ball locally
			host.send(strings[1] + position);

			placeCueBall(position);
			if (pocketCallRequired)
			{
				state = 2;
			}
			else
			{
				state = 3;
				startAiming();
			}

			this.mouseX = x;
			this.mouseY = y;
			repaint();
		}
		else if (state == 2)
		{	
			nextClickTime = System.currentTimeMillis() + 400L;
			state = 3;
			startAiming();
			selectedIndex = pocketIndexAt(x, y);
			host.send(strings[0] + selectedIndex); 
			repaint();
		}
		else if (state == 3)
		{
			// If draw mode is on, a click picks up a ball
			if (this.modeToggle.isEnabled())
			{
				startDrag(x, y);
				return;
			}
				
			if (!isValidAim(x, y))
			{
				return;
			}

			if (!host.requestShot(true))
			{
				return;
			}
			state = 4;
			lock();
			targetX = x;
			targetY = y;
			released = false;
			cancelled = false;
			gameThread = new Thread(this);
			gameThread.start();   // Start a new thread for physics calculations and animation
		}	
	}

	private void startAiming()
	{
		renderer.startAiming();
		
		if (host instanceof GameSession)
		{
			((GameSession)host).clearHistory();
		}
	}

	// Count the object balls still on the table
	private int countActiveBalls()
	{
		int count = 0;
		for (int i = 1; i < ballCount; i++)
		{
			if (balls[i].isActive())
			{
				count++;
			}
		}
		return count;
	}

	private void drawBalls(Graphics2D g)
	{
		boolean inPlay = state != 6;
		boolean shadows = inPlay && settings.options.shadows;
		
		// Draw the ghost balls, clipped to the table
		if (shadows)
		{
			Shape oldClip = g.getClip();
			g.setClip(clipArea);

			for (int i = 0; i < ballCount; i++)
			{
				if (balls[i].isActive())
				{
					drawGhostBalls(g, i);
				}
			}
			
			g.setClip(oldClip);
		}
		
		// Draw the balls
		for (int i = 0; i < ballCount; i++)
		{
			if (balls[i].isActive())
			{
				drawBall(g, inPlay, i, shadows ? 1 : 0, ballFixed && i == highlightIndex ? 1 : 0);
			}
		}
	}

	private void drawCursor(Graphics2D g)
	{
		if (state == 1 && !firstShot)
		{
			drawOverlay(g);
		}
	
		// Nothing more if the cursor is out of bounds or draw mode is on
		if (mouseX == -1 || mouseY == -1 || this.modeToggle.isEnabled())
		{
			return;
		}
		
		if (state == 3 && isValidAim(mouseX, mouseY)) 
		{	
			drawAimLine(g, mouseX, mouseY);
		}
	}

	private void drawAim(Graphics2D g)
	{
		if ((state == 0 || state == 3) && !this.modeToggle.isEnabled())
		{
			renderer.draw(g, spinX, strength, false);
		}
		else if (mouseX == -1 || mouseY == -1)
		{
			return;
		}
		else if (state == 1)
		{	
			if (isValidPlacement(mouseX, mouseY))
			{
				// Cursor is a valid place to put the cue ball
				drawBall(g, true, 0, mouseX, mouseY, 1, 0);
   			}
		}
	}

	private void drawBall(Graphics2D g, boolean inPlay, int index, int shadowMode, int highlightMode)
	{
		drawBall(g, inPlay, index, balls[index].getX(), balls[index].getY(), shadowMode, highlightMode);
	}
	
	private void drawBall(Graphics2D g, boolean inPlay, int index, 
				   double x, double y, final int shadowMode, int highlightMode)
	{
		if (shadowMode == 2)
		{
			Shape oldClip = g.getClip();
			g.setClip(clipArea);
			drawGhostBalls(g, index);
			g.setClip(oldClip);
		}
		
		int partialX = (int)(x - ballRadius + 0.5D), partialY = (int)(y - ballRadius + 0.5D);
		g.drawImage(ballImages[inPlay ? 0 : 1][index], partialX, partialY, this);
		
		if (shadowMode > 0)
		{
			drawShadows(g, x, y);
		}
		
		// Draw an image to show whether ball is highlighted
		if (highlightMode != 0)
		{
			Image image = highlightMode > 0 ? selectedMarkImage : blockedMarkImage;
			g.drawImage(image, partialX, partialY, this);
		}
	}

	private void drawSelectedPocket(Graphics2D g)
	{
		// Draw a dot to show the selected pocket
		int selected = selectedIndex;
		if (selected >= 0)
		{
			g.setColor(Color.red);
			g.fillOval(pocketXs[selected] - 3, pocketYs[selected] - 3, 6, 6);
		}
	}
	
	// Check whether the cue ball may be placed at (x,y)
	private boolean isValidPlacement(int x, int y)
	{    
		// Keep clear of the cushions
		if (x - ballRadius < cushionWidth || 
			x + ballRadius >= boardWidth - cushionWidth ||
			y - ballRadius < cushionWidth || 
			y + ballRadius >= boardHeight - cushionWidth)
		{
			return false;
		}

		// Do not place too close to a ball
		if (!isClear(0, x, y)) 
		{
			return false;
		}
		
		// Anywhere is allowed on a first shot, else the implementing class decides
		return firstShot || isInD(x, y);
	}
	
	// Returns the index of the smallest numbered ball other than balls[0]
	private int firstActiveBall()   
	{
		for (int i = 1; i < ballCount; i++)
		{
			if (balls[i].isActive())
			{
				return i;  
			}
		}
		return 0;  // No balls left
	}
	
	private void animatePower()
	{
		int delay = isSlowDevice() ? 35 : 25, frames = 0;
		strength = rightButton ? 100 : 5;

		// Raise the power until the button is released
		do
		{
			Tools.sleep(delay);

			// Exit if cancelled while sleeping
			if (cancelled)
			{
				return;
			}

			if (strength < 100) 
			{  
				strength++;
			}

			// Draw to the back buffer, then flush
			backGraphics.drawImage(background, 0, 0, this);
			drawSelectedPocket(backGraphics);
			drawBalls(backGraphics);
			renderer.draw(backGraphics, spinX, strength, true);
			flushBuffer();
			
			// Release automatically after 200 steps
			frames++;
			if (frames == 200)
			{
				mouseReleased(null);
			}
			
			// Stop when the game ends while aiming
			if (state == 6)
			{
				return;
			}
		}
		while (!released);

		state = 5;
		
		// Send the shot with spin rounded to hundredths
		int outgoingX = (int)(spinX * 100D + 0.5D), outgoingY = (int)(spinY * 100D + 0.5D);
		host.send(strings[7] + encodeShot(targetX, targetY, strength, outgoingX, outgoingY));

		spinX = outgoingX / 100D;
		spinY = outgoingY / 100D;
	}

	private void runPhysics()
	{
		double dx = targetX - balls[0].getX(), dy = targetY - balls[0].getY(), distance = Math.sqrt(dx * dx + dy * dy);
		double spinSpeed = Math.sqrt(spinX * spinX + spinY * spinY);
		
		double ratio = strength * maxPower / (distance * 100D) * (1.0 - spinSpeed * 0.45);
		balls[0].setVelocity(dx * ratio, dy * ratio); 

		// Play shot sound by strength
		if (settings.options.soundOn)
		{
			int soundIndex = (int) (distance * ratio / 2.5D);
			if (soundIndex >= 4)
			{
				soundIndex = 3;
			}
			settings.soundManager.play(strings[2] + soundIndex); 
		}

		// Extra push on the cue ball from the spin
		double extraX = -balls[0].getDx() * spinY * 0.006;
		double extraY = -balls[0].getDy() * spinY * 0.006;

		for (int i = 0; i < ballCount; i++)
		{
			balls[i].resetMotion(i == 0);
		}
		
		int anyContact = 0, shadowMode = settings.options.shadows ? 2 : 0;
		DelayTimer effectsSetting = new DelayTimer(200);
		boolean isDone;

		do
		{
			ballEffects.tick();
			pocketEffects.tick();
			
			for (int i = 0; i < ballCount; i++)
			{
				balls[i].startFrame();
				balls[i].startStep();
			}

			// Each frame is split into 50 steps
			for (int i = 0; i < 50; i++)
			{
				for (int j = 0; j < ballCount; j++)
				{
					balls[j].step(j == 0, extraX, extraY, 50.0);
				}

				// Check every pair of balls for a collision
				for (int j = 0; j < ballCount - 1; j++)
				{
					if (!balls[j].canCollide())
					{
						continue;
					}
					
					for (int k = j + 1; k < ballCount; k++)
					{
						if (balls[k].canCollide() && (balls[j].isMoving() || balls[k].isMoving()) && 
							collide(j, k))
						{
							if (settings.options.soundOn)
							{
								double collisionSpeed = Math.sqrt((balls[j].getDx() - balls[k].getDx()) * (balls[j].getDx() - balls[k].getDx()) +
													   (balls[j].getDy() - balls[k].getDy()) * (balls[j].getDy() - balls[k].getDy()));
								ballEffects.play((int)collisionSpeed);
							}

							balls[j].beforeCollision();
							balls[k].beforeCollision();

							// Tell host the first ball the cue strikes, and whether it was the target
							if (anyContact == 0 && j == 0)
							{
								boolean isTarget = k == ballSelector.getValue();
								host.firstContact(k, isTarget);
								if (ballFixed)
								{
									highlightIndex = isTarget ? -1 : k;
								}
								anyContact = 1;
							}

							balls[j].afterCollision();
							balls[k].afterCollision();
						}
					}
				}

				// Bounce balls near the edges off the cushions
				for (int j = 0; j < ballCount; j++)
				{
					if (balls[j].isMoving() && !balls[j].isDropping() && (balls[j].getX() - ballRadius < 45.0 || 
								balls[j].getX() + ballRadius >= boardWidth - 45 ||
								balls[j].getY() - ballRadius < 45.0 ||
								balls[j].getY() + ballRadius >= boardHeight - 45))
					{
						boolean[] boundaries = edgeContacts(j);
						balls[j].filterSectors(boundaries);
						if (boundaries[1] || boundaries[2] || boundaries[3] || boundaries[4] ||
							boundaries[5] || boundaries[6] || boundaries[7] || boundaries[8])
						{
							if (settings.options.soundOn)
							{
								int hitStrength = (int)(balls[j].getSpeed() * 0.4D);
								pocketEffects.play(hitStrength);
							}

							balls[j].reflectSectors(boundaries);

							if (j == 0)
							{
								extraX *= 0.5D;
								extraY *= 0.5D;
								if (spinX <= -0.01 || spinX >= 0.01)
								{
									balls[0].rotateVelocity(spinX, boundaries);	
								}
								spinX *= 0.3;
							}

							host.cushionHit(j);
						}
					}
				}
			}

			for (int i = 0; i < ballCount; i++)
			{
				balls[i].applyDrag(dragFactor, 10.0);
			}

			// The spin push fades slower until the first contact
			if (anyContact == 0)
			{
				extraX *= 0.9989;
				extraY *= 0.9989;
			}
			else
			{
				extraX *= 0.988;
				extraY *= 0.988;
			}
			
			spinX *= 0.999;
			checkPockets();
			if (balls[0].isDropping())
			{
				extraX = extraY = 0D;
			}

			for (int i = 0; i < ballCount; i++)
			{
				balls[i].advanceDrop(maxDropDepth);
			}
			
			// Check for an at-rest condition
			isDone = Math.sqrt(extraX * extraX + extraY * extraY) < stopThreshold;
			if (isDone)
			{
				for (int i = 0; i < ballCount; i++)
				{
					if (balls[i].isStillMoving(maxDropDepth, stopThreshold))
					{
						isDone = false;
					}
				}
			}
			
			// Redisplay
			if (effectsSetting.doDelay() && !cancelled)
			{
				backGraphics.drawImage(background, 0, 0, null);
				drawFrame(shadowMode);
				flushBuffer();
			}

			if (cancelled)
			{
				return;
			}
		}
		while (!isDone);

		if (anyContact == 0)
		{
			// Cue struck nothing
			host.noContact();
		}

		// Remove the balls that dropped into pockets
		boolean pocket = false;
		for (int i = 0; i < ballCount; i++)
		{
			if (balls[i].isActive() && balls[i].isDropping())
			{
				pocket = true;
				balls[i].setActive(false);
			}
		}

		if (pocket)
		{
			Tools.sleep(750L);
		}
	}
	
	private void drawFrame(int shadowMode)
	{
 		// First the dropping balls with their shadows, then the rest
		for (int order = 0; order < 2; order++)  
		{
			for (int i = 0; i < ballCount; i++)
			{
				if (balls[i].isActive())
				{
					if (order == 0 && balls[i].isDropping())
					{
						double depth = balls[i].getDropDepth();
						int leftX = (int)(balls[i].getX() - ballRadius + depth + 0.5);
						int topY = (int)(balls[i].getY() - ballRadius + depth + 0.5);
						int rightX = (int)(balls[i].getX() + ballRadius - depth + 0.5); 
						int bottomY = (int)(balls[i].getY() + ballRadius - depth + 0.5);
						
						// Keep the shrunken ball square
						if (rightX - leftX > bottomY - topY) 
						{
							rightX = leftX + bottomY - topY; 
						}
						else if (rightX - leftX < bottomY - topY)
						{
							bottomY = topY + rightX - leftX;
						}
						backGraphics.drawImage(ballImages[0][i], leftX, topY, rightX, bottomY, 0, 0, ballSpacing, ballSpacing, this);
						
						// Darken the ball as it drops
						double shadowSize = depth / maxDropDepth;
						backGraphics.setColor(new Color(0, 0, 0, (int)(shadowSize * 128.0)));
						backGraphics.fillOval(leftX - 1, topY - 1, rightX - leftX + 2, bottomY - topY + 2); 
					}
					else if (order == 1 && !balls[i].isDropping())
					{
						drawBall(backGraphics, true, i, shadowMode, ballFixed && i == highlightIndex ? -1 : 0);
					}					
				}
			}
		}
	}
		
	private void flushBuffer()
	{
		// Copy the back buffer to the screen
		if (screenGraphics != null)
		{
			screenGraphics.drawImage(this.backBuffer, 0, 0, this);
		}
		else
		{
			repaint();
		}
	}
	
	// Resolve a collision between two balls.
	// Return false if they do not touch or are moving apart.
	private boolean collide(int contact1, int contact2)
	{
		double dx = balls[contact2].getX() - balls[contact1].getX(), dy = balls[contact2].getY() - balls[contact1].getY();
		double distance = Math.sqrt(dx * dx + dy * dy);
		if(distance > ballSpacing)
		{
			// No contact
			return false;
		}
		else if (distance == 0)
		{
			// Separate balls lying on the same spot
			double offset = 0.01;
			
			dx = dy = offset;
			balls[contact2].setPosition(balls[contact2].getX() + offset, balls[contact2].getY() + offset);
			distance = Math.sqrt(dx * dx + dy * dy);
		}
		dx /= distance;  // Normalize
		dy /= distance;

		// Cancel if objects are separating		
		double dv1n = balls[contact1].getDx() * dx + balls[contact1].getDy() * dy; 
		double dv2n = balls[contact2].getDx() * dx + balls[contact2].getDy() * dy; 
		if(dv1n - dv2n <= 0)
		{
			return false;
		}

		// Tangential components stay unchanged
		double dv1t = -balls[contact1].getDx() * dy + balls[contact1].getDy() * dx; 
		double dv2t = -balls[contact2].getDx() * dy + balls[contact2].getDy() * dx; 

		// Elastic collision along the normal
		double totalMass = balls[contact1].getMass() + balls[contact2].getMass();
		double newd1n = dv1n * (balls[contact1].getMass() - balls[contact2].getMass()) / totalMass + 
			dv2n * 2.0 * balls[contact2].getMass() / totalMass;  
		double newd2n = dv1n * 2.0 * balls[contact1].getMass() / totalMass + 
			dv2n * (balls[contact2].getMass() - balls[contact1].getMass()) / totalMass;  

		// Apply the new velocities
		balls[contact1].setVelocity(newd1n*dx - dv1t*dy, newd1n*dy + dv1t*dx);
		balls[contact2].setVelocity(newd2n*dx - dv2t*dy, newd2n*dy + dv2t*dx);

		return true;
	}
	
	// Test eight points around the ball for cushion contact
	private boolean[] edgeContacts(int index)
	{
		double x = balls[index].getX(), y = balls[index].getY();
		
		boolean[] outZones = new boolean[9];
		outZones[1] = isEdgeType(x - 0.5, y - ballRadius, 1);  // Top
		outZones[2] = isEdgeType(x + diagonalOffset - 1, y - diagonalOffset, 1);  // Right-top diagonal
		outZones[3] = isEdgeType(x + ballRadius - 1, y - 0.5, 1);  // Right
		outZones[4] = isEdgeType(x + diagonalOffset - 1, y + diagonalOffset - 1, 1);  // Right-bottom diagonal
		outZones[5] = isEdgeType(x - 0.5, y + ballRadius - 1, 1);  // Bottom
		outZones[6] = isEdgeType(x - diagonalOffset, y + diagonalOffset - 1, 1);  // Left-bottom diagonal 
		outZones[7] = isEdgeType(x - ballRadius, y - 0.5, 1);  // Left
		outZones[8] = isEdgeType(x - diagonalOffset, y - diagonalOffset, 1);  // Left-top diagonal 
		
		return outZones;
	}

	// Pull balls near a pocket toward it, and drop those over its opening
	private void checkPockets()
	{
		for (int i = 0; i < ballCount; i++)
		{
			if (balls[i].isMoving() && (balls[i].getX() - ballRadius < 45.0 || 
				balls[i].getX() + ballRadius >= boardWidth - 45 ||
				balls[i].getY() - ballRadius < 45.0 ||
				balls[i].getY() + ballRadius >= boardHeight - 45))
			{
				boolean[] angles = pocketContacts(i);
				if (!angles[9])
				{
					continue;
				}

				int pocketIndex = pocketIndexAt(balls[i].getRoundX(), balls[i].getRoundY());
				balls[i].moveTowards(pocketXs[pocketIndex], pocketYs[pocketIndex]);

				// If the center is over the pocket, drop the ball
				if (angles[0] && !balls[i].isDropping())
				{
					if (settings.options.soundOn)
					{
						settings.soundManager.play(strings[3]); 
					}
					balls[i].drop();
					host.ballPocketed(i, pocketIndex == selectedIndex);
				}
			}
		}
	}
	
	// [0] is the center over a pocket, [1] - [8] the points around it, [9] any of them
	private boolean[] pocketContacts(int ball)
	{
		double x = balls[ball].getX(), y = balls[ball].getY();
		double adjustedOffset = Math.sqrt(edgeOffset * edgeOffset / 2);
		
		boolean[] inZones = new boolean[10];
		inZones[0] = isEdgeType(x, y, 2);  
		inZones[1] = isEdgeType(x, y - edgeOffset, 2);
		inZones[2] = isEdgeType(x + adjustedOffset, y - adjustedOffset, 2);
		inZones[3] = isEdgeType(x + edgeOffset, y, 2);
		inZones[4] = isEdgeType(x + adjustedOffset, y + adjustedOffset, 2);
		inZones[5] = isEdgeType(x, y + edgeOffset, 2);
		inZones[6] = isEdgeType(x - adjustedOffset, y + adjustedOffset, 2);
		inZones[7] = isEdgeType(x - edgeOffset, y, 2);
		inZones[8] = isEdgeType(x - adjustedOffset, y - adjustedOffset, 2);
		inZones[9] = inZones[0] || inZones[1] || inZones[2] || inZones[3] || inZones[4] || inZones[5] || inZones[6] || inZones[7] || inZones[8];
		
		return inZones;
	}
	
	// Look up the edge map value at (x,y); the inner area counts as 0
	private boolean isEdgeType(double x, double y, final int type)
	{
		int px = (int)(x + 0.5), py = (int)(y + 0.5);
		if (py >= 45 && py < boardHeight - 45 && px >= 45 && px < boardWidth - 45)
		{
			return type == 0;
		}
		else if (py < 45)
		{
			return type == edgeTop[px][py];
		}		
		else if (py >= boardHeight - 45)
		{
			return type == edgeBottom[px][py - boardHeight + 45];
		}		
		else if (px < 45)
		{
			return type == edgeLeft[px][py - 45];
		}		
		else if (px >= boardWidth - 45)
		{
			return type == edgeRight[px - boardWidth + 45][py - 45];
		}
		return type == -1;
	}

	// Convert ball positions to base 22 and send the end of the turn to the host
	private void sendTurnEnd(int turn, String message, int pocketed, int remaining)  
	{
		String command = strings[6] + (turn+2) + "\t" + host.getScoreState() + (message != null ? "\t" : "");

		for (int i = 0; i < ballCount; i++)
		{
			if (!balls[i].isActive())
			{
				if (message != null)
				{
					command = command + "l";
				}
				continue;
			}
			int[] position = balls[i].roundPosition();
			
			if (message == null)
			{
				continue;
			}
			
			String number = Integer.toString(position[1] * boardWidth + position[0], 22);

			// Pad up to 4 digits
			while (number.length() < 4)
			{
				number = "0" + number;	
			}
			
			command = command + number;
		}
		
		if (message != null)
		{
			command += "\t" + (message.length() == 0 ? "" : message);
			command += "\t" + ((GamePanel)host).getChecksum();
		}
		else
		{
			command += "\t" + pocketed + "\t" + remaining;
		}
		
		// Not sent while replaying
		if (replay == null)
		{
			host.send(command);
		}
	}

	private void stopBalls()
	{
		for (int i = 0; i < ballCount; i++)
		{
			balls[i].stop();
		}
	}

	// Convert an x,y coordinate to one of the six pocket areas (3 columns, 2 rows)
	private int pocketIndexAt(int x, int y)
	{
		if (x < 0 || y < 0) return -1;
		int pocketIndex = x / (boardWidth / 3) + y / (boardHeight / 2) * 3;
		return pocketIndex >= 0 && pocketIndex < 6 ? pocketIndex : -1;
	}

 	private String encodePosition(int x, int y)
	{
		// Pack the coordinates into three base-59 characters starting at 'A'
		int value = (x * 330) + y;
		int base = 59;
		int first = (char)(65 + ((value / base) / base));
		int second = (char)(65 + ((value / base) % base));
		int third = (char)(65 + (value % base));
		return "" + (char)first + (char)second + (char)third;
	}

	// Reverse of encodePosition
	private int[] decodePosition(String str)
	{
		int p = (str.charAt(0) - 65) * (59 * 59) + (str.charAt(1) - 65) * 59 + (str.charAt(2) - 65);

		int[] coords = new int[2];
		coords[0] = p / 330;
		coords[1] = p % 330;
		return coords;
	}

 	// Encode a shot as seven characters; spin is given in hundredths
 	private String encodeShot(int x, int y, int length, int spinX, int spinY)
 	{
 		// Sanity check
 		if (x < 0 || x >= boardWidth || y < 0 || y >= boardHeight ||
 			length < 5 || length > 100 || 
 			spinX <= -100 || spinX >= 100 || spinY <= -100 || spinY >= 100)
 		{
 			return "";
 		}
 		
 		// Position and power as four base-68 digits starting at '0'
 		int value = (x * 330 * 100) + (y * 100) + (length - 1);
 		int base = 68;
 		int digit1 = (value / base) / base / base, digit2 = (value / base) / base % base, digit3 = (value / base) % base, digit4 = value % base;
 		int spinValue = (spinX + 100) * 200 + (spinY + 100);
 		
 		// Spin as three base-35 digits starting at 'A'
 		base = 35;  
 		int spin1 = (spinValue / base) / base, spin2 = (spinValue / base) % base, spin3 = spinValue % base;
 		
 		return "" // Ball position
 			+ (char)(48 + digit1) + (char)(48 + digit2) + (char)(48 + digit3) + (char)(48 + digit4) 
 			
 			// Spin
 			+ (char)(65 + spin1) + (char)(65 + spin2) + (char)(65 + spin3);
 	}
 	
 	private int[] decodeShot(String line)
 	{
 		// Divide the string
 		String xy = line.substring(0, 4);
 		String spin = line.substring(4, 7);
		
 		int shotValue = (xy.charAt(0) - 48) * 68 * 68 * 68 + (xy.charAt(1) - 48) * 68 * 68 + 
 			(xy.charAt(2) - 48) * 68 + (xy.charAt(3) - 48);
 		int spinValue = (spin.charAt(0) - 65) * 35 * 35 + (spin.charAt(1) - 65) * 35 + (spin.charAt(2) - 65);

 		// Target x, target y, power, spin x, spin y
 		int[] coords = new int[5];
 		coords[0] = shotValue / 330 / 100;
 		coords[1] = (shotValue % 33000) / 100;
 		coords[2] = (shotValue % 100) + 1;
 		coords[3] = spinValue / 200 - 100;
 		coords[4] = (spinValue % 200) - 100; 
 		return coords;
 	}

	// Wait until the board is free, then take it
	private void lock()
   	{
		while (true)
		{
    		synchronized (busyLock)
			{
        		if (!locked)
        		{
	            	locked = true;
					return;
    	        }
		    }
		    Tools.sleep(100L); 
		}
	}

 	private void unlock()
	{
		locked = false;
 	}

	// Draw one mark per point, with a little random jitter
	private void drawScoreMarks(Graphics g, Image digits, int score, int x, int direction)
	{
		int dispX, dispY = 7, iterations, xyIncr, randomIncr;

		// Tighter spacing for higher scores
		if (score >= 40) {xyIncr = 4; randomIncr = 1;}
		else if (score >= 35) {xyIncr = 5; randomIncr = 2;}
		else if (score >= 20) {xyIncr = 9; randomIncr = 3;}
		else if (score >= 10) {xyIncr = 11; randomIncr = 4;}
		else {xyIncr = 13; randomIncr = 5;}
		iterations = score;
		int range = 6;
  	
		if (isSlowDevice()) 
		{
			dispY = 4;
			range = 4;
		}

		for (int i = 0; i < iterations; i++)
		{
			dispX = x;
       	
			g.drawImage(digits, dispX, (int)(dispY + Math.random() * range), this);

			// Step horizontally with a slight randomness
			x += direction * (xyIncr + (int)(Math.random() * randomIncr));
		}				
    }

	// Free the back buffer and the window's graphics
	private void releaseBuffer()
	{
		if (screenGraphics != null)
		{
			screenGraphics.dispose();
			screenGraphics = null;
		}
		if (backGraphics != null)
		{
			backGraphics.dispose();
			backGraphics = null;
		}
		if (backBuffer != null)
		{
			backBuffer.flush();
			backBuffer = null;
		}
	}

	// Show a hand cursor when over a ball
	private void updateDragCursor(int x, int y)
	{
		Puck ball = ballAt(x, y, false);
		setCursor(ball != null ? handCursor : defaultCursor);
	}

	// Start dragging the nearest ball under the cursor
	private void startDrag(int x, int y)
	{
		draggedBall = ballAt(x, y, true);
		if (draggedBall != null)
		{
			dragOffsetX = draggedBall.getX() - x;
			dragOffsetY = draggedBall.getY() - y;
		}
	}

	// Return the first (or nearest) ball under the point
	private Puck ballAt(int x, int y, boolean nearest)
	{
		Puck nearestBall = null;
		double nearestDistance = 0;
		for (int i = 0; i < ballCount; i++)
		{
			if (!balls[i].isActive())
			{
				continue;
			}
			
			double ballX = balls[i].getX(), ballY = balls[i].getY();
			double dx = x - ballX, dy = y - ballY;
			double distance = Math.sqrt(dx * dx + dy * dy);
			
			if (distance > ballSpacing)
			{
				continue;
			}
			
			if (!nearest)
			{
				return balls[i];
			}
			
			if (nearestBall == null)
			{
				nearestDistance = distance;
				nearestBall = balls[i];
				continue;
			}
			
			if (distance < nearestDistance)
			{
				nearestDistance = distance;
				nearestBall = balls[i];
			}
		}
		
		return nearestBall;
	}

	private void dragTo(int x, int y)
	{
		double ballx, bally;
		if (draggedBall == null)
		{
	   		return;
		}
		
		if (this.snapToGrid)
		{
			int intX = (int)(x + dragOffsetX), intY = (int)(y + dragOffsetY);
			x = intX / 5 * 5;  // 5x5 grid
			y = intY / 5 * 5;
			ballx = x - 0.5;
			bally = y - 0.5;
		}
		else
		{
			ballx = x + dragOffsetX;
			bally = y + dragOffsetY;
		}
		
		// Do not allow the ball to be dragged outside the frame
		double margin = (double)cushionWidth/2 + ((double)ballSpacing)/2 - 2;
		if (ballx < margin)
		{
			ballx = margin;
		}
		else if (ballx >= boardWidth - margin)
		{
			ballx = boardWidth - margin - 1;
		}
		
		if (bally < margin)
		{
			bally = margin;
		}
		else if (bally >= boardHeight - margin)
		{
			bally = boardHeight - margin - 1;
		}
		
		draggedBall.setPosition(ballx, bally);
		repaint();
	}
	
	private void endDrag()
	{
		if (draggedBall == null)
		{
			return;
		}
		
		int index = draggedBall.getIndex();
		
		// An object ball dropped over a pocket is pocketed
		if (index > 0 && isEdgeType(draggedBall.getX(), draggedBall.getY(), 2))
		{
			draggedBall.setActive(false);
			host.ballPocketed(index, false);
		}
		
		draggedBall = null;
	}
	
	protected void closeMessage(int messageConst)
	{
		if (messageConst == 1)
		{
			statusText = null;
			repaint();
			return;
		}
		
		if (messageConst == 2)
		{
			hintText = null;
		}
		
		repaint();
	}

	// Strings are stored XOR-encoded with a five-value key
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 114;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 111;
					break;
				default:
					key = 80;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
