/*
 * Runs a trick-riding game on a 101×80 screen: a rider on a board moves forward along a track in
 * perspective, past obstacles read from TrickTable.activeTable. The constructor starts a thread
 * that runs run(). Each 160 ms it calls updateGame, which advances the running trick, moves the
 * rider, finds the obstacle under the rider and applies its effect, then handles gravity, landing,
 * the camera and combo scoring. Key callbacks only pick a trick state through setState or set the
 * steering direction; the thread does all motion. paintFrame draws into an offscreen image and
 * paint copies it to the screen. saveState and loadState write and read the same fields in the
 * same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state is kept in public fields that are shared by the game thread, the key callbacks
 * and the save/load code. Obstacle rows are read as {type, start row, left lean, right lean,
 * length in rows, height}.
 */
public final class GameCanvas extends Canvas implements Runnable {
    
    /**
     * restart sets this to true. saveState sets it again from finishState before writing it, so a
     * finished run is saved as not in progress.
     */
    public boolean runInProgress = false;
    // -1 while the run is going on, otherwise the finish result
    public int finishState = -1;
    
    /**
     * The Naked Air cells in bank 5 (special.png), indexed by the 0..2 type that drawNakedAir works
     * out: the source X and the width of each cell.
     */
    public static final int[] nakedAirSrcX = {142, 158, 192};
    /**
     * drawNakedAir subtracts half of the chosen width from x, so each of the three cells is
     * centred on the drawing point even though the middle cell is wider.
     */
    public static final int[] nakedAirWidths = {16, 34, 16};
    /**
     * The rider's body in bank 0 (air.png), one row per turn. Each row is {srcX, srcY, width,
     * height, anchorX, anchorY}. The anchor is the pixel that lands on the drawing point. drawRider
     * draws from this table with frames 0..7.
     */
    public static final int[][] riderSprites = {
            {0, 0, 16, 36, 6, 37},
            {16, 0, 22, 36, 11, 37},
            {38, 0, 23, 36, 11, 37},
            {61, 0, 14, 36, 7, 37},
            {75, 0, 16, 36, 10, 37},
            {91, 0, 22, 36, 12, 37},
            {113, 0, 21, 36, 9, 37},
            {134, 0, 16, 36, 7, 37}};
    /**
     * The rider with the board in bank 2 (ground.png), same row layout as above. drawGroundPose
     * uses rows 0..3 and drawRampSprite uses rows 4..7.
     */
    public static final int[][] groundSprites = {
            {0, 0, 16, 38, 6, 37},
            {16, 0, 23, 38, 19, 37},
            {39, 0, 23, 38, 3, 37},
            {62, 0, 24, 38, 14, 37},
            {86, 0, 30, 38, 0, 35},
            {116, 0, 25, 38, 3, 35},
            {141, 0, 30, 38, 26, 35},
            {171, 0, 30, 38, 28, 31}};
    /**
     * Same row layout. These are the fall animation frames in bank 4 (fall.png), drawn by
     * drawFallSprite while state is 2.
     */
    public static final int[][] fallSprites = {
            {0, 0, 26, 36, 9, 37},
            {26, 0, 23, 36, 11, 37},
            {49, 0, 24, 36, 12, 37},
            {73, 0, 24, 36, 11, 37},
            {97, 0, 29, 36, 15, 37},
            {126, 0, 24, 36, 12, 37},
            {150, 0, 24, 36, 14, 37},
            {174, 0, 24, 36, 17, 37}};
    /**
     * The board in bank 6 (board.png), indexed [kind][frame], with rows laid out as in the tables
     * above. drawBoard rotates the frame by 4 when facing right, so frames 0..3 and 4..7 face
     * opposite ways.
     */
    public static final int[][][] boardSprites = {
            {
                    {0, 0, 9, 9, 3, 6},
                    {9, 0, 18, 9, 9, 6},
                    {27, 0, 20, 9, 10, 6},
                    {47, 0, 17, 9, 8, 6},
                    {64, 0, 9, 9, 4, 6},
                    {73, 0, 16, 9, 8, 6},
                    {89, 0, 22, 9, 11, 6},
                    {111, 0, 15, 9, 7, 6}},
            {
                    {0, 9, 9, 16, 3, 12},
                    {9, 9, 18, 16, 9, 12},
                    {27, 9, 20, 16, 10, 12},
                    {47, 9, 17, 16, 8, 12},
                    {64, 9, 9, 16, 4, 12},
                    {73, 9, 16, 16, 8, 12},
                    {89, 9, 22, 16, 11, 12},
                    {111, 9, 15, 16, 7, 12}},
            {
                    {0, 25, 9, 11, 3, 8},
                    {9, 25, 18, 11, 9, 8},
                    {27, 25, 20, 11, 10, 8},
                    {47, 25, 17, 11, 8, 8},
                    {64, 25, 9, 11, 4, 8},
                    {73, 25, 16, 11, 8, 8},
                    {89, 25, 22, 11, 11, 8},
                    {111, 25, 15, 11, 7, 8}}};
    /**
     * Bank 7 (the icon sheet). Row 0..1 is the boost board icon, row 2 the shadow, row 3 the timer
     * plate, row 4 the score plate, rows 5..8 the boost pips (drawBoostPip adds 5) and rows 9..12
     * the medals, from large to small. The plates and pips are drawn by their top-left corner, so
     * their zero anchors are never used.
     */
    public static final int[][] iconSprites = {
            {0, 0, 22, 14, 11, 6},
            {22, 0, 24, 16, 11, 6},
            {46, 2, 9, 6, 3, 4},
            {55, 0, 38, 15, 0, 0},
            {93, 0, 50, 15, 0, 0},
            {143, 0, 8, 12, 0, 0},
            {151, 0, 8, 12, 0, 0},
            {159, 0, 8, 12, 0, 0},
            {167, 0, 8, 12, 0, 0},
            {174, 0, 8, 15, 4, 7},
            {182, 0, 6, 12, 3, 5},
            {188, 0, 5, 9, 2, 4},
            {193, 0, 4, 6, 2, 3}};
    /**
     * The scenery on the horizon in bank 8 (bkg.png), drawn by drawBackdrop.
     */
    public static final int[][] backdropSprites = {
            {0, 0, 10, 63, 5, 63},
            {11, 0, 20, 63, 10, 63},
            {32, 9, 16, 54, 8, 54}};
    /**
     * Packed RGB values that setColor(int) takes. drawTitleBar reads them through stripeIndices.
     */
    public static final int[] colors = {16774124, 16754808, 16711680, 16224286, 16770304, 16773120, 16776960, 16777163, 16777215};
    /**
     * One entry for each of the 17 top rows of the title bar. Because the last entry is 1,
     * drawTitleBar fills the rest of the screen with colors[1], the colour still set after the
     * last stripe.
     */
    public static final int[] stripeIndices = {1, 2, 3, 4, 5, 6, 7, 8, 8, 7, 6, 5, 4, 3, 2, 2, 1};
    /**
     * Bank 9 (barrel.png). Rows 0..2 are barrel sizes from small to large, picked by
     * drawBarrelSprite. Rows 3..5 are the frames shown after hitting a barrel, picked by
     * drawBarrelHit.
     */
    public static final int[][] barrelSprites = {
            {0, 0, 14, 20},
            {14, 6, 9, 14},
            {23, 10, 7, 10},
            {0, 20, 31, 40},
            {31, 12, 46, 48},
            {77, 0, 61, 60}};
    
    /**
     * Puts every run field back to its start value and begins a new run on level 0. The clock
     * starts now, the time limit is 240000 ms, and the rider starts on the ground at the centre
     * line. The level presets are read only after levelIndex is set to 0, because halfWidth and
     * minLean come from that row. The run begins with the countdown, and the first frame is drawn
     * at once so the screen is not stale before the thread paints.
     */
    public final void restart() {
        System.out.println("Restarting...");
        // Asks the VM to reclaim memory before a new run.
        System.gc();
        finishState = -1;
        runInProgress = true;
        bonusActive = false;
        bonusBase = 0;
        isNewRecord = false;
        lean = 0;
        distance = 2;
        clearance = 0;
        altitude = 0;
        inJump = false;
        finished = false;
        frozenTime = 0;
        tiltVel = 0;
        verticalVel = 0;
        steerVel = 0;
        state = 0;
        stateFrame = 0;
        boostCharge = 0;
        boostActive = false;
        gravity = 6;
        tick = 0;
        visibleRange = 20;
        cameraY = 200;
        firstVisibleObstacle = 0;
        lastVisibleObstacle = 0;
        levelIndex = 0;
        // Each preset row holds {track width, wall height, track colour}. halfWidth is half the
        // width and minLean is its negative, so lean ranges from -halfWidth to halfWidth before
        // clampLean trims the margins.
        trackColor = TrickTable.presets[levelIndex][2];
        wallHeight = TrickTable.presets[levelIndex][1];
        halfWidth = TrickTable.presets[levelIndex][0] / 2;
        minLean = 0 - halfWidth;
        resetScore();
        // Only the clearing of collectedFlags matters here. The count that countCollected returns
        // is discarded.
        countCollected();
        timeLimit = 240000L;
        // A value of 4 makes run() show countdownLabels[3] on its first pass, without waiting a
        // second.
        countdown = 4;
        message = null;
        steerDir = 0;
        facingRight = true;
        startTime = System.currentTimeMillis();
        now = startTime;
        shakeTimer = 0;
        flashTimer = 0;
        App.playSound(3);
        // Draws the first frame into the back buffer so the start screen is ready before the
        // thread paints.
        paintFrame(backGraphics);
    }

    /**
     * Frame 2 reuses frame 1's image, so the sequence 0,1,2 shows rows 3,4,4 of barrelSprites.
     * Frames outside 0..2 draw nothing, which lets flashTimer run below zero quietly.
     */
    public final void drawBarrelHit(Graphics g, int x, int y, int frame) {
        if (frame >= 0 && frame < 3) {
            if (frame == 2) {
                frame = 1;
            }
            // Centres the cell on x and puts its bottom edge on y.
            drawSprite(g, 9, x - barrelSprites[3 + frame][2] / 2, y - barrelSprites[3 + frame][3], barrelSprites[3 + frame][0], barrelSprites[3 + frame][1], barrelSprites[3 + frame][2], barrelSprites[3 + frame][3], false);
        }
    }
    
    /**
     * The time stamp is `now`, the time of the current loop pass. updateGame clears the message
     * once it is more than 1000 ms older than `now`.
     */
    public final void setMessage(String text) {
        message = text;
        messageTime = now;
    }
    
    
    /**
     * Writes a boolean and then, only for a run still in progress, the run fields in a fixed
     * order. loadState reads exactly this order, so a field added here must be added at the same
     * place there. collectedFlags are written one by one, so the reader needs an array of the same
     * length. onRail, onLedge, surfaceHeight and centerX are not written.
     */
    public final void saveState(DataOutputStream dos) throws Exception {
        // The flag is recomputed from finishState so that a run that has reached its results
        // screen is saved as finished, whatever runInProgress held before.
        if (finishState == -1) {
            runInProgress = true;
        } else {
            runInProgress = false;
        }
        dos.writeBoolean(runInProgress);
        if (runInProgress) {
            dos.writeBoolean(bonusActive);
            dos.writeInt(bonusBase);
            dos.writeBoolean(isNewRecord);
            dos.writeInt(lean);
            dos.writeInt(distance);
            dos.writeInt(altitude);
            dos.writeInt(clearance);
            dos.writeBoolean(inJump);
            dos.writeBoolean(finished);
            dos.writeLong(frozenTime);
            dos.writeInt(steerVel);
            dos.writeInt(verticalVel);
            dos.writeInt(tiltVel);
            dos.writeInt(state);
            dos.writeInt(stateFrame);
            dos.writeInt(boostCharge);
            dos.writeBoolean(boostActive);
            dos.writeInt(gravity);
            dos.writeInt(tick);
            dos.writeInt(visibleRange);
            dos.writeInt(cameraY);
            dos.writeInt(firstVisibleObstacle);
            dos.writeInt(lastVisibleObstacle);
            dos.writeInt(levelIndex);
            dos.writeInt(score);
            dos.writeBoolean(comboActive);
            dos.writeInt(comboPoints);
            dos.writeInt(comboCount);
            for (int i = 0; i < collectedFlags.length; ++i) {
                dos.writeBoolean(collectedFlags[i]);
            }
            dos.writeLong(timeLimit);
            dos.writeInt(countdown);
            // writeUTF needs a string, so a boolean marks whether a message follows.
            if (message != null) {
                dos.writeBoolean(true);
                dos.writeUTF(message);
            } else {
                dos.writeBoolean(false);
            }
            dos.writeInt(steerDir);
            dos.writeBoolean(facingRight);
            dos.writeLong(startTime);
            dos.writeLong(now);
            dos.writeInt(shakeTimer);
            dos.writeInt(flashTimer);
        }
    }
    
    /**
     * Draws one cross line of level 0's track: a vertical stroke at lateral position lean between
     * heights from and to at the given depth, and the same stroke mirrored about the screen centre
     * (101 - sx).
     */
    private void drawTrackLine(Graphics g, int scale, int from, int to, int lean) {
        int sx = toScreenX(lean, scale);
        int from2 = toScreenY(from, scale);
        int to2 = toScreenY(to, scale);
        // Both strokes are skipped when the left one falls outside the screen columns 0..100.
        if (sx >= 0 && sx < 101) {
            g.drawLine(sx, to2, sx, from2);
            g.drawLine(101 - sx, to2, 101 - sx, from2);
        }
    }
    
    /**
     * Key code -4 hands the screen back through onScreenClosed, and '#' toggles sound. Both work
     * at any time. After the guards below, each digit starts one trick whose state depends on
     * where the rider is: in the air (clearance > 0), on a rail, or on the ground. The digit
     * checks come before getGameAction, so a digit never steers even on devices that map it to a
     * direction.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == -4) {
            App.midlet.onScreenClosed(this);
        }
        if (keyCode == '#') {
            // settings[0] flips between 0 and 1. A value of 0 means sound off, so the sound that
            // is playing is stopped at once and the setting is saved.
            App.settings[0] = 1 - App.settings[0];
            setMessage("Звуки " + (App.settings[0] == 0 ? "отключены!" : "включены!"));
            if (App.settings[0] == 0) {
                App.stopSound();
            }
            App.saveSettings();
        }
        // No tricks during the countdown, after the finish line has frozen the clock, or on the
        // results screen.
        if (countdown > 0 || frozenTime != 0 || finishState != -1) {
            return;
        }
        // A trick or fall is already running. setState repeats this check, but returning here also
        // keeps the arrow keys from steering mid-trick.
        if (state != 0) {
            return;
        }
        // For example, '1' pressed in the air gives state 6, on a rail 13, and on the ground 19.
        // State 19 is at least 18, so setState also launches the rider.
        if (keyCode == '1') {
            if (clearance > 0) {
                setState(6);
            } else if (onRail) {
                setState(13);
            } else {
                setState(19);
            }
            return;
        }
        // Key '2' only acts when altitude is 0, which means standing on the ground at rest.
        if (keyCode == '2') {
            if (altitude == 0) {
                // State 30 makes setState launch the rider and set inJump, which blocks further
                // tricks until the landing.
                setState(30);
            }
            return;
        }
        if (keyCode == '3') {
            if (clearance > 0) {
                setState(5);
            } else if (onRail) {
                setState(12);
            } else {
                setState(22);
            }
            return;
        }
        if (keyCode == '4') {
            if (clearance > 0) {
                setState(8);
            } else if (onRail) {
                setState(14);
            } else if (boostActive) {
                setState(21);
            } else {
                setState(20);
            }
            return;
        }
        // In the air or on a rail, '5' does something only while boost is active. On the ground it
        // always starts state 29.
        if (keyCode == '5') {
            if (clearance > 0) {
                if (boostActive) {
                    setState(11);
                }
            } else if (onRail) {
                if (boostActive) {
                    setState(18);
                }
            } else {
                setState(29);
            }
            return;
        }
        if (keyCode == '6') {
            if (clearance > 0) {
                setState(7);
            } else if (onRail) {
                setState(15);
            } else if (boostActive) {
                setState(24);
            } else {
                setState(23);
            }
            return;
        }
        if (keyCode == '7') {
            if (clearance > 0) {
                setState(9);
            } else if (onRail) {
                setState(16);
            } else if (boostActive) {
                setState(27);
            } else {
                setState(25);
            }
            return;
        }
        // On the ground, and not on a rail, '8' starts state 3. In the air it works only during a
        // bonus jump, with boost choosing 33 over 32. On a rail it does nothing.
        if (keyCode == '8') {
            if (clearance == 0) {
                if (!onRail) {
                    setState(3);
                }
            } else if (bonusActive) {
                if (boostActive) {
                    setState(33);
                } else {
                    setState(32);
                }
            }
            return;
        }
        if (keyCode == '9') {
            if (clearance > 0) {
                setState(10);
            } else if (onRail) {
                setState(17);
            } else if (boostActive) {
                setState(28);
            } else {
                setState(26);
            }
            return;
        }
        // In the air '0' starts state 31, which drawPlayer shows with drawTeleport.
        if (keyCode == '0') {
            if (clearance == 0) {
                if (!onRail) {
                    setState(4);
                }
            } else {
                setState(31);
            }
            return;
        }
        // getGameAction can throw IllegalArgumentException for a code it does not know; the key is
        // then ignored.
        try {
            int gameAction = getGameAction(keyCode);
            if (gameAction == LEFT) {
                steerDir = -1;
            } else if (gameAction == RIGHT) {
                steerDir = 1;
            } else if (gameAction == UP && clearance == 0 && state == 0) {
                doOllie();
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Draws boost icon frame 0 or 1 by its anchor. drawPlayer alternates the two with tick & 1, so
     * the icon flickers every tick.
     */
    public static void drawBoardIcon(Graphics g, int x, int y, int frame) {
        if (frame >= 0 && frame < 2) {
            drawSprite(g, 7, x - iconSprites[frame][4], y - iconSprites[frame][5], iconSprites[frame][0], iconSprites[frame][1], iconSprites[frame][2], iconSprites[frame][3], false);
        }
    }
    
    /**
     * The height of level 1's curved floor at the current lean. It is flat (0) within halfWidth -
     * 40 of the centre and rises with the square of the distance past that edge. For example, with
     * halfWidth 100 and lean 80, adjust = 80 - 60 = 20, giving 400 / 8 = 50. Lean -80 also gives
     * 50, so the curve is symmetric.
     */
    public final int wobbleOffset() {
        if (Math.abs(lean) <= halfWidth - 40) {
            return 0;
        }
        // lean / |lean| is the sign of lean, so the flat half-width is taken off on whichever side
        // the rider is.
        int adjust = lean - (halfWidth - 40) * lean / Math.abs(lean);
        return (adjust * adjust) / 8;
    }
    
    /**
     * Copies a w×h cell at (srcX, srcY) of image bank `bank` to (x, y). It clips to the cell and
     * draws the whole sheet offset so that only the cell shows. Parts outside the 80-row screen
     * and columns 0..99 are trimmed by moving the source corner along with the destination. The
     * clip is left set afterwards, so callers that draw plain shapes next reset it with setClip(0,
     * 0, 101, 80).
     */
    public static void drawSprite(Graphics g, int bank, int x, int y, int srcX, int srcY, int w, int h, boolean mirror) {
        // Rejects a cell that lies fully left or right of the screen before any trimming.
        if (x >= 101 || x + w <= 0) {
            return;
        }
        if (w <= 0) {
            return;
        }
        // Top trim, for example: y = -5 and h = 36 become y = 0, h = 31 and srcY + 5, so the same
        // pixels still land on the same rows.
        if (y < 0) {
            h += y;
            srcY -= y;
            y = 0;
        }
        // Bottom trim to the 80-row screen.
        if (y + h > 80) {
            h = 80 - y;
        }
        if (h <= 0) {
            return;
        }
        if (x < 0) {
            w += x;
            srcX -= x;
            x = 0;
        }
        // Right trim stops one column short of 101. For example, x = 90 and w = 20 give w = 10,
        // covering columns 90..99.
        if (x + w >= 101) {
            w = 101 - x - 1;
        }
        if (w <= 0) {
            return;
        }
        // Limits drawing to the cell, because the draw call below paints the whole sheet.
        g.setClip(x, y, w, h);
        if (!mirror) {
            g.drawImage(App.images[bank], x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
        } else {
            // Mirror mode draws the flipped sheet in bank + 1. There the cell's left edge lies at
            // imageWidth - srcX - w, so the sheet is shifted by that amount to bring the cell onto
            // x.
            g.drawImage(App.images[bank + 1], x - App.images[bank + 1].getWidth() + srcX + w, y - srcY, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Plays a ten-frame Naked Air animation. Frames 0..9 map to cells 0,1,2,2,2,2,2,2,1,0, so the
     * pose opens, holds and closes. Frames outside 0..9 draw nothing.
     */
    public final void drawNakedAir(Graphics g, int x, int y, int frame) {
        if (frame < 0 || frame >= 10) {
            return;
        }
        int type = 0;
        if (frame < 3) {
            type = frame;
        } else if (frame > 6) {
            type = 9 - frame;
        } else {
            type = 2;
        }
        // Centres the cell on x and puts its 38-pixel bottom on y.
        x -= nakedAirWidths[type] / 2;
        y -= 38;
        drawSprite(g, 5, x, y, nakedAirSrcX[type], 0, nakedAirWidths[type], 38, false);
    }
    
    /**
     * Launches the rider from the ground with the same start values setState uses for states 18
     * and above, and scores the ollie. It does nothing after the finish line. comboActive is set
     * so that tricks done before landing add to the combo that updateGame pays out on touchdown.
     */
    public final void doOllie() {
        if (finished) {
            return;
        }
        steerDir = 0;
        // On flat level 0 ground, gravity 6 takes altitude 1 through 42, 77, 106, 129, 146, 157
        // and 162. It peaks on the 7th tick and lands on the 15th, when altitude would reach -14.
        // With boost, gravity 4 gives a longer flight.
        verticalVel = 41;
        steerVel = 0;
        tiltVel = 0;
        // Setting altitude and clearance to 1 marks the rider airborne before the next physics
        // tick.
        ++altitude;
        ++clearance;
        String msg = "Ollie!+5";
        int score = 5;
        if (boostActive) {
            msg += "x2";
            score *= 2;
        }
        setMessage(msg);
        addScore(score);
        comboActive = true;
    }
    
    /**
     * The score plate is drawn by its top-left corner, and paintFrame writes the score centred
     * over it.
     */
    public final void drawScorePlate(Graphics g, int x, int y) {
        int frame = 4;
        drawSprite(g, 7, x, y, iconSprites[frame][0], iconSprites[frame][1], iconSprites[frame][2], iconSprites[frame][3], false);
    }
    
    
    /**
     * Perspective projection across the track: lateral position divided by depth, around screen
     * column 50. For example, layer 100 at depth 1000 gives 50 + 38 = 88, and at depth 500 gives
     * 127, which is off screen. The long product keeps large layer values from overflowing.
     * Callers keep depth above zero: the obstacle drawers raise k <= 0 to 100, and profileX
     * returns early on 0.
     */
    public final int toScreenX(int layer, int scale) {
        return (int) (50 + (layer * 385L) / scale);
    }
    
    /**
     * A type 5 obstacle (checkpoint) line, thickened as it comes closer. The depth math is shared
     * by the obstacle drawers. The camera sits 5 rows behind the current row, and j gives smooth
     * motion inside a row. For example, distance 1234 gives i = 7 and j = 34, so an obstacle on
     * row 10 is at depth 3*100 - 34 = 266.
     */
    public final void drawCheckpoint(Graphics g, int order) {
        int i = distance / 100 - 5;
        int j = distance % 100;
        int k = (TrickTable.activeTable[order][1] - i) * 100 - j;
        // An obstacle at or behind the camera row is drawn at depth 100, the nearest depth.
        if (k <= 0) {
            k = 100;
        }
        int x1 = toScreenX(TrickTable.activeTable[order][2], k);
        int x2 = toScreenX(TrickTable.activeTable[order][3], k);
        int y1 = toScreenY(0, k);
        
        g.setColor(90, 90, 90);
        g.drawLine(x1, y1, x2, y1);
        // Three lines are drawn nearer than depth 500, two nearer than 1000, and one beyond.
        if (k < 1000) {
            g.drawLine(x1, y1 - 1, x2, y1 - 1);
        }
        if (k < 500) {
            g.drawLine(x1, y1 + 1, x2, y1 + 1);
        }
    }
    
    /**
     * Joins stage points 0..3 of level 1's profile at one depth, with a mirrored copy on the right
     * half of the screen. drawProfileTrack calls it at the far edge and at every third row.
     */
    private void drawProfileLines(Graphics g, int scale) {
        int a1 = profileX(0, scale);
        int b1 = profileY(0, scale);
        for (int i = 1; i < 4; ++i) {
            int a2 = profileX(i, scale);
            int b2 = profileY(i, scale);
            g.drawLine(a1, b1, a2, b2);
            g.drawLine(101 - a1, b1, 101 - a2, b2);
            // Each segment starts where the previous one ended.
            b1 = b2;
            a1 = a2;
        }
    }
    
    /**
     * Perspective projection for height: the horizon is row 26, and points lower than the camera
     * fall below it in proportion to 110 / depth. With cameraY 200 at depth 1000, ground (layer 0)
     * is at 26 + 22 = 48 and height 50 is at 26 + 15 = 41. At depth 100 the ground is at 246,
     * which is off screen.
     */
    public final int toScreenY(int layer, int scale) {
        return (int) (26 + (cameraY - layer) * 110L / scale);
    }
    
    /**
     * Starts the fall state directly, without setState's guards, so it can cut into a running
     * trick. The rider drops onto the ledge or rail top, or onto the ground. All motion stops, and
     * boost and any open combo are lost without payout. A second call while already falling is
     * ignored. updateGame then runs the fall frames and moves forward at 20 per tick instead of 95
     * until state returns to 0.
     */
    public final void fall() {
        if (state == 2) {
            return;
        }
        state = 2;
        stateFrame = 0;
        // On level 1 the ground branch sets altitude 0 even where the curved floor is higher. The
        // next updatePhysics call sets it back to wobbleOffset.
        if (onLedge || onRail) {
            altitude = surfaceHeight;
        } else {
            altitude = 0;
        }
        clearance = 0;
        verticalVel = 0;
        steerVel = 0;
        tiltVel = 0;
        steerDir = 0;
        setMessage(TrickTable.trickNames[2]);
        if (bonusActive) {
            bonusActive = false;
        }
        if (boostActive) {
            boostCharge = 0;
            boostActive = false;
            gravity = 6;
        }
        facingRight = true;
        inJump = false;
        comboActive = false;
        comboPoints = 0;
        comboCount = 0;
    }
    
    /**
     * Height of an obstacle's top under the rider. A type 1 ledge is a ramp whose height grows
     * linearly with the rows travelled since its start row. For example, a ledge of length 4 and
     * height 80, entered two rows ago, gives 2 * 80 / 4 = 40. Other types use their fixed height.
     */
    public final int obstacleHeight(int a) {
        if (TrickTable.activeTable[a][0] == 1) {
            return scaleValue(distance / 100 - TrickTable.activeTable[a][1], TrickTable.activeTable[a][4], TrickTable.activeTable[a][5]);
        }
        return TrickTable.activeTable[a][5];
    }
    
    /**
     * Integer a * c / b, or 0 once a passes b. b is the obstacle length, so it must not be 0 for a
     * ledge.
     */
    public final int scaleValue(int a, int b, int c) {
        if (a > b) {
            return 0;
        }
        return (a * c) / b;
    }
    
    /**
     * Both this and paintFrame are synchronized on the canvas, so the copy waits while the game
     * thread is still drawing a frame.
     */
    private final synchronized void paintBuffer(Graphics g) {
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Returns true, after finishing the run with result 0, only when the remaining time has gone
     * negative. Under 10 s a warning message is shown each tick, and under 1 s a time-up message.
     * Sound 4 plays only while between 9600 and 10000 ms remain. That window spans at most three
     * 160 ms ticks, so the warning sound is not repeated all the way down.
     */
    public final boolean checkTimeUp() {
        long rem = getRemainingTime();
        if (rem >= 0) {
            if (rem < 1000) {
                setMessage("Время вышло!");
            } else if (rem < 10000) {
                setMessage("Мало времени!");
                if (rem > 9600) {
                    App.playSound(4);
                }
            }
            return false;
        }
        finishLevel(0);
        return true;
    }
    
    /**
     * A type 3 obstacle (high bar), drawn as a box. The grey lines are the base and sides, and the
     * black line at the top edge gets thicker once the box is more than 10 or 20 pixels tall on
     * screen.
     */
    public final void drawHighbar(Graphics g, int order) {
        int i = distance / 100 - 5;
        int j = distance % 100;
        int k = (TrickTable.activeTable[order][1] - i) * 100 - j;
        if (k <= 0) {
            k = 100;
        }
        int x1 = toScreenX(TrickTable.activeTable[order][2], k);
        int x2 = toScreenX(TrickTable.activeTable[order][3], k);
        int y1 = toScreenY(0, k);
        // y2 is the screen row of the bar's top, at the obstacle height.
        int y2 = toScreenY(TrickTable.activeTable[order][5], k);
        g.setColor(90, 90, 90);
        g.drawLine(x1, y1, x2, y1);
        g.drawLine(x1, y1, x1, y2);
        g.drawLine(x2, y1, x2, y2);
        g.setColor(0, 0, 0);
        g.drawLine(x1, y2, x2, y2);
        if (y1 - y2 > 10) {
            g.drawLine(x1, y2 - 1, x2, y2 - 1);
        }
        if (y1 - y2 > 20) {
            g.drawLine(x1, y2 + 1, x2, y2 + 1);
        }
    }
    
    /**
     * Starts trick state i only from the idle state, before the finish line and outside a jump.
     * States 18 and above, started from the ground or a rail, launch the rider the same way
     * doOllie does, but without its score. State 30 sets inJump, which stays set after the state
     * itself returns to 0. updateGame clears it on landing, and fall and grindBonus clear it too.
     */
    public final void setState(int i) {
        if (finished) {
            return;
        }
        if (state != 0) {
            return;
        }
        if (inJump) {
            return;
        }
        state = i;
        stateFrame = 0;
        steerDir = 0;
        // For example, '4' on the ground gives state 20, so the rider takes off with verticalVel
        // 41. The same key in the air gives state 8, which leaves the flight unchanged.
        if (state >= 18 && clearance == 0) {
            verticalVel = 41;
            steerVel = 0;
            tiltVel = 0;
            ++altitude;
            ++clearance;
            comboActive = true;
        }
        if (state == 30) {
            inJump = true;
        } else {
            inJump = false;
        }
    }
    
    /**
     * Draws fall frame 0..7 by its anchor. updateGame advances the frame while state is 2.
     */
    public final void drawFallSprite(Graphics g, int x, int y, int frame) {
        if (frame < 0 || frame >= 8) {
            return;
        }
        drawSprite(g, 4, x - fallSprites[frame][4], y - fallSprites[frame][5], fallSprites[frame][0], fallSprites[frame][1], fallSprites[frame][2], fallSprites[frame][3], false);
    }
    
    /**
     * frame is not range checked; callers pass 0..2, the rows of backdropSprites.
     */
    public final void drawBackdrop(Graphics g, int x, int y, int frame) {
        drawSprite(g, 8, x - backdropSprites[frame][4], y - backdropSprites[frame][5], backdropSprites[frame][0], backdropSprites[frame][1], backdropSprites[frame][2], backdropSprites[frame][3], false);
    }
    
    /**
     * Set by run() after any change and cleared by paint() and hideNotify(). While false, the
     * thread does not redraw.
     */
    public boolean needsRepaint = true;
    /**
     * The canvas starts paused, so the thread idles until showNotify.
     */
    public boolean paused = true;
    public String message;
    public long messageTime;
    /**
     * Time of the current loop pass. run() refreshes it, and the game reads it instead of the
     * clock so one tick sees one time.
     */
    public long now;
    /**
     * Read from index 3 down to 0 as countdown falls from 4.
     */
    public final String[] countdownLabels = new String[]{"СТАРТ!", "1", "2", "3"};
    /**
     * Lateral position. 0 is the track centre and the screen column is 50 + lean. It is compared
     * against obstacle columns 2 and 3.
     */
    public int lean;
    /**
     * Forward progress in hundredths of a row. distance / 100 is the row compared with obstacle
     * start rows, and distance % 100 gives smooth motion within a row.
     */
    public int distance;
    /**
     * Height of the rider. It is drawn at a quarter scale.
     */
    public int altitude;
    /**
     * Height above whatever is under the rider. Zero means grounded, and key handling, steering
     * and drawing all branch on that.
     */
    public int clearance;
    /**
     * 0 is idle, 1 the landing pose, 2 a fall. Other values index the TrickTable trick arrays.
     */
    public int state;
    public int stateFrame;
    /**
     * Counts bonus posts from 0 to 5. At 5 boost turns on, and a fall resets it to 0.
     */
    public int boostCharge;
    /**
     * Remaining time saved at the finish line. While nonzero it is what getRemainingTime returns,
     * and it blocks key tricks.
     */
    public long frozenTime;
    public boolean boostActive = false;
    /**
     * -1, 0 or 1, set by the arrow keys and read by updatePhysics each tick.
     */
    public int steerDir;
    public int steerVel;
    public int verticalVel;
    /**
     * Level 1's spring velocity toward the centre, added into steerVel each grounded tick.
     */
    public int tiltVel;
    public int gravity = 6;
    public boolean facingRight;
    /**
     * Recomputed by every updateGame call from the obstacle under the rider.
     */
    public boolean onRail;
    public boolean onLedge;
    /**
     * Index of the obstacle under the rider, or activeTableSize when there is none.
     */
    public int nextObstacleIndex;
    public int surfaceHeight;
    public boolean inJump;
    public boolean finished;
    /**
     * Set by a bonus jump (type 6 obstacle) until the landing; the camera then follows altitude
     * plus bonusBase.
     */
    public boolean bonusActive;
    /**
     * Set at a bonus jump's take-off to cameraY - altitude.
     */
    public int bonusBase;
    public int shakeTimer;
    /**
     * Camera shake length, in ticks, after landing a bonus jump.
     */
    public static int shakeAmount = 8;
    public int flashTimer;
    /**
     * Number of frames shown after hitting a barrel. flashTimer counts down from this
     * value.
     */
    public static int flashDuration = 3;
    /**
     * Lateral centre of the barrel last hit, where drawBarrelHit draws.
     */
    public int centerX;
    /**
     * Number of whole 160 ms periods since startTime. It also drives the flicker of the boost icon
     * and pips.
     */
    public int tick;
    public int countdown;
    /**
     * Start of the run's clock. showNotify and loadState move it forward by the time spent away,
     * and each countdown step resets it, so the clock runs from the moment the countdown ends.
     */
    public long startTime;
    /**
     * In milliseconds. Each checkpoint adds 30000.
     */
    public long timeLimit;
    /**
     * Together with lastVisibleObstacle, the half-open range of activeTable rows that are searched
     * and drawn. The scans in updateGame stop at the first row out of range, so they expect
     * activeTable in start-row order.
     */
    public int firstVisibleObstacle;
    public int lastVisibleObstacle;
    /**
     * How many rows ahead obstacles and the track are drawn.
     */
    public int visibleRange = 20;
    /**
     * Camera height. It is 200 at rest, and screen rows shift by a quarter of the excess.
     */
    public int cameraY = 200;
    /**
     * 0 or 1. It selects the track drawing, steering physics and camera gain, and a type 6
     * obstacle can change it mid-run.
     */
    public int levelIndex = 0;
    public int trackColor = TrickTable.presets[levelIndex][2];
    public int wallHeight = TrickTable.presets[levelIndex][1];
    public int halfWidth = TrickTable.presets[levelIndex][0] / 2;
    public int minLean = 0 - halfWidth;
    /**
     * First screen row below the HUD text. The boost pips are stacked from here.
     */
    public final int hudBottom = App.font.getHeight() + 1;
    
    /**
     * Resumes the loop. startTime moves forward by the time since the last loop pass, so time
     * spent hidden counts neither against the clock nor as a burst of catch-up ticks. After the
     * finish the clock is frozen, so no shift is needed.
     */
    public final void showNotify() {
        paused = false;
        steerDir = 0;
        if (!finished) {
            long ref = System.currentTimeMillis();
            startTime += ref - now;
            now = ref;
        }
    }
    
    /**
     * Pauses the loop and stops sound. needsRepaint is cleared so the thread does not draw while
     * hidden.
     */
    public final void hideNotify() {
        paused = true;
        App.stopSound();
        needsRepaint = false;
    }
    
    /**
     * Draws level 0's track: two mirrored side walls of height wallHeight, between depth 100 and
     * the far depth.
     */
    public final void drawGrid(Graphics g, int scale) {
        // Depth is capped at the visible range.
        if (scale > visibleRange * 100) {
            scale = visibleRange * 100;
        }
        int x1 = toScreenX(minLean, 100);
        int x2 = toScreenX(minLean, scale);
        int y1 = toScreenY(0, 100);
        int y2 = toScreenY(wallHeight, 100);
        int y3 = toScreenY(0, scale);
        int y4 = toScreenY(wallHeight, scale);
        
        g.setColor(trackColor);
        // The floor fills from the far edge down. Each wall is a rectangle outside the far track
        // edge.
        g.fillRect(0, y3, 101, 80 - y3);
        g.fillRect(0, y4, x2, y3 - y4);
        g.fillRect(101 - x2, y4, 101, y3 - y4);
        
        // When the near wall top (y2) is higher on screen than the far one (y4), the band between
        // them is the top of a wall seen in perspective, filled by fillSlope.
        if (y2 < y4) {
            fillSlope(g, y2, y4, x1, x2);
        }
        
        g.setColor(0, 0, 0);
        if (y2 >= y4) {
            g.drawLine(0, y4, x2, y4);
            g.drawLine(101, y4, 101 - x2, y4);
        }
        g.drawLine(x2, y4, x2, y3);
        g.drawLine(101 - x2, y4, 101 - x2, y3);
        g.drawLine(x2, y3, 101 - x2, y3);
        g.drawLine(x2, y3, x1, y1);
        g.drawLine(x2, y4, x1, y2);
        g.drawLine(101 - x2, y3, 101 - x1, y1);
        g.drawLine(101 - x2, y4, 101 - x1, y2);
        
        int alpha = distance / 100;
        int beta = distance % 100;
        // Cross lines fall on fixed track rows, so they move with the rider. Depth 100i - beta is
        // row alpha - 5 + i, and starting at i = 3 - alpha % 3 in steps of 3 gives rows 1, 4, 7,
        // and so on. For example, alpha 10 starts at i = 2, which is row 7.
        for (int i = 3 - alpha % 3; i < scale / 100; i += 3) {
            int fade = 100 * i - beta;
            if (fade != 0) {
                drawTrackLine(g, fade, 0, wallHeight, minLean);
            }
        }
    }
    
    /**
     * Start row of the first type 6 (bonus jump) obstacle in the visible range, or 0 when there is
     * none. paintFrame uses it to stop drawing the track just past that row.
     */
    public final int getNextGoal() {
        for (int i = firstVisibleObstacle; i < lastVisibleObstacle; ++i) {
            if (TrickTable.activeTable[i][0] == 6) {
                return TrickTable.activeTable[i][1];
            }
        }
        
        return 0;
    }
    
    /**
     * Frames 0..3 map to rows 4..7 of groundSprites. The anchor is mirrored together with the
     * image when facing left.
     */
    public final void drawRampSprite(Graphics g, int x, int y, int frame) {
        if (frame < 0 || frame >= 4) {
            return;
        }
        frame += 4;
        int srcX = groundSprites[frame][0];
        int srcY = groundSprites[frame][1];
        int w = groundSprites[frame][2];
        int h = groundSprites[frame][3];
        int ox = groundSprites[frame][4];
        int oy = groundSprites[frame][5];
        
        if (!facingRight) {
            ox = w - ox;
        }
        
        drawSprite(g, 2, x - ox, y - oy, srcX, srcY, w, h, !facingRight);
    }
    
    /**
     * Draws level 1's track as a profile made of stage points. It uses profileHeights[0] as the
     * wall height.
     */
    public final void drawProfileTrack(Graphics g, int scale) {
        // Depth is capped at the visible range. The floor is filled first, then the profile slopes
        // over it.
        if (scale > visibleRange * 100) {
            scale = visibleRange * 100;
        }
        int x1 = toScreenX(minLean, 100);
        int x2 = toScreenX(minLean, scale);
        int y2 = toScreenY(TrickTable.profileHeights[0], 100);
        int y3 = toScreenY(0, scale);
        int y4 = toScreenY(TrickTable.profileHeights[0], scale);
        
        g.setColor(trackColor);
        g.fillRect(0, y3, 101, 80 - y3);
        
        fillProfile(g, scale);
        
        g.setColor(0, 0, 0);
        drawProfileLines(g, scale);
        
        int alpha = distance / 100;
        int beta = distance % 100;
        // The profile is redrawn at every third row, on the same rows as drawGrid's cross lines.
        for (int i = 3 - alpha % 3; i < scale / 100; i += 3) {
            int fade = 100 * i - beta;
            if (fade != 0) {
                drawProfileLines(g, fade);
            }
        }
        
        // The flat top at the far edge, outside the outermost stage point.
        g.drawLine(0, y4, x2, y4);
        g.drawLine(101 - x2, y4, 101, y4);
        
        g.drawLine(x2, y4, x1, y2);
        g.drawLine(101 - x2, y4, 101 - x1, y2);
    }
    
    /**
     * Turns the steering keys into lateral speed, then moves lean while grounded. Pressing against
     * the current motion first stops it, and only the next tick sets 8 the new way. For example,
     * moving at +8 and pressing left gives 0 and then -8. On a rail the keys do not change
     * steerVel, and with no key it is 0. In the air lean does not change at all.
     */
    public final void updatePhysics() {
        if (steerDir == -1) {
            if (!onRail) {
                if (steerVel > 0) {
                    steerVel = 0;
                } else if (clearance == 0) {
                    steerVel = -8;
                }
            }
        } else if (steerDir == 1) {
            if (!onRail) {
                if (steerVel < 0) {
                    steerVel = 0;
                } else if (clearance == 0) {
                    steerVel = 8;
                }
            }
        } else {
            steerVel = 0;
        }
        
        // No sideways motion while falling.
        if (state == 2) {
            steerVel = 0;
        }
        
        // On level 1 a spring pulls lean back toward center (tiltVel). Height then follows the
        // curved floor through wobbleOffset, so this path also sets altitude.
        if (levelIndex == 1 && clearance == 0) {
            // The spring pull is proportional to lean. For example, halfWidth 100 and lean 50 take
            // 4 from tiltVel each tick, and tiltVel keeps accumulating.
            tiltVel -= lean * 8 / halfWidth;
            steerVel += tiltVel;
            lean += steerVel;
            clampLean();
            altitude = wobbleOffset();
            clearance = 0;
        } else if (clearance == 0) {
            lean += steerVel;
            clampLean();
        }
    }
    
    
    /**
     * kind selects a row set of boardSprites. Facing right adds 4 modulo 8. For example, frame 6
     * becomes 2.
     */
    public final void drawBoard(Graphics g, int x, int y, int frame, int kind) {
        if (frame >= 0 && frame < 8) {
            if (facingRight) {
                frame += 4;
            }
            if (frame > 7) {
                frame -= 8;
            }
            
            int srcX = boardSprites[kind][frame][0];
            int srcY = boardSprites[kind][frame][1];
            int w = boardSprites[kind][frame][2];
            int h = boardSprites[kind][frame][3];
            int ox = boardSprites[kind][frame][4];
            int oy = boardSprites[kind][frame][5];
            
            drawSprite(g, 6, x - ox, y - oy, srcX, srcY, w, h, false);
        }
    }
    
    /**
     * Takes no action under the same conditions as keyPressed. Releasing a key that maps to LEFT
     * stops steering unless its code is '2', and releasing one that maps to RIGHT stops it unless
     * its code is '4'.
     */
    public final void keyReleased(int keyCode) {
        if (countdown > 0 || frozenTime != 0 || finishState != -1) {
            return;
        }
        if (state != 0) {
            return;
        }
        try {
            int gameAction = getGameAction(keyCode);
            if (gameAction == LEFT && keyCode != '2' || gameAction == RIGHT && keyCode != '4') {
                steerDir = 0;
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Draws a type 9 obstacle (barrel), sized by its on-screen height. Nothing is
     * drawn while the camera is above 500.
     */
    public final void drawBarrel(Graphics g, int order) {
        // Barrels are not drawn while the camera is high.
        if (cameraY > 500) {
            return;
        }
        
        int i = distance / 100 - 5;
        int j = distance % 100;
        int k = (TrickTable.activeTable[order][1] - i) * 100 - j;
        if (k <= 0) {
            k = 100;
        }
        int x1 = toScreenX(TrickTable.activeTable[order][2], k);
        int x2 = toScreenX(TrickTable.activeTable[order][3], k);
        int y1 = toScreenY(0, k);
        int y2 = toScreenY(TrickTable.activeTable[order][5], k);
        int width = x2 - x1;
        int height = y1 - y2;
        // Centres the barrel across its span and passes a base point to drawBarrelSprite, which
        // picks a sprite size from the on-screen height.
        drawBarrelSprite(g, x1 + width / 2, y1 - height / 2 + 7, height);
    }
    
    private void addScore(int score) {
        this.score += score;
    }
    
    /**
     * Camera height follows the rider. It is 200 on the ground and rises with 80% of altitude
     * above 50, or 90% on level 1. For example, altitude 70 on level 0 gives 200 + 16 = 216.
     * During a bonus jump it is bonusBase plus altitude.
     */
    private int computeCameraY() {
        if (bonusActive) {
            return altitude + bonusBase;
        }
        if (levelIndex == 1 && altitude > 50) {
            return 200 + (9 * (altitude - 50)) / 10;
        }
        if (levelIndex != 1 && altitude > 50) {
            return 200 + (8 * (altitude - 50)) / 10;
        }
        return 200;
    }
    
    /**
     * Keeps lean 24 units inside each track edge, or 8 on level 1, and stops the steering at the
     * edge. For example, halfWidth 100 on level 0 allows -76..76.
     */
    public final void clampLean() {
        int k = 24;
        if (levelIndex == 1) {
            k = 8;
        }
        if (lean > halfWidth - k) {
            lean = halfWidth - k;
            steerVel = 0;
        }
        if (lean < minLean + k) {
            lean = minLean + k;
            steerVel = 0;
        }
    }
    
    /**
     * drawPlayer places the shadow on the ground line, shifted right by a quarter of altitude.
     */
    public final void drawShadow(Graphics g, int x, int y) {
        int frame = 2;
        int srcX = iconSprites[frame][0];
        int srcY = iconSprites[frame][1];
        int w = iconSprites[frame][2];
        int h = iconSprites[frame][3];
        
        drawSprite(g, 7, x - iconSprites[frame][4], y - iconSprites[frame][5], srcX, srcY, w, h, false);
    }
    
    /**
     * The game loop, which runs until App.midlet is cleared. While paused it sleeps 300 ms per
     * pass. Otherwise it steps the countdown once per second, or runs at most one game tick per
     * pass once the run is on. A pass that falls behind jumps tick forward and runs one update, so
     * missed ticks are dropped rather than replayed. Drawing happens only after something changed.
     * An exception is printed and the loop goes on.
     */
    public final void run() {
        while (App.midlet != null) {
            try {
                if (paused) {
                    System.gc();
                    Thread.sleep(300);
                    continue;
                }
                now = System.currentTimeMillis();
                
                //------------------- Logic ------------------------
                if (countdown > 0) {
                    // The first step shows "3" immediately. Each later step waits over a second
                    // and restarts startTime.
                    if (countdown == 4 || now - startTime > 1000) {
                        startTime = now;
                        setMessage(countdownLabels[--countdown]);
                        needsRepaint = true;
                    }
                } else if (finishState == -1) {
                    // one game tick every 160 ms
                    int ref = (int) ((now - startTime) / 160L);
                    // Ticks are counted from startTime, so the pace does not depend on how fast
                    // the loop spins.
                    if (ref > tick) {
                        tick = ref;
                        updateGame();
                        checkTimeUp();
                        // The finish message is set again each tick, so it stays up instead of
                        // expiring after a second.
                        if (finished) {
                            setMessage("ФИНИШ!");
                        }
                        needsRepaint = true;
                    }
                }
                
                //------------------- Draw ------------------------
                if (needsRepaint) {
                    // The frame is drawn into the back buffer on this thread. repaint then asks
                    // for paint(), which only copies it.
                    paintFrame(backGraphics);
                    now = System.currentTimeMillis();
                    repaint();
                }
                
            } catch (Exception e) {
                System.out.println("In Run Exception " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Scores a rail landing: steering stops, 10 points are added (20 with boost) and inJump is
     * cleared. updateGame calls it when the rider is caught on a rail top and when landing on one.
     */
    public final void grindBonus() {
        steerVel = 0;
        steerDir = 0;
        String str = "50-50 Grind!+10";
        int score = 10;
        if (boostActive) {
            str = str + "x2";
            score *= 2;
        }
        inJump = false;
        setMessage(str);
        addScore(score);
    }
    public final String[] resultLabels = new String[]{"Очки:", "За время:", "За трюки:", "Общий счёт:"};
    public int scoreSnapshot;
    public int trickBonus;
    public int timeBonus;
    public int totalScore;
    /**
     * Four labels on the left and their values right-aligned at width - 2, in rows 12 pixels
     * apart. They start at row 17, just below the 17 title stripes. The total is in red, and the
     * record line is centred below in blue.
     */
    private void drawResults(Graphics g) {
        drawTitleBar(g, resultTitle);
        g.setFont(App.font);
        int y_pos = 17;
        int x_pos = 1;
        int display_height = 12;
        g.setColor(0);
        for (int i = 0; i < resultLabels.length; ++i) {
            g.drawString(resultLabels[i], x_pos, y_pos + i * display_height, Graphics.TOP | Graphics.LEFT);
        }
        g.drawString(Integer.toString(scoreSnapshot), this.getWidth() - 2, y_pos, Graphics.TOP | Graphics.RIGHT);
        g.drawString(Integer.toString(timeBonus), this.getWidth() - 2, y_pos + display_height, Graphics.TOP | Graphics.RIGHT);
        g.drawString(Integer.toString(trickBonus), this.getWidth() - 2, y_pos + display_height * 2, Graphics.TOP | Graphics.RIGHT);
        g.setColor(255, 0, 0);
        g.drawString(Integer.toString(totalScore), this.getWidth() - 2, y_pos + display_height * 3, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0, 0, 255);
        g.drawString(resultLines[0], 50, y_pos + display_height * 4, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws a rail as a bar running away from the viewer, from its start row (depth k) to start
     * row plus length (depth l, capped at the visible range), along the middle of its span. It is
     * not drawn once already passed while the camera is high, or when it has no visible depth. The
     * grey line is its base and the three-pixel black line its top, with vertical end posts.
     */
    public final void drawRail(Graphics g, int order) {
        if (cameraY > 500 && TrickTable.activeTable[order][1] < distance / 100) {
            return;
        }
        int i = distance / 100 - 5;
        int j = distance % 100;
        int k = (TrickTable.activeTable[order][1] - i) * 100 - j;
        if (k <= 0) {
            k = 100;
        }
        int l = (TrickTable.activeTable[order][1] + TrickTable.activeTable[order][4] - i) * 100 - j;
        if (l > 100 * visibleRange) {
            l = 100 * visibleRange;
        }
        if (l <= k) {
            return;
        }
        int tx = (TrickTable.activeTable[order][2] + TrickTable.activeTable[order][3]) / 2;
        int x21 = toScreenX(tx, k);
        int x2 = toScreenX(tx, l);
        int y1 = toScreenY(0, k);
        int y2 = toScreenY(TrickTable.activeTable[order][5], k);
        int y11 = toScreenY(0, l);
        int y22 = toScreenY(TrickTable.activeTable[order][5], l);
        // When the near end projects left of column 1, the bar is cut where it crosses column 1. a
        // and b are the base and top rows found by moving from the far end toward the near end in
        // proportion to (x2 - 1) / (x2 - x21). The default of 80 is used when both ends share a
        // column.
        if (x21 < 1) {
            int a = 80;
            int b = 80;
            if (x21 != x2) {
                a = y11 - (y1 - y11) * (x2 - 1) / (x21 - x2);
                b = y22 - (y2 - y22) * (x2 - 1) / (x21 - x2);
            }
            x21 = 1;
            y1 = a;
            y2 = b;
        }
        // The same cut on the right side, at column 99, with the near end then drawn at column
        // 100.
        if (x21 >= 100) {
            int a = 80;
            int b = 80;
            if (x21 != x2) {
                a = y11 + (y1 - y11) * (99 - x2) / (x21 - x2);
                b = y22 + (y2 - y22) * (99 - x2) / (x21 - x2);
            }
            x21 = 100;
            y1 = a;
            y2 = b;
        }
        g.setColor(90, 90, 90);
        g.drawLine(x21, y1, x2, y11);
        g.setColor(0, 0, 0);
        g.drawLine(x21, y2, x2, y22);
        g.drawLine(x21 - 1, y2, x2 - 1, y22);
        g.drawLine(x21 + 1, y2, x2 + 1, y22);
        
        g.drawLine(x21, y2, x21, y1);
        g.drawLine(x2, y22, x2, y11);
    }
    
    /**
     * Fills the slope bands between neighboring stage points, the same points drawProfileLines
     * joins.
     */
    private void fillProfile(Graphics g, int scale) {
        int a1 = profileX(0, scale);
        int b1 = profileY(0, scale);
        for (int i = 1; i < 4; i++) {
            int a2 = profileX(i, scale);
            int b2 = profileY(i, scale);
            fillSlope(g, b1, b2, a1, a2);
            a1 = a2;
            b1 = b2;
        }
    }
    
    /**
     * Can go negative; checkTimeUp ends the run when it does. During the countdown the full limit
     * is shown.
     */
    public final long getRemainingTime() {
        if (frozenTime != 0) {
            return frozenTime;
        }
        if (countdown > 0) {
            return timeLimit;
        }
        return startTime + timeLimit - now;
    }
    
    /**
     * A bonus post is drawn as a white box with a black border and a medal in its centre. The
     * medal is sized by the box's on-screen height. The clip is reset because earlier sprite draws
     * leave it narrowed.
     */
    public final void drawPost(Graphics g, int order) {
        if (cameraY > 500) {
            return;
        }
        
        int i = distance / 100 - 5;
        int j = distance % 100;
        int k = (TrickTable.activeTable[order][1] - i) * 100 - j;
        if (k <= 0) {
            k = 100;
        }
        
        int x1 = toScreenX(TrickTable.activeTable[order][2], k);
        int x2 = toScreenX(TrickTable.activeTable[order][3], k);
        int y1 = toScreenY(0, k);
        g.setClip(0, 0, 101, 80);
        g.setColor(255, 255, 255);
        
        int width = x2 - x1;
        int height = y1 - toScreenY(TrickTable.activeTable[order][5], k);
        g.fillRect(x1, toScreenY(TrickTable.activeTable[order][5], k), width, height);
        g.setColor(0, 0, 0);
        g.drawRect(x1, toScreenY(TrickTable.activeTable[order][5], k), width, height);
        drawMedal(g, x1 + width / 2, y1 - height / 2, height);
    }
    
    /**
     * A ledge is a ramp that rises from height 0 at its near edge to its full height at the far
     * end. It is drawn as ground edges from the near to the far corners, a far face, and a shaded
     * top that slopes down toward the viewer. Like the rail, it is not drawn once passed while the
     * camera is high, or when it has no visible depth.
     */
    public final void drawLedge(Graphics g, int order) {
        if (cameraY > 500 && TrickTable.activeTable[order][1] < distance / 100) {
            return;
        }
        int baseRow = distance / 100 - 5;
        int subRow = distance % 100;
        int nearDepth = (TrickTable.activeTable[order][1] - baseRow) * 100 - subRow;
        if (nearDepth <= 0) {
            nearDepth = 100;
        }
        int farDepth = (TrickTable.activeTable[order][1] + TrickTable.activeTable[order][4] - baseRow) * 100 - subRow;
        if (farDepth > 100 * visibleRange) {
            farDepth = 100 * visibleRange;
        }
        if (farDepth <= nearDepth) {
            return;
        }
        int nearLeft = toScreenX(TrickTable.activeTable[order][2], nearDepth);
        int nearRight = toScreenX(TrickTable.activeTable[order][3], nearDepth);
        int nearY = toScreenY(0, nearDepth);
        int farLeft = toScreenX(TrickTable.activeTable[order][2], farDepth);
        int farRight = toScreenX(TrickTable.activeTable[order][3], farDepth);
        int farY = toScreenY(0, farDepth);
        int farTopY = toScreenY(TrickTable.activeTable[order][5], farDepth);
        g.setColor(0, 0, 0);
        // A side edge on the ground is drawn only when its near corner is on screen.
        if (nearLeft >= 0) {
            g.drawLine(nearLeft, nearY, farLeft, farY);
        }
        if (nearRight < 101) {
            g.drawLine(nearRight, nearY, farRight, farY);
        }
        g.drawLine(farLeft, farY, farRight, farY);
        g.drawLine(farLeft, farTopY, farLeft, farY);
        g.drawLine(farRight, farTopY, farRight, farY);
        g.setColor(100, 100, 80);
        int height = nearY - farTopY;
        int leftSpan = nearLeft - farLeft;
        int rightSpan = nearRight - farRight;
        // Shades the sloped top one screen row at a time. Each row's ends are interpolated from
        // the far top corners toward the near ground corners, and the long product avoids
        // overflow. For example, with height 40 and leftSpan -20, row 10 starts 5 pixels left of
        // farLeft. Rows below the screen stop the loop.
        for (int row = 0; row < height && row + farTopY <= 80; row++) {
            int rowLeft = farLeft + (int) (((long) row * leftSpan) / height);
            int rowRight = farRight + (int) (((long) row * rightSpan) / height);
            if (rowLeft < 0) {
                rowLeft = 0;
            }
            if (rowRight > 101) {
                rowRight = 101;
            }
            g.drawLine(rowLeft, row + farTopY, rowRight, row + farTopY);
        }
        g.setColor(0, 0, 0);
        if (nearLeft >= 0 && nearRight < 101) {
            g.drawLine(nearLeft, nearY, nearRight, nearY);
        }
        g.drawLine(farLeft, farTopY, farRight, farTopY);
        // The left slope edge runs from the near ground corner to the far top corner. If that
        // corner is off screen, the line is cut where it crosses column 0 or 100, found by
        // proportion along the edge, with row 80 when both ends share a column.
        if (nearLeft < 0) {
            int edgeY = 80;
            if (nearLeft != farLeft) {
                edgeY = farTopY - (nearY - farTopY) * farLeft / (nearLeft - farLeft);
            }
            g.drawLine(0, edgeY, farLeft, farTopY);
        } else if (nearLeft >= 101) {
            int edgeY = 80;
            if (nearLeft != farLeft) {
                edgeY = farTopY + (nearY - farTopY) * (100 - farLeft) / (nearLeft - farLeft);
            }
            g.drawLine(100, edgeY, farLeft, farTopY);
        } else {
            g.drawLine(nearLeft, nearY, farLeft, farTopY);
        }
        // The same cut for the right slope edge.
        if (nearRight < 0) {
            int edgeY = 80;
            if (nearRight != farRight) {
                edgeY = farTopY - (nearY - farTopY) * farRight / (nearRight - farRight);
            }
            g.drawLine(0, edgeY, farRight, farTopY);
        } else if (nearRight >= 101) {
            int edgeY = 80;
            if (nearRight != farRight) {
                edgeY = farTopY + (nearY - farTopY) * (100 - farRight) / (nearRight - farRight);
            }
            g.drawLine(100, edgeY, farRight, farTopY);
        } else {
            g.drawLine(nearRight, nearY, farRight, farTopY);
        }
    }
    
    /**
     * The medal sprite is picked by on-screen size: 16 or more gives row 9, 13..15 row 10, 10..12
     * row 11, 7..9 row 12. Below 7 nothing is drawn.
     */
    public final void drawMedal(Graphics g, int x, int y, int size) {
        int frame = -1;
        if (size >= 16) {
            frame = 9;
        } else if (size >= 13) {
            frame = 10;
        } else if (size >= 10) {
            frame = 11;
        } else if (size >= 7) {
            frame = 12;
        }
        if (frame < 0) {
            return;
        }
        int srcX = iconSprites[frame][0];
        int srcY = iconSprites[frame][1];
        int w = iconSprites[frame][2];
        int h = iconSprites[frame][3];
        
        drawSprite(g, 7, x - iconSprites[frame][4], y - iconSprites[frame][5], srcX, srcY, w, h, false);
    }
    
    /**
     * Draws the first barrel whose height fits, trying from the smallest. A height below 14 draws
     * nothing.
     */
    public final void drawBarrelSprite(Graphics g, int x, int y, int height) {
        // Rows 0, 1 and 2 are 20, 14 and 10 pixels tall. A height of 15 skips row 0 and draws row
        // 1, and heights under 10 draw nothing. The sprite is centred on x with its bottom on y.
        for (int i = 0; i < 3; i++) {
            if (height >= barrelSprites[i][3]) {
                int srcX = barrelSprites[i][0];
                int srcY = barrelSprites[i][1];
                int w = barrelSprites[i][2];
                int h = barrelSprites[i][3];
                
                drawSprite(g, 9, x - barrelSprites[i][2] / 2, y - barrelSprites[i][3], srcX, srcY, w, h, false);
                break;
            }
        }
    }
    
    /**
     * keepTime is in milliseconds; a checkpoint passes 30000.
     */
    public final void addTime(long keepTime) {
        this.timeLimit += keepTime;
    }
    
    /**
     * Each bonus post adds one charge, up to 5. Reaching 5 turns boost on and lowers gravity from
     * 6 to 4, which gives longer jumps.
     */
    public final void activateBoost() {
        if (boostActive) {
            return;
        }
        if (boostCharge < 5) {
            ++boostCharge;
        }
        if (boostCharge == 5) {
            boostActive = true;
            gravity = 4;
            setMessage("Зажигай!");
            App.playSound(2);
        }
    }
    
    /**
     * Draws the rider for the current state and picks exactly one pose. The first matching case
     * draws and returns, so the order of the checks decides which pose wins: the fall, the air
     * specials 31..33, the jump, grounded poses, ground spins 3 and 4, rail tricks 12..17, air
     * flips 5..11, board tricks 18..29, and the default stance. The screen column is 50 + lean.
     */
    public final void drawPlayer(Graphics g) {
        // flashTimer runs from flashDuration down to -1. The hit frame rises as the timer
        // falls, and drawBarrelHit ignores frames outside 0..2.
        if (flashTimer >= 0) {
            drawBarrelHit(g, 50 + centerX, 75 + (cameraY - 200) / 4, flashDuration - flashTimer);
            // With flashDuration 3 the timer goes 3, 2, 1, 0, giving frames 0, 1, 2 and 3. The
            // last draws nothing, and the timer stops at -1.
            --flashTimer;
        }
        
        int x = 50 + lean;
        // Height on screen is a quarter of altitude. The camera offset shifts everything by a
        // quarter of cameraY above 200.
        int y = 75 - altitude / 4 + (cameraY - 200) / 4;
        // y2 is the screen row of the ground under the rider, with the same camera shift as y.
        int y2 = 75 + (cameraY - 200) / 4;
        
        // The shadow appears only while airborne, and not on level 1.
        if (levelIndex != 1 && clearance != 0) {
            drawShadow(g, x + altitude / 4, y2);
        }
        
        if (state == 2) {
            drawFallSprite(g, x, y, stateFrame);
            return;
        }
        
        // With boost the board icon flickers under the rider. During a jump it stays on the ground
        // or ledge surface, where the board is left.
        if (boostActive) {
            if (inJump) {
                int y3 = 0;
                if (onLedge) {
                    y3 = surfaceHeight;
                }
                
                drawBoardIcon(g, x, y2 - y3 / 4, tick & 1);
            } else {
                drawBoardIcon(g, x, y, tick & 1);
            }
        }
        // Resets the clip, because the sprite draws above leave it narrowed.
        g.setClip(0, 0, 101, 80);
        
        
        
        if (state == 31) {
            drawTeleport(g, x, y, stateFrame);
            return;
        }
        
        if (state == 32) {
            drawDeadAir(g, x, y, stateFrame);
            return;
        }
        
        if (state == 33) {
            drawNakedAir(g, x, y, stateFrame);
            return;
        }
        
        
        
        
        // During a jump the board is drawn where the rider left it, on the ground or ledge surface
        // at a quarter-scale height, while the rider is drawn at altitude.
        if (inJump && clearance > 0) {
            int ref = 0;
            if (onLedge) {
                ref = surfaceHeight;
            }
            if (facingRight) {
                drawBoard(g, x, y2 - ref / 4, 0, 0);
            } else {
                drawBoard(g, x, y2 - ref / 4, 4, 0);
            }
            drawRider(g, x, y, 0);
            return;
        }
        
        if ((clearance == 0) && (state < 2)) {
            // At level 1's curved edges the ramp pose is picked by lean band and mirrored when
            // facing left. For example, with halfWidth 100, lean -90 gives 0, -70 gives 1, 70
            // gives 2 and 90 gives 3.
            if (levelIndex == 1 && Math.abs(lean) > halfWidth - 40) {
                int frame = 0;
                if (lean < minLean + 16) {
                    frame = 0;
                } else if (lean < minLean + 40) {
                    frame = 1;
                } else if (lean < halfWidth - 16) {
                    frame = 2;
                } else {
                    frame = 3;
                }
                if (!facingRight) {
                    frame = 3 - frame;
                }
                drawRampSprite(g, x, y, frame);
                return;
            }
            
            // Steering against the facing direction gives pose 1, and steering with it gives pose
            // 2. The landing state uses pose 3.
            int pose = 0;
            if (state == 0) {
                if (facingRight) {
                    if (steerVel < 0) {
                        pose = 1;
                    }
                    if (steerVel > 0) {
                        pose = 2;
                    }
                } else {
                    if (steerVel < 0) {
                        pose = 2;
                    }
                    if (steerVel > 0) {
                        pose = 1;
                    }
                }
            }
            if (state == 1) {
                pose = 3;
            }
            drawGroundPose(g, x, y, pose);
            return;
        }
        
        if (!onRail && (state == 3 || state == 4)) {
            int frame = 0;
            // State 3 wobbles: stateFrame 0..4 gives frames 7, 0, 1, 0, 7.
            if (state == 3) {
                
                if (stateFrame % 2 == 0) {
                    if (stateFrame % 4 == 0) {
                        --frame;
                    } else {
                        ++frame;
                    }
                }
                if (frame < 0) {
                    frame += 8;
                }
            }
            // State 4 turns out and back: stateFrame 0..7 gives 0, 1, 2, 3, 3, 2, 1, 0.
            if (state == 4) {
                if (stateFrame < 4) {
                    frame += stateFrame;
                } else {
                    frame += 7 - stateFrame;
                }
                if (frame > 7) {
                    frame -= 8;
                }
                if (frame < 0) {
                    frame += 8;
                }
            }
            
            // Facing left mirrors the rider frame as 7 - frame. The board index is frame + 4 (mod
            // 8) either way: drawBoard adds the 4 when facing right, and this branch adds it when
            // facing left.
            int boardFrame = frame;
            if (!facingRight) {
                frame = 7 - frame;
                boardFrame = 4 + boardFrame;
                if (boardFrame > 7) {
                    boardFrame -= 8;
                }
            }
            
            drawBoard(g, x, y, boardFrame, 0);
            drawRider(g, x, y, frame);
            return;
        }
        
        // Rail tricks lean the rider by up to two frames one way or the other, depending on state
        // and facing. States 14 and 15 hold fixed frames, and some states shift the rider 3 pixels
        // sideways.
        if (clearance == 0 && onRail && state >= 12 && state < 18) {
            int offset = 0;
            int frame = 0;
            
            if (state == 16 && facingRight || state == 17 && facingRight || state == 12 && facingRight || state == 13 && !facingRight) {
                // stateFrame 0..7 gives 0, 1, 2, 2, 2, 2, 1, 0: a rise, a hold and a return.
                if (stateFrame < 3) {
                    frame += stateFrame;
                } else if (stateFrame > 5) {
                    frame += 7 - stateFrame;
                } else {
                    frame += 2;
                }
            }
            
            if (state == 16 && !facingRight || state == 17 && !facingRight || state == 12 && !facingRight || state == 13 && facingRight) {
                if (stateFrame < 3) {
                    frame -= stateFrame;
                } else if (stateFrame > 5) {
                    frame -= 7 - stateFrame;
                } else {
                    frame -= 2;
                }
            }
            
            if (state == 15) {
                frame = 7;
                offset = -3;
            }
            
            if (state == 16) {
                offset = -3;
            }
            if (state == 17) {
                offset = 3;
            }
            if (state == 14) {
                frame = 2;
                offset = 3;
            }
            
            if (frame > 7) {
                frame -= 8;
            }
            if (frame < 0) {
                frame += 8;
            }
            
            int boardFrame = frame;
            if (!facingRight) {
                frame = 7 - frame;
                boardFrame = 4 + boardFrame;
                if (boardFrame > 7) {
                    boardFrame -= 8;
                }
            }
            
            drawBoard(g, x + offset, y, boardFrame, 0);
            drawRider(g, x + offset, y, frame);
            return;
        }
        
        // Air flips rotate through the eight frames, backward for states 6 and 8 and forward
        // otherwise. For example, backward stateFrame 1 gives 7 and forward stateFrame 9 gives 1.
        // The forward branch wraps up to three times.
        if (clearance > 0 && (state >= 5 && state <= 11)) {
            int ref = 0;
            if (state == 6 || state == 8) {
                ref = 0 - stateFrame;
                if (ref < 0) {
                    ref += 8;
                }
            } else {
                ref = 0 + stateFrame;
                if (ref > 7) {
                    ref -= 8;
                }
                if (ref > 7) {
                    ref -= 8;
                }
                if (ref > 7) {
                    ref -= 8;
                }
            }
            
            int boardFrame = ref;
            if (!facingRight) {
                ref = 7 - ref;
                boardFrame = 4 + boardFrame;
                if (boardFrame > 7) {
                    boardFrame -= 8;
                }
            }
            drawBoard(g, x, y, boardFrame, 0);
            drawRider(g, x, y, ref);
            return;
        }
        
        // Board tricks spin the board (kind 2) through its frames while the rider is drawn 12
        // pixels higher at frame 0. The 1-based count wraps at 8, so stateFrame 9 gives board
        // frame 1.
        if (state >= 18 && state <= 21) {
            int ref = 1 + stateFrame;
            if (ref > 8) {
                ref -= 8;
            }
            if (ref > 8) {
                ref -= 8;
            }
            if (ref > 8) {
                ref -= 8;
            }
            ref -= 1;
            drawBoard(g, x, y, ref, 2);
            drawRider(g, x, y - 12, 0);
            return;
        }
        
        // The same trick spun the other way: stateFrame 1 gives 0 + 8, then -1, which is frame 7.
        if (state >= 22 && state <= 24) {
            int ref = 1 - stateFrame;
            if (ref < 1) {
                ref += 8;
            }
            if (ref < 1) {
                ref += 8;
            }
            if (ref < 1) {
                ref += 8;
            }
            ref -= 1;
            drawBoard(g, x, y, ref, 2);
            drawRider(g, x, y - 12, 0);
            return;
        }
        
        if (state >= 25 && state <= 28) {
            int ref = 1 + stateFrame;
            if (ref > 8) {
                ref -= 8;
            }
            if (ref > 8) {
                ref -= 8;
            }
            ref -= 1;
            drawBoard(g, x, y, ref, 0);
            drawRider(g, x, y - 12, 0);
            return;
        }
        
        if (state == 29) {
            int ref = 1 + stateFrame;
            if (ref > 8) {
                ref -= 8;
            }
            ref -= 1;
            drawBoard(g, x, y, ref, 1);
            drawRider(g, x, y - 12, 0);
            return;
        }
        
        if (facingRight) {
            drawBoard(g, x, y, 0, 0);
        } else {
            drawBoard(g, x, y, 4, 0);
        }
        drawRider(g, x, y, 0);
    }
    /**
     * Clears the score and any open combo.
     */
    private void resetScore() {
        score = 0;
        comboActive = false;
        comboPoints = 0;
        comboCount = 0;
    }
    /**
     * Indexed by trick state. updateGame marks a state when its trick completes, and
     * countCollected counts and clears marks from index 3 up. The array is static and is sized by
     * the constructor to TrickTable.trickCount.
     */
    public static boolean[] collectedFlags;
    /**
     * Names for ranks 0..4 from the records table.
     */
    public final String[] placeNames = new String[]{"ПЕРВОЕ", "ВТОРОЕ", "ТРЕТЬЕ", "4-е", "5-е"};
    public int rank;
    public boolean isNewRecord;
    public String resultTitle = "";
    public String[] resultLines = new String[]{"", ""};
    /**
     * The timer plate is drawn by its top-left corner.
     */
    public final void drawTimerPlate(Graphics g, int x, int y) {
        int frame = 3;
        drawSprite(g, 7, x, y, iconSprites[frame][0], iconSprites[frame][1], iconSprites[frame][2], iconSprites[frame][3], false);
    }
    /**
     * Painted back to front: the sky, a far backdrop, the grey ground band from row 65, the nearer
     * backdrops, then the dark strip at rows 74..79. The clip is reset after the backdrops because
     * drawSprite narrows it.
     */
    public final void drawSky(Graphics g) {
        g.setColor(160, 160, 255);
        g.fillRect(0, 0, 101, 65);
        drawBackdrop(g, 30, 90, 2);
        g.setClip(0, 0, 101, 80);
        g.setColor(76, 82, 84);
        g.fillRect(0, 65, 101, 15);
        drawBackdrop(g, 8, 74, 1);
        drawBackdrop(g, 20, 71, 2);
        drawBackdrop(g, 86, 78, 1);
        drawBackdrop(g, 74, 71, 0);
        g.setClip(0, 0, 101, 80);
        g.setColor(70, 70, 80);
        g.fillRect(0, 74, 101, 6);
    }
    /**
     * Draws one full frame into g. A finished run shows only the results. Otherwise it draws the
     * sky, the track, the obstacles from far to near, the rider, the HUD and the message line.
     * Synchronized with paintBuffer so a half-drawn frame is never copied.
     */
    public final synchronized void paintFrame(Graphics g) {
        if (finishState != -1) {
            drawResults(g);
            drawCorner(g);
            return;
        }
        
        drawSky(g);
        
        int scale = 100 * visibleRange;
        
        int goalDistance = getNextGoal();
        if (goalDistance > 0) {
            // Stops the track half a row past the bonus jump. Its row sits at depth 100 * goal -
            // distance + 500, so row 30 at distance 2750 gives a depth of 800.
            scale = 100 * goalDistance - distance + 550;
        }
        
        if (levelIndex == 0) {
            drawGrid(g, scale);
        } else if (levelIndex == 1) {
            drawProfileTrack(g, scale);
        }
        
        boolean flag = false;
        // Walking from the highest index down draws far obstacles first, so nearer ones cover
        // them.
        for (int index = lastVisibleObstacle - 1; index >= firstVisibleObstacle; --index) {
            if (TrickTable.activeTable[index][0] == 1) {
                if (!flag && !onLedge && distance - TrickTable.activeTable[index][1] * 100 > 100) {
                    // The rider is more than a row past this ledge's start and off to one side of
                    // its span. The rider is then drawn before the ledge, so the ledge, and
                    // anything nearer, covers the rider. flag keeps the rider from being drawn
                    // twice.
                    boolean inAir = lean < 0 && TrickTable.activeTable[index][2] < 0 && lean < TrickTable.activeTable[index][2] || lean > 0
                            && TrickTable.activeTable[index][3] > 0 && lean > TrickTable.activeTable[index][3];
                    if (inAir) {
                        drawPlayer(g);
                        g.setClip(0, 0, 101, 80);
                        flag = true;
                    }
                }
                drawLedge(g, index);
            } else if (TrickTable.activeTable[index][0] == 2) {
                drawRail(g, index);
            } else if (TrickTable.activeTable[index][0] == 3) {
                drawHighbar(g, index);
            } else if (TrickTable.activeTable[index][0] == 4) {
                drawPost(g, index);
            } else if (TrickTable.activeTable[index][0] == 9) {
                drawBarrel(g, index);
            } else if (TrickTable.activeTable[index][0] == 5) {
                drawCheckpoint(g, index);
            } else if (TrickTable.activeTable[index][0] == 7) {
                drawFinishLine(g, index);
            }
        }
        
        if (!flag) {
            drawPlayer(g);
            flag = true;
        }
        
        g.setClip(0, 0, 101, 80);
        g.setFont(App.font);
        g.setColor(0, 0, 0);
        if (message == null) {
            drawTimerPlate(g, 101 - iconSprites[3][2], 1);
            // Minutes and seconds with a padded second, so 65 s shows as "1:05".
            long seconds = getRemainingTime() / 1000L;
            String s = Long.toString(seconds / 60L) + ":";
            if (seconds % 60L < 10L) {
                s += "0";
            }
            s += Long.toString(seconds % 60L);
            g.drawString(s, 102 - iconSprites[3][2] / 2, 4, Graphics.HCENTER | Graphics.TOP);
            drawScorePlate(g, 0, 1);
            g.drawString(Integer.toString(score), 1 + iconSprites[4][2] / 2, 4, Graphics.HCENTER | Graphics.TOP);
        }
        // Five boost pips stacked upward from the bottom, with pip 0 lowest. Charged pips cycle
        // frames 1..3 with the tick, and empty ones show frame 0.
        for (int i = 0; i < 5; i++) {
            if (i < boostCharge) {
                drawBoostPip(g, 2, hudBottom + 6 + 12 * (4 - i), 1 + tick % 3);
            } else {
                drawBoostPip(g, 2, hudBottom + 6 + 12 * (4 - i), 0);
            }
        }
        g.setClip(0, 0, 101, 80);
        drawCorner(g);
        if (message == null) {
            return;
        }
        
        g.setColor(0, 0, 0);
        g.drawString(message, 50, 3, Graphics.HCENTER | Graphics.TOP);
        
    }
    
    /**
     * collectedFlags is sized before countCollected walks it, and the back buffer exists before
     * the thread starts, because the thread paints into it. The thread idles until showNotify
     * clears paused.
     */
    public GameCanvas() {
        collectedFlags = new boolean[TrickTable.trickCount];
        countCollected();
        backBuffer = Image.createImage(101, 80);
        backGraphics = backBuffer.getGraphics();
        new Thread(this).start();
    }
    
    /**
     * Copies the finished back buffer and marks the screen up to date.
     */
    public final void paint(Graphics graphics) {
        paintBuffer(graphics);
        needsRepaint = false;
    }
    
    public int score;
    public boolean comboActive;
    public int comboPoints;
    public int comboCount;
    
    public Image backBuffer;
    public Graphics backGraphics;
    
    /**
     * Draws the 17 stripe rows, then fills the rest of the screen with the colour of the last
     * stripe, and centres the title near the top when there is one.
     */
    public static void drawTitleBar(Graphics g, String s) {
        int k;
        for (int i = 0; i < stripeIndices.length; i++) {
            k = stripeIndices[i];
            g.setColor(colors[k]);
            g.drawLine(0, i, 101, i);
        }
        
        int h = 80 - stripeIndices.length;
        g.fillRect(0, stripeIndices.length, 101, h);
        if (s != null && s.length() != 0) {
            g.setColor(0xCC6633);
            g.setFont(App.font);
            g.drawString(s, 50, 4, Graphics.HCENTER | Graphics.TOP);
        }
    }
    
    /**
     * Ends the run once; later calls are ignored. result is 1 for the end marker (type 8) and 0
     * for time out. finishState is set before App.saveState, so the saved data marks the run
     * finished. On result 1 the score gains 25 points per second left on the frozen clock and 250
     * per distinct trick done. For example, 40 s and 3 tricks add 1000 + 750.
     */
    public final void finishLevel(int result) {
        if (finishState != -1) {
            return;
        }
        finishState = result;
        App.saveState();
        
        scoreSnapshot = score;
        trickBonus = 0;
        timeBonus = 0;
        if (finishState == 1) {
            timeBonus = 25 * (int) (App.gameScreen.frozenTime / 1000L);
            addScore(timeBonus);
            
            trickBonus = countCollected() * 250;
            addScore(trickBonus);
        }
        
        totalScore = score;
        
        rank = App.recordsScreen.findInsertPosition(score);
        // Ranks 0..4 name a place. Any other rank shows the best score instead.
        if (rank >= 0 && rank < placeNames.length) {
            isNewRecord = true;
            resultTitle = placeNames[rank] + " МЕСТО!";
            resultLines[0] = "" + placeNames[rank] + " место!";
            resultLines[1] = "";
        } else {
            resultTitle = "Игра окончена";
            resultLines[0] = "Лучший: " + App.recordsScreen.topScore();
            resultLines[1] = "";
        }
        if (rank >= 0) {
            App.playSound(0);
        }
    }

    /**
     * Counts the tricks marked since the last call and clears their marks, so a second call
     * returns 0. Indexes 0..2 are skipped, the idle, landing and fall states.
     */
    private int countCollected() {
        int count = 0;
        for (int i = 3; i < TrickTable.trickCount; ++i) {
            if (collectedFlags[i]) {
                collectedFlags[i] = false;
                ++count;
            }
        }
        return count;
    }

    /**
     * Fills, on both sides of the screen, the band from the screen edge out to a line that runs
     * from column a1 at row y1 to column a2 at row y2. Nothing is drawn unless y2 > y1. If a1 is
     * off screen left, the band starts at the row where the line crosses column 0. For example, y1
     * 10, y2 30, a1 -10 and a2 10 start at row 20 with widths 0..9.
     */
    private void fillSlope(Graphics g, int y1, int y2, int a1, int a2) {
        int i = y2 - y1;
        int j = a2 - a1;
        if (a1 < 0) {
            a1 = 0;
            if (j != 0) {
                i = i * a2 / j;
                y1 = y2 - i;
            }
            j = a2;
        }
        for (int a = 0; a < i; a++) {
            if (a + y1 >= 0 && a + y1 < 80) {
                // Width at row a grows linearly from a1 to a1 + j, and the long product avoids
                // overflow.
                int b = (int) (((long) a * j) / i);
                g.drawLine(0, a + y1, a1 + b, a + y1);
                g.drawLine(101 - a1 - b, a + y1, 101, a + y1);
            }
        }
    }
    /**
     * A small blue triangle pointing down in the bottom-right corner, on rows 76..79.
     */
    public static void drawCorner(Graphics g) {
        g.setColor(30, 25, 154);
        g.drawLine(100 - 7, 80 - 4, 100 - 1, 80 - 4);
        g.drawLine(100 - 6, 80 - 3, 100 - 2, 80 - 3);
        g.drawLine(100 - 5, 80 - 2, 100 - 3, 80 - 2);
        g.drawLine(100 - 4, 80 - 1, 100 - 4, 80 - 1);
    }
    
    /**
     * Screen column of stage point aIndex at a depth. Index 0..4 is allowed, and a zero depth
     * returns 0 instead of dividing.
     */
    private int profileX(int aIndex, int scale) {
        if (scale == 0) {
            return 0;
        }
        if (aIndex < 0 || aIndex > 4) {
            return 0;
        }
        return toScreenX(minLean + TrickTable.profileOffsets[aIndex], scale);
    }
    
    /**
     * Ground poses 0..3 are mirrored with their anchor when facing left, like drawRider.
     */
    public final void drawGroundPose(Graphics g, int x, int y, int frame) {
        if (frame >= 0 && frame < 4) {
            int srcX = groundSprites[frame][0];
            int srcY = groundSprites[frame][1];
            int w = groundSprites[frame][2];
            int h = groundSprites[frame][3];
            int ox = groundSprites[frame][4];
            int oy = groundSprites[frame][5];
            
            if (!facingRight) {
                ox = w - ox;
            }
            
            drawSprite(g, 2, x - ox, y - oy, srcX, srcY, w, h, !facingRight);
        }
    }

    /**
     * Rider frames 0..7 of bank 0. When facing left the image is drawn mirrored and the anchor is
     * measured from the other side, so the rider stays on the same point.
     */
    public final void drawRider(Graphics g, int x, int y, int frame) {
        if (frame < 0 || frame >= 8) {
            return;
        }
        int srcX = riderSprites[frame][0];
        int srcY = riderSprites[frame][1];
        int w = riderSprites[frame][2];
        int h = riderSprites[frame][3];
        int ox = riderSprites[frame][4];
        int oy = riderSprites[frame][5];
        
        if (!facingRight) {
            ox = w - ox;
        }
        
        drawSprite(g, 0, x - ox, y - oy, srcX, srcY, w, h, !facingRight);
    }

    /**
     * Plays ten frames through 16-pixel cells 0..3 of bank 5: frames 0..9 give 0, 1, 2, 3, 2, 2,
     * 3, 2, 1, 0. Each cell is centred on x with its bottom on y.
     */
    public final void drawTeleport(Graphics g, int x, int y, int frame) {
        if (frame < 0 || frame >= 10) {
            return;
        }
        int type = 0;
        if (frame < 4) {
            type = frame;
        } else if (frame > 5) {
            type = 9 - frame;
        } else {
            type = 2;
        }
        
        x -= 8;
        y -= 38;
        
        drawSprite(g, 5, x, y, 16 * type, 0, 16, 38, false);
    }

    /**
     * Plays ten frames through the 26-pixel cells that start at column 64 of bank 5, in the order
     * 0, 1, 2, 2, 2, 2, 2, 2, 1, 0.
     */
    public final void drawDeadAir(Graphics g, int x, int y, int frame) {
        if (frame < 0 || frame >= 10) {
            return;
        }
        x -= 13;
        y -= 38;
        int type = 0;
        if (frame < 3) {
            type = frame;
        } else if (frame > 6) {
            type = 9 - frame;
        } else {
            type = 2;
        }
        
        drawSprite(g, 5, x, y, 64 + 26 * type, 0, 26, 38, false);
    }

    /**
     * Screen row of stage point aIndex at a depth, with the same guards as profileX.
     */
    private int profileY(int aIndex, int scale) {
        if (scale == 0) {
            return 0;
        }
        if (aIndex < 0 || aIndex > 4) {
            return 0;
        }
        return toScreenY(TrickTable.profileHeights[aIndex], scale);
    }

    /**
     * One game tick, in this order: expire the message, advance or finish the running trick, move
     * forward and steer, update the visible obstacle range, find the obstacle under the rider and
     * apply it, run vertical motion and landing, then set the camera and pay any combo. The later
     * steps read the flags the earlier ones set, so the order matters.
     */
    public final void updateGame() {
        if (now - messageTime > 1000) {
            messageTime = 0;
            message = null;
        }
        if (state != 0) {
            ++stateFrame;
            // Points are given only when a trick runs its full length. A trick cut off by a
            // landing or fall scores nothing. Boost doubles the points unless the trick is marked
            // special, and a trick done during a combo adds to it.
            if (stateFrame > TrickTable.trickFrames[state]) {
                if (TrickTable.trickPoints[state] > 0) {
                    if (boostActive && !TrickTable.trickSpecial[state]) {
                        setMessage(TrickTable.trickNames[state] + "x2");
                        addScore(TrickTable.trickPoints[state] * 2);
                        int points = TrickTable.trickPoints[state] * 2;
                        if (comboActive) {
                            ++comboCount;
                            comboPoints += points;
                        }
                    } else {
                        setMessage(TrickTable.trickNames[state]);
                        addScore(TrickTable.trickPoints[state]);
                        int points = TrickTable.trickPoints[state];
                        if (comboActive) {
                            ++comboCount;
                            comboPoints += points;
                        }
                    }
                }
                
                // These tricks leave the rider facing the other way.
                if (state == 6 || state == 5 || state == 9 || state == 11) {
                    facingRight = !facingRight;
                }
                collectedFlags[state] = true;
                state = 0;
                stateFrame = 0;
            }
        }
        
        // Forward speed is 95 per tick, just under a row, and 20 while falling.
        if (state == 2) {
            distance += 20;
        } else {
            distance += 95;
        }
        updatePhysics();
        // Drops obstacles whose end row (start + length) the rider has reached.
        while (firstVisibleObstacle < TrickTable.activeTableSize && (TrickTable.activeTable[firstVisibleObstacle][1] + TrickTable.activeTable[firstVisibleObstacle][4]) <= distance / 100) {
            ++firstVisibleObstacle;
        }
        onRail = false;
        onLedge = false;
        
        lastVisibleObstacle = firstVisibleObstacle;
        // Extends the range to obstacles starting less than visibleRange rows ahead.
        while (lastVisibleObstacle < TrickTable.activeTableSize && TrickTable.activeTable[lastVisibleObstacle][1] < distance / 100 + visibleRange) {
            ++lastVisibleObstacle;
        }
        nextObstacleIndex = firstVisibleObstacle;
        // Finds the first obstacle that has started at or before the rider's row and whose span
        // covers lean. Reaching one that starts ahead ends the search with activeTableSize,
        // meaning nothing is under the rider.
        while (nextObstacleIndex < TrickTable.activeTableSize) {
            if (TrickTable.activeTable[nextObstacleIndex][1] > distance / 100) {
                nextObstacleIndex = TrickTable.activeTableSize;
                continue;
            }
            if (lean < TrickTable.activeTable[nextObstacleIndex][2] || lean > TrickTable.activeTable[nextObstacleIndex][3]) {
                ++nextObstacleIndex;
            } else {
                break;
            }
        }
        
        int spanLeft = 0;
        int spanRight = 0;
        if (nextObstacleIndex < TrickTable.activeTableSize) {
            int obstacleType = TrickTable.activeTable[nextObstacleIndex][0];
            surfaceHeight = obstacleHeight(nextObstacleIndex);
            onRail = obstacleType == 2;
            onLedge = obstacleType == 1;
            spanLeft = TrickTable.activeTable[nextObstacleIndex][2];
            spanRight = TrickTable.activeTable[nextObstacleIndex][3];
            // A post is collected when the rider passes lower than its top. It then leaves the
            // range, so it counts once.
            if (obstacleType == 4) {
                if (altitude < surfaceHeight) {
                    setMessage("Бонус!+25");
                    addScore(25);
                    activateBoost();
                    firstVisibleObstacle = nextObstacleIndex + 1;
                }
            } else if (obstacleType == 3) {
                // A high bar must be cleared; being lower than it means a fall. Either way it is
                // passed once.
                if (altitude < surfaceHeight) {
                    fall();
                } else {
                    setMessage("Highbar Ollie!+30");
                    addScore(30);
                }
                firstVisibleObstacle = nextObstacleIndex + 1;
            } else if (obstacleType == 9) {
                // A barrel knocks the rider down when cleared too low, or at any height during a
                // jump. The hit flash is drawn at the barrel's centre.
                if (altitude < surfaceHeight || inJump) {
                    fall();
                    flashTimer = flashDuration;
                    centerX = (spanRight + spanLeft) / 2;
                    App.vibrate();
                } else {
                    setMessage("Barrel Jump!+30");
                    addScore(30);
                }
                firstVisibleObstacle = nextObstacleIndex + 1;
            } else if (obstacleType == 5) {
                // CHECKPOINT
                setMessage("Отметка пройдена!");
                // A checkpoint adds 30 s to the time limit.
                addTime(30000);
                firstVisibleObstacle = nextObstacleIndex + 1;
                App.playSound(1);
            } else if (obstacleType == 6) {
                // BONUS
                bonusActive = true;
                // bonusBase is picked so that the camera, at altitude + bonusBase, starts from its
                // current height.
                bonusBase = cameraY - altitude;
                // The jump lifts altitude and clearance by the obstacle height at once, so gravity
                // brings the rider back down from there. The obstacle's right column carries the
                // new level as spanRight - 60; for example 61 selects level 1. The level presets
                // are reloaded to match.
                altitude += surfaceHeight;
                clearance += surfaceHeight;
                firstVisibleObstacle = nextObstacleIndex + 1;
                levelIndex = spanRight - 60;
                trackColor = TrickTable.presets[levelIndex][2];
                wallHeight = TrickTable.presets[levelIndex][1];
                halfWidth = TrickTable.presets[levelIndex][0] / 2;
                minLean = 0 - halfWidth;
                tiltVel = 0;
            } else if (obstacleType == 7) {
                firstVisibleObstacle = nextObstacleIndex + 1;
                // Freezes the clock at the finish line. Keys stop working and the run continues
                // until the end marker.
                frozenTime = getRemainingTime();
                finished = true;
                App.playSound(5);
            } else if (obstacleType == 8) {
                firstVisibleObstacle = nextObstacleIndex + 1;
                // The end marker finishes the run with result 1.
                finishLevel(1);
            }
            // Any tick that finds the rider below a rail top inside its span snaps the rider onto
            // the rail's middle and scores a grind.
            if (onRail && altitude < surfaceHeight) {
                clearance = 0;
                altitude = surfaceHeight;
                lean = (spanRight + spanLeft) / 2;
                
                grindBonus();
            }
            // A grounded rider climbs a ledge ramp step by step. A step of more than 30 in one
            // tick knocks the rider down, for example from altitude 0 onto a surface of 40.
            if (onLedge) {
                if (clearance == 0) {
                    if (altitude < surfaceHeight) {
                        clearance = 0;
                        if (surfaceHeight - altitude > 30) {
                            fall();
                        }
                        altitude = surfaceHeight;
                    }
                }
            }
        }
        // Vertical motion runs while airborne, or while above the ground with no obstacle
        // underneath on levels other than level 1. Each tick gravity is taken from the vertical
        // velocity.
        if (clearance > 0 || !onRail && !onLedge && levelIndex != 1 && altitude > 0) {
            altitude += verticalVel;
            verticalVel -= gravity;
            if (onRail || onLedge) {
                // clearance is the height above the surface under the rider: the obstacle height,
                // level 1's curved floor, or 0.
                clearance = altitude - surfaceHeight;
            } else if (levelIndex == 1) {
                clearance = altitude - wobbleOffset();
            } else {
                clearance = altitude;
            }
            
            // Landing snaps the rider onto what is under them. A bonus landing shakes the camera.
            // Landing with trick frames still to go (states above 4) is a fall, and so is landing
            // on a rail during a jump. Otherwise a rail landing grinds, and any other landing
            // shows the landing pose.
            if (clearance <= 0) {
                if (onRail || onLedge) {
                    altitude = surfaceHeight;
                } else if (levelIndex == 1) {
                    altitude = wobbleOffset();
                } else {
                    altitude = 0;
                }
                clearance = 0;
                verticalVel = 0;
                if (bonusActive) {
                    shakeTimer = shakeAmount;
                    bonusActive = false;
                    App.vibrate();
                }
                if (state > 4 && stateFrame <= TrickTable.trickFrames[state]) {
                    fall();
                    return;
                }
                if (onRail && state != 2) {
                    if (inJump) {
                        fall();
                        return;
                    }
                    lean = (spanRight + spanLeft) / 2;
                    
                    grindBonus();
                    setState(1);
                } else {
                    inJump = false;
                    setState(1);
                }
            }
        }
        
        cameraY = computeCameraY();
        if (shakeTimer > 0) {
            --shakeTimer;
            // With shakeAmount 8 the offsets go +70, 0, +50, 0, +30, 0, +10, 0 over the next
            // ticks.
            cameraY += 10 * (shakeTimer % 2) * shakeTimer;
        }
        // The combo is paid once grounded, and only for two tricks or more: comboPoints times
        // comboCount added to the score. For example, tricks worth 20 and 30 add 50 * 2 = 100.
        if (clearance == 0 && comboActive) {
            int addition = 0;
            if (comboCount > 1) {
                addition = comboPoints * comboCount;
            }
            if (addition != 0) {
                addScore(addition);
                setMessage("Combo: +" + comboPoints + "x" + comboCount);
            }
            comboActive = false;
            comboPoints = 0;
            comboCount = 0;
        }
    }

    /**
     * Reads the fields written by saveState in the same order. The level presets are reloaded
     * right after levelIndex, because they are not stored. collectedFlags must already have the
     * saved length, which the constructor sets. onRail and onLedge are not stored; the next
     * updateGame sets them.
     */
    public final void loadState(DataInputStream dis) throws Exception {
        runInProgress = dis.readBoolean();
        if (runInProgress) {
            bonusActive = dis.readBoolean();
            bonusBase = dis.readInt();
            isNewRecord = dis.readBoolean();
            lean = dis.readInt();
            distance = dis.readInt();
            altitude = dis.readInt();
            clearance = dis.readInt();
            inJump = dis.readBoolean();
            finished = dis.readBoolean();
            frozenTime = dis.readLong();
            steerVel = dis.readInt();
            verticalVel = dis.readInt();
            tiltVel = dis.readInt();
            state = dis.readInt();
            stateFrame = dis.readInt();
            boostCharge = dis.readInt();
            boostActive = dis.readBoolean();
            gravity = dis.readInt();
            tick = dis.readInt();
            visibleRange = dis.readInt();
            cameraY = dis.readInt();
            firstVisibleObstacle = dis.readInt();
            lastVisibleObstacle = dis.readInt();
            levelIndex = dis.readInt();
            trackColor = TrickTable.presets[levelIndex][2];
            wallHeight = TrickTable.presets[levelIndex][1];
            halfWidth = TrickTable.presets[levelIndex][0] / 2;
            minLean = 0 - halfWidth;
            score = dis.readInt();
            comboActive = dis.readBoolean();
            comboPoints = dis.readInt();
            comboCount = dis.readInt();
            for (int i = 0; i < collectedFlags.length; i++) {
                collectedFlags[i] = dis.readBoolean();
            }
            timeLimit = dis.readLong();
            countdown = dis.readInt();
            if (dis.readBoolean()) {
                message = dis.readUTF();
            } else {
                message = null;
            }
            steerDir = dis.readInt();
            facingRight = dis.readBoolean();
            startTime = dis.readLong();
            now = dis.readLong();
            // Moves the clock forward by the time since the save, as showNotify does, so the time
            // away is not charged to the run.
            long ref = System.currentTimeMillis();
            startTime += ref - now;
            now = ref;
            shakeTimer = dis.readInt();
            flashTimer = dis.readInt();
        }
    }
    /**
     * A finish line, thickened as it comes closer, the same way as drawCheckpoint but in black.
     */
    public final void drawFinishLine(Graphics g, int order) {
        int i = distance / 100 - 5;
        int j = distance % 100;
        int k = (TrickTable.activeTable[order][1] - i) * 100 - j;
        if (k <= 0) {
            k = 100;
        }
        int x1 = toScreenX(TrickTable.activeTable[order][2], k);
        int x2 = toScreenX(TrickTable.activeTable[order][3], k);
        int y1 = toScreenY(0, k);
        g.setColor(0, 0, 0);
        g.drawLine(x1, y1, x2, y1);
        if (k < 1000) {
            g.drawLine(x1, y1 - 1, x2, y1 - 1);
        }
        if (k < 500) {
            g.drawLine(x1, y1 + 1, x2, y1 + 1);
        }
    }
    /**
     * Pip frames 0..3 map to icon rows 5..8, drawn by their top-left corner. Frame 0 is the empty
     * pip.
     */
    public final void drawBoostPip(Graphics g, int x, int y, int frame) {
        if (frame < 0 || frame >= 4) {
            return;
        }
        frame += 5;
        drawSprite(g, 7, x, y, iconSprites[frame][0], iconSprites[frame][1], iconSprites[frame][2], iconSprites[frame][3], false);
    }
}
