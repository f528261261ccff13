/*
 * Runs the player-controlled fighter each frame: reading keys into a command code, moving it
 * through a numbered action state machine, landing hits and scoring combos, and drawing it.
 * update() is the per-frame entry point. It calls readInput() and updateState() first, then
 * dispatches on the current action in vals[3] to one handler per action, and the handlers move to
 * a new action through setAction(). When mount is set, the hit, reach, box and animation queries
 * read the mount's sprite set at a shifted frame instead of the player's own. Score, flash timer,
 * weapon-menu flag and the collect-effect slots are static and shared by every instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Relies on these slots, as the code uses them: vals[3] for the current action, vals[6] for the
 * sprite-set index, vals[8] and vals[9] for the position, vals[15] for the move direction and
 * vals[16] for the facing (0 draws flipped). In stats, [4] and [5] hold current and restore
 * health, [6] and [7] the gauge and its maximum, [8] attack, [2] move speed and [20] lives.
 */
public class Player extends Actor {

    /**
     * Command code for this frame, rebuilt by readInput(): 0 for nothing, 1 to 4 for one direction
     * mask, 5 to 8 for two masks together, otherwise the RESULT of a completed rule.
     */
    private int input;
    /**
     * Set by updateState() when the input points against vals[15]; walking and running return to
     * idle while it is true.
     */
    private boolean blocked = false;
    /**
     * Which of the three chained strike actions (5, 6, 7) is playing, 0 to 2; advanced in
     * handleCombo() and reset whenever an action is left from idle.
     */
    private int comboStep = 0;

    /**
     * Maps an action number (the row) to the animation id passed to applyAction; only element 0 of
     * a row is read, and action 100 is handled outside the table.
     */
    public static final short[][] animTable = {
        {0},
        {1},
        {2},
        {3},
        {4},
        {5},
        {6},
        {7},
        {8},
        {9},
        {10},
        {11},
        {13},
        {12},
        {14},
        {15},
        {16},
        {17},
        {18},
        {19},
        {20},
        {21},
        {22},
        {23},
        {24},
        {27},
        {},
        {},
        {},
        {31},
        {},
        {},
        {},
        {34},
        {34},
        {},
        {20},
        {36},
        {37},
        {38},
        {39},
        {40}
    };
    /**
     * Platform being ridden, or null; while set, frame data comes from the mount's sprite set at
     * vals[7] + frameOffset().
     */
    public Platform mount;
    /**
     * Combo counter that packs two values: tick / 20 is the number of hits in the current combo,
     * and tick % 20 is the frames since the last hit. update() closes the combo when the remainder
     * reaches 19.
     */
    public int tick = 0;
    public final int stepSize = 20;
    public final int maxLevel = 2;

    public static int score = 0;
    /**
     * Points earned since reset(); addScore adds here and update() compares it against the
     * bonus-life thresholds.
     */
    public static int points = 0;
    /**
     * Bonus lives already granted, so the next one needs (bonusCount + 1) * bonusStep points.
     */
    public static int bonusCount = 0;
    public final int bonusStep = 60000; // Bonus given every 60K points
    /**
     * Blink countdown set to 40 on actions 20, 33 and 34 and decremented each update down to -1.
     * While it is positive the sprite is drawn only on even values and canAct() is false.
     */
    public static int flashTimer = -1;
    /**
     * True while the weapon menu is open. Any setAction() closes it, which also restores
     * weaponStep to lastWeapon.
     */
    public static boolean selectingWeapon = false;
    /**
     * Ids seen so far, stored as decimal strings so that Vector.contains can match them by equals.
     */
    public static Vector seenIds = new Vector();

    /**
     * Whether the last strikeNearby()/strikeAll() pass connected; strikeNearby clears it before
     * scanning and handleCombo needs it true to chain the next strike.
     */
    public boolean hit = false;
    /**
     * Buffered attack presses made during a strike; one is spent per chained step, and entering
     * actions 5 to 7 clears it.
     */
    public int hitCombo = 0;
    public static boolean paused = false;
    public static boolean dirty = false;
    /**
     * Key masks for each rule row, same index as rules. Rule i completes when keyMasks[i][0], [1],
     * ... are pressed in order. Rows 1 to 4 repeat the masks that readInput polls for inputs 1 to
     * 4, so a double tap of such a key yields 9 to 12. Row 0 is empty and never runs.
     */
    public int[][] keyMasks = new int[][]{{},
        {65, 65},
        {4098, 4098},
        {260, 260},
        {1032, 1032},
        {262656},
        {16384},
        {16},
        {32768}
    };
    /**
     * Column indexes into each rules row. ACTIVE is the next step to match, -1 when complete or -2
     * when disabled; COUNTER counts calls since the last step; REQUIRED set to 1 keeps a completed
     * rule alive while its last key is held.
     */
    public static int ACTIVE = 0;
    public static int PRIORITY = 1;
    public static int COUNTER = 2;
    public static int REQUIRED = 3;
    public static int RESULT = 4;
    public static int PERIOD = 5;
    /**
     * One row per key sequence, aligned with keyMasks. Row 0 is disabled by ACTIVE -2. Rows 1 to 4
     * give inputs 9 to 12 and time out after 6 calls. Rows 5 to 8 give 18 to 21, with 19 to 21
     * outranking 18 on priority.
     */
    public int[][] rules = new int[][]{
        {-2, -1, 0, 1, 0, 1},
        {0, 1, 0, 0, 9, 6},
        {0, 1, 0, 0, 10, 6},
        {0, 1, 0, 0, 11, 6},
        {0, 1, 0, 0, 12, 6},
        {0, 2, 0, 0, 18, 1},
        {0, 5, 0, 0, 19, 5},
        {0, 5, 0, 0, 20, 5},
        {0, 5, 0, 0, 21, 5}
    };
    /**
     * Index into Game.actors of the opponent held by a grab, or -1; it is cleared on entering
     * actions 1, 5, 6 and 7, and by hitBy().
     */
    public int targetIndex = -1;
    /**
     * Per-stage lists of sprite-set ids, indexed [Game.stage][weaponStep]; the stage's row must be
     * filled before any weapon method is called.
     */
    public short[][] weapons = new short[0][];
    public short[][] subWeapons = new short[0][];
    /**
     * Weapon currently highlighted in the menu; it becomes the equipped one only when syncWeapon()
     * copies it into lastWeapon.
     */
    public int weaponStep = 0;
    public int lastWeapon = 0;
    /**
     * True while a sub-weapon's sprite set is in vals[6]; the next sub-weapon command then goes to
     * action 41, which restores the main weapon.
     */
    public boolean carrying = false;
    /**
     * Twenty shared slots of ten ints for collect effects. [0] active flag, [1] x, [2] y, [3]
     * orbit radius, [4] radius shrink per frame, [5] angle (0 to 256), [6] angle step, [7] tick
     * count, [8] kind, [9] value handed to the collect call.
     */
    public static int[][] effects = new int[20][10];

    public Player() {
        hit = false;
        hitCombo = 0;
    }

    /**
     * Adds id once; a repeat call with the same id leaves the list unchanged.
     */
    public final static void recordId(int id) {
        if (seenIds.contains(String.valueOf(id))) {
            return;
        }
        seenIds.addElement(String.valueOf(id));
    }

    /**
     * When mounted, a strike frame is the mount set's key frame at the shifted frame, and it also
     * requires params[1] to still be 0.
     */
    @Override
    public boolean canStrike() {
        if (mount == null) {
            return super.canStrike();
        }

        boolean keyFrame = Game.spriteSets[mount.vals[6]].isKeyFrame(vals[7] + mount.frameOffset(), params[0]);
        return params[1] == 0 && keyFrame;
    }

    /**
     * When mounted, requires params[1] == 0 and a hit level strictly between 0 and 8 from the
     * mount set; checkRange sees the level first, whatever the result.
     */
    @Override
    public boolean canGrab() {
        if (mount == null) {
            return super.canGrab();
        }

        int level = Game.spriteSets[mount.vals[6]].getHitLevel(vals[7] + mount.frameOffset(), params[0]);
        checkRange(level);
        return params[1] == 0 && level > 0 && level < 8;
    }

    @Override
    public int getRange() {
        if (mount == null) {
            return super.getRange();
        }
        return Game.spriteSets[mount.vals[6]].getReach(vals[7] + mount.frameOffset(), params[0]);
    }

    /**
     * Attack box for the current frame in world coordinates, used with another actor's getAltBox()
     * for hit tests. When mounted, it is box type 2 of the mount set.
     */
    @Override
    public short[] getBox() {
        if (mount == null) {
            return super.getBox();
        }

        short[] a = Game.spriteSets[mount.vals[6]].getBox((byte) 2, vals[7] + mount.frameOffset(), params[0]);

        // Mirrors the horizontal extent for facing 0 by negating and swapping the edges, e.g. left
        // -5, right 12 becomes left -12, right 5.
        if ((a[0] != 0 || a[0] != a[2]) && vals[16] == 0) {
            short b = a[0];
            a[0] = (short) (-a[2]);
            a[2] = (short) (-b);
        }

        // Boxes are stored relative to the actor, so they are shifted by the position in vals[8],
        // vals[9] before any intersection test.
        Draw.offset(a, vals[8], vals[9]);
        return a;
    }

    /**
     * Same mirroring and offset as getBox() but with box type 1; other actors' attack boxes are
     * tested against this one.
     */
    @Override
    public short[] getAltBox() {
        if (mount == null) {
            return super.getAltBox();
        }

        short[] a = Game.spriteSets[mount.vals[6]].getBox((byte) 1, vals[7] + mount.frameOffset(), params[0]);

        if ((a[0] != 0 || a[0] != a[2]) && vals[16] == 0) {
            short b = a[0];
            a[0] = (short) (-a[2]);
            a[2] = (short) (-b);
        }

        Draw.offset(a, vals[8], vals[9]);
        return a;
    }

    /**
     * Advances params through the animation. When mounted, it stops silently if the mount has no
     * set index above 0, no valid shifted frame, or no loaded sprite set.
     */
    @Override
    public void syncAnim() {
        if (mount == null) {
            super.syncAnim();
        } else {
            short setId = mount.vals[6];
            short seq = (short) (vals[7] + mount.frameOffset());
            if (setId <= 0 || seq < 0) {
                return;
            }
            SpriteSet set = Game.spriteSets[setId];
            if (set == null) {
                return;
            }
            set.advance(seq, params);
        }
    }

    /**
     * Feeds stats[2], the move speed, in setAction(); when mounted, it is the mount set's speed
     * for the shifted frame.
     */
    @Override
    public int getPower() {
        if (mount == null) {
            return super.getPower();
        }

        return Game.spriteSets[mount.vals[6]].getSpeed(vals[7] + mount.frameOffset());
    }

    /**
     * Hit reaction level of the current frame; strikeNearby() sends a struck target to action 13 +
     * this value.
     */
    public final int getLevel() {
        if (mount == null) {
            return Game.spriteSets[vals[6]].getLevel(vals[7], params[0]);
        }

        return Game.spriteSets[mount.vals[6]].getLevel(vals[7] + mount.frameOffset(), params[0]);
    }

    /**
     * Starts a life from the template values in vals: health, attack, lives and the other stats
     * are copied into a fresh 22-entry stats array. Points, bonus count, flash and weapon choice
     * are cleared, and every shared effect slot is freed. The static score field is left as it is.
     */
    public void reset() {
        bonusCount = 0;
        stats = new short[22];
        animId = vals[15];
        dir = vals[16];
        stats[8] = vals[22];
        stats[4] = stats[5] = vals[21];
        stats[6] = 0;
        stats[7] = vals[21];
        stats[20] = vals[23];
        stats[21] = vals[24];
        points = 0;
        flashTimer = -1;
        lastWeapon = 0;
        weaponStep = 0;
        carrying = false;
        // Adds eight identical effect sprites at the same spot, one per call.
        addSprite(Game.effectSprites, (short) 31, 146, 35, 0, 0, false, (byte) 0, 100);
        addSprite(Game.effectSprites, (short) 31, 146, 35, 0, 0, false, (byte) 0, 100);
        addSprite(Game.effectSprites, (short) 31, 146, 35, 0, 0, false, (byte) 0, 100);
        addSprite(Game.effectSprites, (short) 31, 146, 35, 0, 0, false, (byte) 0, 100);
        addSprite(Game.effectSprites, (short) 31, 146, 35, 0, 0, false, (byte) 0, 100);
        addSprite(Game.effectSprites, (short) 31, 146, 35, 0, 0, false, (byte) 0, 100);
        addSprite(Game.effectSprites, (short) 31, 146, 35, 0, 0, false, (byte) 0, 100);
        addSprite(Game.effectSprites, (short) 31, 146, 35, 0, 0, false, (byte) 0, 100);
        clearEffects();
    }

    /**
     * Action 100 has no row in animTable and reuses animation 1.
     */
    public void applyAnim() {
        if (vals[3] == 100) {
            super.applyAction((short) 1);
            return;
        }
        super.applyAction(animTable[vals[3]][0]);
    }

    /**
     * One frame of the player, always returning false. Early returns stop the frame after a bonus
     * life, a sub-weapon command or any weapon-menu frame; in those cases no action handler runs
     * and params[1] is not advanced.
     */
    public boolean update() {
        readInput();
        updateState();
        // Frames are counted toward the combo window except while hurt (action 20) or frozen.
        if (vals[3] != 20 && !frozen) {
            tick++;
        }
        // Nineteen frames after the last hit the combo ends. For example, three quick hits leave
        // tick at 60; it then climbs to 79 without further hits, maxCombo becomes at least 3 and
        // tick returns to 0.
        if (tick % 20 == 19) {
            if (tick / 20 > Game.maxCombo) {
                Game.maxCombo = tick / 20;
            }
            tick = 0;
        }
        // At most one life per frame, and only when the current animation is ready. With
        // bonusCount 1 the threshold is 120000, so 125000 points grants one and moves the next
        // threshold to 180000.
        if (points >= (bonusCount + 1) * bonusStep && isReady()) {
            stats[20]++;
            bonusCount++;
            if (vals[3] != 37) {
                setAction((short) 20);
            }
            Game.showMessage(1, ":1", 16579514, 6369797);
            return false;
        }
        if (canStrike()) {
            faceTarget();
        }
        if (flashTimer >= 0) {
            flashTimer--;
        }
        // Command 27 opens the weapon menu only with more than one weapon for the stage and a full
        // gauge (stats[6] equal to or above stats[7]); otherwise it shows message 8 or 6.
        if (input == 27) {
            if (hasWeapons()) {
                if (stats[6] < stats[7]) {
                    Game.showMessage(8, "", 16579514, 6369797);
                } else {
                    selectingWeapon = true;
                    nextWeapon();
                }
            } else {
                Game.showMessage(6, "", 16579514, 6369797);
            }
        }
        // Command 28 swaps to the sub-weapon (action 40), or back to the main weapon via action 41
        // when one is already carried.
        if (!selectingWeapon && input == 28) {
            if (hasSubWeapon()) {
                if (carrying) {
                    setAction((short) 41);
                    return false;
                }
                useSubWeapon();
                setAction((short) 40);
                return false;
            } else {
                Game.showMessage(5, "", 16579514, 6369797);
            }
        }
        // While the menu is open only the listed commands count and no action handler runs.
        // Confirming a different weapon empties the gauge and plays action 39; confirming the same
        // weapon just closes the menu.
        if (selectingWeapon) { // In weapon selection menu
            if (input == 3 || input == 11) {
                prevWeapon();
            }
            if (input == 4 || input == 12) {
                nextWeapon();
            }
            if (input == 18) {
                if (syncWeapon()) {
                    stats[6] = 0;
                    setAction((short) 39);
                    carrying = false;
                    return false;
                }
                selectingWeapon = false;
            }
            return false;
        }
        // Dispatch on the current action. Actions with no case here, such as 3, 4, 8, 10 and 14,
        // get no handler and change only when something else calls setAction().
        switch (vals[3]) {
            case 0:
                handleIdle();
                break;
            case 1:
                handleWalk();
                break;
            case 2:
                handleRun();
                break;
            case 5:
            case 6:
            case 7:
                handleCombo();
                break;
            case 9:
                handleRunAttack();
                break;
            case 11:
                handleSpecialStar();
                break;
            case 12:
                handleSpecialZero();
                break;
            case 13:
                handleSpecialPound();
                break;
            case 18:
                handleAttack();
                break;
            case 19:
                handleSwing();
                break;
            case 20:
                handleHurt();
                break;
            case 21:
                handleWait();
                break;
            case 22:
                handleStun();
                break;
            case 23:
            case 24:
                handleCast();
                break;
            case 25:
                handleFall();
                break;
            case 29:
                handleLand();
                break;
            case 33:
            case 34:
                handleDying();
                break;
            case 36:
                handleSpawn();
                break;
            case 37:
                handleTurn();
                break;
            case 38:
                handleRevive();
                break;
            case 39:
                handleHold();
                break;
            case 40:
                handleRelease();
                break;
            case 41:
                handleExit();
                break;
            case 100:
                handleAction();
                break;
        }
        // Moves params[1] on by getStep() while on a strike frame and no hit landed this frame.
        if (canStrike() && !hit) {
            params[1] += getStep();
        }
        return false;
    }

    /**
     * From idle, each command selects the next action: directions walk (1), double-tap codes run
     * (2), 17 gives 3, specials give 11 to 13 and 22 gives 9. Forty consecutive frames without
     * input give action 21.
     */
    public void handleIdle() {
        switch (input) {
            case 0:
                timer++;
                if (timer > 40) {
                    setAction((short) 21);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (vals[15] != animId) {
                    clearEffectsAll();
                    updateFacing();
                    setAction((short) 1);
                    break;
                }
                setAction((short) 1);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                setAction((short) 2);
                break;
            case 17:
                setAction((short) 3);
                break;
            // An attack while touching a platform attaches Game.rider to the first touching
            // platform in platformIds order and plays action 19; with no platform it starts the
            // first strike, action 5.
            case 18:
                boolean mounted = false;
                for (int i = 0; i < Game.platformCount; i++) {
                    Platform item = (Platform) Game.getObject(Game.platformIds[i]);
                    if (item != null && item.isTouching(this)) {
                        item.attach(Game.rider);
                        mounted = true;
                        break;
                    }
                }
                if (!mounted) {
                    setAction((short) 5);
                    break;
                }
                setAction((short) 19);
                break;
            case 19:
                setAction((short) 11);
                break;
            case 20:
                setAction((short) 12);
                break;
            case 21:
                setAction((short) 13);
                break;
            case 22:
                setAction((short) 9);
                break;
        }
    }

    /**
     * Walking moves by stats[2] per frame in the vals[15] direction. Idle input or blocked input
     * returns to idle, and the attack, special and 17 commands branch the same way as from idle.
     */
    public void handleWalk() {
        // On a strike frame with no grab held, the first overlapping opponent that can act is
        // grabbed. It is placed one unit ahead on x (by facing) and one unit up, turned to match,
        // and set to action 10, while the player enters action 14.
        if (canStrike() && targetIndex == -1 && findTarget(0)) {
            Game.actors[targetIndex].dir = getDir(vals[16]);
            Game.actors[targetIndex].setAction((short) 10);
            if (vals[16] == 0) {
                Game.actors[targetIndex].vals[8] = (short) (vals[8] - 1);
            } else {
                Game.actors[targetIndex].vals[8] = (short) (vals[8] + 1);
            }
            Game.actors[targetIndex].vals[9] = (short) (vals[9] - 1);
            setAction((short) 14);
            return;
        }
        if (blocked) {
            setAction((short) 0);
            return;
        }
        switch (input) {
            case 0:
                setAction((short) 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                moveToward(vals[15], stats[2], stats[2]);
                break;
            case 17:
                setAction((short) 3);
                break;
            case 18:
                boolean mounted = false;
                for (int i = 0; i < Game.platformCount; i++) {
                    Platform item = (Platform) Game.getObject(Game.platformIds[i]);
                    if (item != null && item.isTouching(this)) {
                        item.attach(Game.rider);
                        mounted = true;
                        break;
                    }
                }
                if (!mounted) {
                    setAction((short) 5);
                    break;
                }
                setAction((short) 19);
                break;
            case 19:
                setAction((short) 11);
                break;
            case 20:
                setAction((short) 12);
                break;
            case 21:
                setAction((short) 13);
                break;
            case 22:
                setAction((short) 9);
                break;
        }
    }

    /**
     * Running continues on direction or double-tap input and ends when the player turns against
     * vals[15] (blocked).
     */
    public void handleRun() {
        if (blocked) {
            setAction((short) 0);
            return;
        }
        switch (input) {
            // timer starts at 0 on entering the run and nothing raises it here, so each frame
            // without input takes it one lower. The run ends on the sixth such frame (timer -6),
            // even if directions were pressed in between; the player keeps moving meanwhile.
            case 0:
                if (timer > 0) {
                    timer = -1;
                } else {
                    timer--;
                }
                if (timer < -5) {
                    setAction((short) 0);
                }
                moveToward(vals[15], stats[2], stats[2]);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                moveToward(vals[15], stats[2], stats[2]);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                moveToward(vals[15], stats[2], stats[2]);
                break;
            case 17:
                setAction((short) 4);
                break;
            // Passing through action 5 first clears hitCombo, comboStep and targetIndex before the
            // running attack, action 9, is set.
            case 18:
                setAction((short) 5);
                animId = animFor(vals[16]);
                updateFacing();
                setAction((short) 9);
                break;
            case 19:
                setAction((short) 11);
                break;
            case 20:
                setAction((short) 12);
                break;
            case 21:
                setAction((short) 13);
                break;
            case 22:
                setAction((short) 9);
                break;
        }
    }

    /**
     * Handles the three chained strikes, actions 5 to 7. On strike frames it hits the mount when
     * riding one with stats[13] at 0 or above, otherwise nearby opponents. When the animation
     * finishes, it either chains to 5 + comboStep or returns to idle.
     */
    public void handleCombo() {
        if (canStrike()) {
            // The mount is told the facing, the box's left edge, the player's y and the box height
            // measured from that y.
            if (mount != null && mount.stats[13] >= 0) {
                if (mount != null && canGrab()) {
                    short x = getBox()[0];
                    short top = getBox()[1];
                    mount.hitBy(vals[16] == 0, x, vals[9], Math.abs(top - vals[9]));
                }
            } else {
                strikeNearby();
            }
            animId = animFor(vals[16]);
            updateFacing();
        }
        switch (input) {
            // Chaining needs a hit this strike and a buffered press. For example, in action 5 a
            // press gives hitCombo 1; once the strike has hit and the animation is ready,
            // comboStep becomes 1 and action 6 starts, which clears hitCombo again. After step 2
            // the chain returns to idle.
            case 0:
                if (isReady()) {
                    if (hit && hitCombo > 0) {
                        hitCombo--;
                        comboStep++;
                        if (comboStep > 2) {
                            comboStep = 0;
                            setAction((short) 0);
                            break;
                        } else {
                            setAction((short) (5 + comboStep));
                            break;
                        }
                    }
                    setAction((short) 0);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isReady()) {
                    setAction((short) 1);
                }
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isReady()) {
                    setAction((short) 2);
                }
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                break;
            case 17:
                setAction((short) 3);
                break;
            // Each attack command buffers one press. When the animation is ready it advances the
            // chain only if the last strike hit, and otherwise restarts at action 5. A step beyond
            // 2 wraps back to 5.
            case 18:
                hitCombo++;
                if (isReady()) {
                    if (hit && hitCombo > 0) {
                        hitCombo--;
                        comboStep++;
                    } else {
                        comboStep = 0;
                    }
                    if (comboStep > 2) {
                        comboStep = 0;
                        setAction((short) (5 + comboStep));
                        break;
                    } else {
                        setAction((short) (5 + comboStep));
                    }
                }
                break;
            case 19:
                setAction((short) 11);
                break;
            case 20:
                setAction((short) 12);
                break;
            case 21:
                setAction((short) 13);
                break;
            case 22:
                setAction((short) 9);
                break;
        }
    }

    /**
     * The running attack strikes on every frame and keeps moving. When the animation is ready it
     * goes back to running on direction input, or to idle otherwise.
     */
    public void handleRunAttack() {
        strikeNearby();
        switch (input) {
            case 0:
                if (isReady()) {
                    setAction((short) 0);
                }
                moveToward(vals[15], stats[2], stats[2]);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (isReady()) {
                    setAction((short) 2);
                }
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                moveToward(vals[15], stats[2], stats[2]);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (isReady()) {
                    setAction((short) 2);
                }
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                moveToward(vals[15], stats[2], stats[2]);
                break;
            case 17:
                if (isReady()) {
                    setAction((short) 0);
                }
                break;
            case 18:
                if (isReady()) {
                    setAction((short) 0);
                }
                break;
            case 19:
                if (isReady()) {
                    setAction((short) 0);
                }
                break;
            case 20:
                if (isReady()) {
                    setAction((short) 0);
                }
                break;
            case 21:
                if (isReady()) {
                    setAction((short) 0);
                }
                break;
        }
    }

    /**
     * Specials 11, 12 and 13 behave the same: facing can still change, nearby targets are struck,
     * the player keeps moving, and idle follows once the animation is ready. Their gauge cost is
     * taken in setAction().
     */
    public void handleSpecialStar() {
        timer++;
        switch (input) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                break;
        }
        strikeNearby();
        if (isReady()) {
            setAction((short) 0);
        }
        moveToward(vals[15], stats[2], stats[2]);
    }

    public void handleSpecialZero() {
        timer++;
        switch (input) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                break;
        }
        strikeNearby();
        if (isReady()) {
            setAction((short) 0);
        }
        moveToward(vals[15], stats[2], stats[2]);
    }

    public void handleSpecialPound() {
        timer++;
        switch (input) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (vals[15] != animId) { // Special case when changing dir
                    clearEffectsAll();
                    updateFacing();
                }
                break;
        }
        strikeNearby();
        if (isReady()) {
            setAction((short) 0);
        }
        moveToward(vals[15], stats[2], stats[2]);
    }

    public void handleSwing() {
        if (isReady()) {
            setAction((short) 0);
        }
    }

    /**
     * Throw of a grabbed target. On strike frames the target is pinned one unit in front and one
     * up, set to action 20, and damaged; when the animation is ready the player returns to idle.
     * Command 20 can cut it short into action 12.
     */
    public void handleAttack() {
        if (canStrike() && targetIndex != -1) {
            Game.actors[targetIndex].animId = animFor(vals[16]);
            Game.actors[targetIndex].dir = vals[16];
            if (vals[16] == 0) {
                Game.actors[targetIndex].vals[8] = (short) (vals[8] - 1);
            } else {
                Game.actors[targetIndex].vals[8] = (short) (vals[8] + 1);
            }
            Game.actors[targetIndex].vals[9] = (short) (vals[9] - 1);
            Game.actors[targetIndex].setAction((short) 20);
            int level;
            if (mount == null) {
                level = Game.spriteSets[vals[6]].getHitLevel(vals[7], params[0]);
            } else {
                level = Game.spriteSets[mount.vals[6]].getHitLevel(vals[7] + mount.frameOffset(), params[0]);
            }
            // Extra damage grows by 20 per hit level above 1, e.g. level 3 adds 40 to the
            // attacker's stats[8].
            Game.actors[targetIndex].hitBy(this, (level - 1) * 20);
        }
        if (isReady()) {
            setAction((short) 0);
        }
        switch (input) {
            case 20:
                setAction((short) 12);
                break;
        }
    }

    /**
     * The hurt action can still strike on its strike frames and returns to idle when its animation
     * is ready.
     */
    public void handleHurt() {
        strikeNearby();
        if (isReady()) {
            setAction((short) 0);
        }
    }

    public void handleStun() {
        if (isReady()) {
            setAction((short) 0);
        }
        strikeNearby();
        moveToward(vals[15], stats[2], stats[2]);
    }

    /**
     * Idle pose reached after forty quiet frames; any input or the animation finishing returns to
     * idle.
     */
    public void handleWait() {
        if (isReady()) {
            setAction((short) 0);
        }
        if (input > 0) {
            setAction((short) 0);
        }
    }

    public void handleCast() {
        if (isReady()) {
            setAction((short) 0);
        }
        moveToward(vals[15], stats[2], stats[2]);
    }

    /**
     * Both falling and landing go to action 22 when their animation finishes, still moving by
     * stats[2] per frame.
     */
    public void handleFall() {
        if (isReady()) {
            setAction((short) 22);
        }
        moveToward(vals[15], stats[2], stats[2]);
    }

    public void handleLand() {
        if (isReady()) {
            setAction((short) 22);
        }
        moveToward(vals[15], stats[2], stats[2]);
    }

    /**
     * Actions 33 and 34 spend a life once the animation finishes. With lives left, health is
     * restored from stats[5] and action 38 follows; otherwise the player is flagged finished and
     * loses flags 16 and 8.
     */
    public void handleDying() {
        if (isReady()) {
            stats[20]--; // Lose a life
            if (stats[20] <= 0) { // Out of lives
                // With flag 8192 set and flags 16 and 8 cleared, canAct() and canReact() return
                // false and hitBy(), damage() and the body drawing in render() skip the player.
                setFlag(8192);
                clearFlag(16);
                clearFlag(8);
            } else {
                stats[4] = stats[5];
                setAction((short) 38);
            }
        }
        moveToward(vals[15], stats[2], stats[2]);
    }

    /**
     * While action 36 plays, attack is held at vals[22] + 5000 and lives at 10 every frame; idle
     * follows when the animation finishes.
     */
    public void handleSpawn() {
        stats[8] = (short) (vals[22] + 5000);
        stats[20] = 10;
        strikeNearby();
        if (isReady()) {
            setAction((short) 0);
        }
    }

    /**
     * Sets the move speed to 12 and points animId at 1, 5 or 7 according to the command while
     * striking and moving; commands without a case leave both as they were.
     */
    public void handleTurn() {
        switch (input) {
            case 0:
                stats[2] = 12;
                animId = 1;
                updateFacing();
                break;
            case 1:
            case 6:
            case 9:
            case 14:
                stats[2] = 12;
                animId = 5;
                updateFacing();
                break;
            case 2:
            case 8:
            case 10:
            case 16:
                stats[2] = 12;
                animId = 7;
                updateFacing();
                break;
            case 3:
            case 11:
                stats[2] = 12;
                animId = 1;
                updateFacing();
                break;
            case 4:
            case 12:
                stats[2] = 12;
                animId = 1;
                updateFacing();
                break;
            case 5:
            case 13:
                stats[2] = 12;
                animId = 5;
                updateFacing();
                break;
            case 7:
            case 15:
                stats[2] = 12;
                animId = 7;
                updateFacing();
                break;
        }
        strikeNearby();
        moveToward(vals[15], stats[2], stats[2]);
    }

    /**
     * Refills the gauge each frame and puts x at Game.viewLeft + 88 unless the layer-2 tile there
     * is 1.
     */
    public void handleRevive() {
        stats[6] = stats[7];
        if (Game.screen.getTile((byte) 2, Game.viewLeft + 88, vals[9]) != 1) {
            vals[8] = (short) (Game.viewLeft + 88);
        }
        if (isReady()) {
            setAction((short) 0);
        }
        strikeNearby();
    }

    public void handleHold() {
        if (isReady()) {
            setAction((short) 0);
        }
    }

    public void handleRelease() {
        if (isReady()) {
            setAction((short) 0);
        }
    }

    /**
     * Restores the main weapon only once the animation finishes, after the action has been set
     * back to idle.
     */
    public void handleExit() {
        if (isReady()) {
            setAction((short) 0);
            useWeapon();
        }
    }

    public void handleAction() {
        applyChase();
    }

    /**
     * Walks toward (targetX, targetY) one axis at a time, x first: direction 1 or 0 while x
     * differs, then 3 or 2 for y, defaulting to 1 when already there.
     */
    public final void applyChase() { // Move toward <x, y>
        int direction = 1;
        if (vals[8] < targetX) {
            direction = 1;
        } else if (vals[8] > targetX) {
            direction = 0;
        } else if (vals[9] < targetY) {
            direction = 3;
        } else if (vals[9] > targetY) {
            direction = 2;
        }
        if (direction != vals[15]) {
            setDir((short) direction);
        }
        dir = getDirValue(direction);
        clearEffectsAll();
        // Moves with zero speed arguments; each failed move counts toward the four allowed in
        // blockedCount.
        if (!moveToward(vals[15], 0, 0)) {
            blockedCount++;
        }
        // Snaps to the target coordinate once minX or minY has passed it in the direction of
        // travel, so the arrival test below can match exactly.
        switch (vals[15]) {
            case 0:
                if (minX < targetX) {
                    vals[8] = targetX; // Snap to <x, y>
                }
                break;
            case 1:
                if (minX > targetX) {
                    vals[8] = targetX; // Snap to <x, y>
                }
                break;
            case 2:
                if (minY < targetY) {
                    vals[9] = targetY; // Snap to <x, y>
                }
                break;
            case 3:
                if (minY > targetY) {
                    vals[9] = targetY; // Snap to <x, y>
                }
                break;
        }
        // Ends on arrival or after four failed moves. It returns to idle facing altDir, and if
        // flag 2048 was set it clears the flag and lowers comboCount by one.
        if (blockedCount >= 4 || vals[8] == targetX && vals[9] == targetY) {
            setAction((short) 0);
            setDir(altDir);
            dir = getDirValue(altDir);
            clearEffectsAll();
            if (testFlag(2048)) {
                clearFlag(2048);
                comboCount--;
            }
        }
    }

    /**
     * Draws the player, or the mount's frame plus the mount itself, then the overlays and the
     * collect effects. Effects are advanced here, so their motion follows render calls rather than
     * update calls.
     */
    public void render(Graphics g, final int x, final int y) {
        if (mount == null) {
            SpriteSet spriteSet = getSprites();
            if (spriteSet == null) {
                return;
            }
            if (hasFlag(4)) {
                // During the blink the sprite shows on even countdown values only, so from 40 it
                // is drawn at 40, 38, ..., 2. It is hidden at 0, and from -1 on it is drawn again.
                if (flashTimer < 0 || flashTimer > 0 && flashTimer % 2 == 0) {
                    spriteSet.drawTinted(g, vals[7], params[0], x, y, vals[16] == 0, fxFlag);
                }
            } else {
                if (flashTimer < 0 || flashTimer > 0 && flashTimer % 2 == 0) {
                    spriteSet.draw(g, vals[7], params[0], x, y, vals[16] == 0);
                }
            }
        }
        if (mount != null) {
            if (flashTimer < 0 || flashTimer > 0 && flashTimer % 2 == 0) {
                mount.getSprites().draw(g, vals[7] + mount.frameOffset(), params[0], x, y, vals[16] == 0);
            }
            mount.render(g, x, y);
        }
        // Overlays are skipped once the player is out of lives. The aura needs flag 8 or 16 and
        // any action other than 8; the label and status are drawn 50 and 55 above y.
        if (!testFlag(8192)) {
            drawBody(g, x, y);
            if (vals[3] != 8 && (hasFlag(8) || hasFlag(16))) {
                drawAura(g, x, y);
            }
            drawLabel(g, x, y - 50);
            drawStatus(g, x, y - 55);
        }
        updateEffects();
        drawEffects(g, 0, 0);
    }

    public byte[][] getGrid() {
        return null;
    }

    /**
     * Whether the player can be hit as a target right now. It needs flags 16 and 8, no flag 8192,
     * health not equal to -1, no blink running, and an action outside the listed hurt, special,
     * dying, revive and weapon-swap actions.
     */
    @Override
    public boolean canAct() {
        if (stats != null && stats[4] == -1) {
            return false;
        }
        if (testFlag(16) && testFlag(8) && !testFlag(8192)
                && vals[3] != 33 && vals[3] != 20 && vals[3] != 34
                && vals[3] != 23 && vals[3] != 25
                && vals[3] != 11 && vals[3] != 12
                && vals[3] != 13 && vals[3] != 22 && vals[3] != 37
                && vals[3] != 39 && vals[3] != 40 && vals[3] != 41
                && vals[3] != 38
                && flashTimer <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Looser than canAct(): the action only has to be below 22 or above 34, and the blink does not
     * matter.
     */
    @Override
    public boolean canReact() {
        if (stats != null && stats[4] == -1) {
            return false;
        }
        if (testFlag(16) && testFlag(8) && !testFlag(8192) && (vals[3] < 22
                || vals[3] > 34)) {
            return true;
        }
        return false;
    }

    /**
     * Turns the command into a facing (dir 0 or 1 for left- and right-type codes) and a direction
     * animId 0 to 7; codes outside 1 to 16 keep the previous values. blocked marks the opposite
     * pairs 0/1, 2/3, 4/7 and 5/6 against vals[15].
     */
    public void updateState() {
        blocked = false;
        switch (input) { // Update direction
            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15:
                dir = 0;
                break;
            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16:
                dir = 1;
                break;
        }
        switch (input) {
            case 1:
            case 9:
                animId = 2;
                break;
            case 2:
            case 10:
                animId = 3;
                break;
            case 3:
            case 11:
                animId = 0;
                break;
            case 4:
            case 12:
                animId = 1;
                break;
            case 5:
            case 13:
                animId = 4;
                break;
            case 6:
            case 14:
                animId = 5;
                break;
            case 7:
            case 15:
                animId = 6;
                break;
            case 8:
            case 16:
                animId = 7;
                break;
        }

        // Input pointing against the current facing
        if (animId == 2 && vals[15] == 3) {
            blocked = true;
        } else if (animId == 3 && vals[15] == 2) {
            blocked = true;
        } else if (animId == 0 && vals[15] == 1) {
            blocked = true;
        } else if (animId == 1 && vals[15] == 0) {
            blocked = true;
        } else if (animId == 4 && vals[15] == 7) {
            blocked = true;
        } else if (animId == 7 && vals[15] == 4) {
            blocked = true;
        } else if (animId == 5 && vals[15] == 6) {
            blocked = true;
        } else if (animId == 6 && vals[15] == 5) {
            blocked = true;
        }
    }

    /**
     * Builds the frame's command. The four direction masks are polled first, with pairs checked
     * before single masks, and then completed rules are allowed to override that result.
     */
    public void readInput() {
        int best = 0;
        input = 0;
        if (KeyState.isDown(65) && KeyState.isDown(260)) {
            input = 5;
        } else if (KeyState.isDown(65) && KeyState.isDown(1032)) {
            input = 6;
        } else if (KeyState.isDown(4098) && KeyState.isDown(260)) {
            input = 7;
        } else if (KeyState.isDown(4098) && KeyState.isDown(1032)) {
            input = 8;
        } else if (KeyState.isDown(65)) {
            input = 1;
        } else if (KeyState.isDown(4098)) {
            input = 2;
        } else if (KeyState.isDown(260)) {
            input = 3;
        } else if (KeyState.isDown(1032)) {
            input = 4;
        }
        // A completed key sequence overrides plain input, higher priority wins
        for (int i = 0; i < rules.length; i++) {
            // A completed rule (ACTIVE -1) replaces a plain direction, because rules[best] starts
            // at row 0 whose priority is -1. When several complete together the highest PRIORITY
            // wins. For example, rows 5 (18, priority 2) and 6 (19, priority 5) both done give 19,
            // and row 5 is reset.
            if (rules[i][ACTIVE] == -1) {
                if (input == 0) {
                    input = rules[i][RESULT];
                    best = i;
                    // A rule stays complete only if REQUIRED is 1 and its last key is still held.
                    // With the table as initialised every REQUIRED is 0, so each completion yields
                    // its command for one frame.
                    if (rules[i][REQUIRED] == 1 && KeyState.isDown(keyMasks[i][keyMasks[i].length - 1])) {
                        ;
                    } else {
                        resetRule(i);
                    }
                    continue;
                }
                // A completed rule that loses on priority is neither used nor reset this frame, so
                // it can still win on a later call.
                if (rules[i][PRIORITY] > rules[best][PRIORITY]) {
                    resetRule(best);
                    input = rules[i][RESULT];
                    best = i;
                    if (rules[i][REQUIRED] == 1 && KeyState.isDown(keyMasks[i][keyMasks[i].length - 1])) {
                        ;
                    } else {
                        resetRule(i);
                    }
                }
                continue;
            }
            // Rules that are idle or in progress time out: after PERIOD calls without a new step,
            // for example 6 for the double-tap rows, they restart at step 0.
            if (rules[i][ACTIVE] >= 0) {
                rules[i][COUNTER]++;
                if (rules[i][COUNTER] % rules[i][PERIOD] == 0) {
                    resetRule(i);
                }
            }
        }
    }

    /**
     * Rule -1 resets every row. Rows marked -2 stay disabled in both forms.
     */
    public void resetRule(int rule) {
        if (rule == -1) {
            for (int i = 0; i < rules.length; i++) {
                if (rules[i][ACTIVE] != -2) {
                    rules[i][ACTIVE] = 0;
                    rules[i][COUNTER] = 0;
                }
            }
        } else {
            if (rules[rule][ACTIVE] == -2) {
            } else {
                rules[rule][ACTIVE] = 0;
                rules[rule][COUNTER] = 0;
            }
        }
    }

    /**
     * Steps each enabled rule once per call. The expected key's press moves it to the next step,
     * or to -1 after the last mask; any call without that press sends the rule back to step 0.
     */
    public void advanceRules() {
        for (int i = 0; i < rules.length; i++) {
            int step = rules[i][ACTIVE];
            if (step >= 0) {
                if (KeyState.wasPressed(keyMasks[i][step])) {
                    rules[i][ACTIVE]++;
                    rules[i][COUNTER] = 0;
                    if (rules[i][ACTIVE] >= keyMasks[i].length) {
                        rules[i][ACTIVE] = -1;
                    }
                } else {
                    resetRule(i);
                }
            }
        }
    }

    /**
     * Every action change goes through here. It saves lastAction, clears the timer and the
     * per-action combo fields, charges special costs, applies the animation, refreshes move speed
     * from getPower() and optionally attaches a start effect.
     */
    @Override
    public void setAction(short action) {
        Actor.resetAll();
        selectingWeapon = false;
        // Leaving any action closes the weapon menu and discards a highlighted but unconfirmed
        // weapon.
        weaponStep = lastWeapon;
        lastAction = vals[3];
        vals[3] = action;
        timer = 0;
        clearEffectsAll();
        updateFacing();
        // Any action entered from idle restarts the strike chain at step 0.
        switch (lastAction) {
            case 0:
                comboStep = 0;
                break;
        }
        switch (vals[3]) {
            case 1:
                targetIndex = -1;
                break;
            case 5:
                hitCombo = 0;
                comboStep = 0;
                targetIndex = -1;
                break;
            case 6:
                hitCombo = 0;
                comboStep = 1;
                targetIndex = -1;
                break;
            case 7:
                hitCombo = 0;
                comboStep = 2;
                targetIndex = -1;
                break;
            case 11:
            case 12:
            case 13:
                animId = animFor(vals[16]);
                updateFacing();
                // Specials cost a fifth of the gauge maximum, e.g. 20 when stats[7] is 100. With
                // stats[6] at 15 the special is refused, message 8 shows and the previous action
                // is set again. After that lastAction holds the refused special.
                if (stats[6] - (stats[7] / 5) < 0) {
                    Game.showMessage(8, "", 16579514, 6369797);
                    setAction(lastAction);
                    return;
                }
                stats[6] -= stats[7] / 5;
                break;
            case 20:
                flashTimer = 40;
                break;
            case 25:
                if (mount != null) {
                    mount.release();
                }
                break;
            case 33:
                flashTimer = 40;
                break;
            case 34:
                flashTimer = 40;
                break;
        }
        applyAnim();
        stats[2] = (short) getPower();
        // Movement and hit actions (3, 4, 8 to 11, 25, 33, 34) get effect sprite 11 and all others
        // get 10, attached at the current position.
        if (showFx) {
            boolean a = false;
            switch (vals[3]) {
                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                case 11:
                case 25:
                case 33:
                case 34:
                    a = true;
                    break;
            }
            if (a) {
                attachSprite(0, Game.effectSprites, (short) 11, vals[8], vals[9], false, (byte) -1);
            } else {
                attachSprite(0, Game.effectSprites, (short) 10, vals[8], vals[9], false, (byte) -1);
            }
        }
    }

    /**
     * Picks the first overlapping opponent in Game.targetIds order, using canAct() for mode 0 and
     * canReact() for mode 1, and stores its index in targetIndex. It returns false, with
     * targetIndex -1, when none overlaps or the mode is unknown.
     */
    public boolean findTarget(int mode) {
        targetIndex = -1;
        switch (mode) {
            case 0:
                for (int i = 0; i < Game.targetCount; i++) {
                    if (Game.actors[Game.targetIds[i]] == null) {
                        continue;
                    }
                    if (isOpponent(Game.actors[Game.targetIds[i]]) && Game.actors[Game.targetIds[i]].isTargetable()
                            && Game.actors[Game.targetIds[i]].canAct()
                            && Draw.intersects(getBox(), Game.actors[Game.targetIds[i]].getAltBox())) {
                        targetIndex = Game.targetIds[i];
                        return true;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < Game.targetCount; i++) {
                    if (Game.actors[Game.targetIds[i]] == null) {
                        continue;
                    }
                    if (isOpponent(Game.actors[Game.targetIds[i]]) && Game.actors[Game.targetIds[i]].isTargetable()
                            && Game.actors[Game.targetIds[i]].canReact()
                            && Draw.intersects(getBox(), Game.actors[Game.targetIds[i]].getAltBox())) {
                        targetIndex = Game.targetIds[i];
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Hits every overlapping target on a strike frame, rolls for evasion, scores each hit and
     * extends the combo counter. It then calls strikeAll() for the object list. hit stays false
     * when nothing connects.
     */
    public void strikeNearby() {
        if (canStrike() && canGrab()) {
            hit = false;
            for (int i = 0; i < Game.targetCount; i++) {
                Actor item = Game.actors[Game.targetIds[i]];
                if (item == null) {
                    continue;
                }
                // While airborne the opponent check is skipped, so any targetable actor in reach
                // is considered.
                if (isOpponent(item) && !airborne || airborne) {
                    if (item.isTargetable() && item.canAct() && Draw.intersects(getBox(), item.getAltBox())) {
                        // The target may evade; states 4 to 8 use a third of the chance
                        if ((item.vals[3] == 4 || item.vals[3] == 5
                                || item.vals[3] == 6 || item.vals[3] == 7
                                || item.vals[3] == 8) && Draw.chance(item.stats[18] / 3, 100)
                                || item.vals[3] != 4 && item.vals[3] != 5
                                && item.vals[3] != 6 && item.vals[3] != 7
                                && item.vals[3] != 8 && Draw.chance(item.stats[18], 100)) {
                            item.setAction((short) 9);
                            continue;
                        }
                        // The struck target turns toward the player and plays reaction 13 +
                        // getLevel(). Levels above 3 also vibrate for 400.
                        item.animId = getDirFrom(item.vals[8], vals[8]);
                        item.setAction((short) (13 + getLevel()));
                        int level;
                        if (mount == null) {
                            level = Game.spriteSets[vals[6]].getHitLevel(vals[7], params[0]);
                        } else {
                            level = Game.spriteSets[mount.vals[6]].getHitLevel(vals[7] + mount.frameOffset(), params[0]);
                        }
                        item.hitBy(this, (level - 1) * 20);
                        if (level > 3) {
                            Game.vibrate(1, 400);
                        }
                        hit = true;
                        // Adds one hit to the combo and drops the frame remainder. For example,
                        // tick 27 becomes 47 and then 40, which reads as two hits.
                        tick += 20;
                        tick = tick / 20 * 20;
                        // Every tenth hit of a combo pays (hits / 10) squared times 100. So the
                        // 10th hit gives 100 and the 20th gives 400, shown with message 4.
                        if (tick / 20 / 10 > 0 && tick / 20 % 10 == 0 && tick % 10 == 0) {
                            addScore((tick / 20 / 10) * (tick / 20 / 10) * 100);
                            Game.showMessage(4, new StringBuffer().append(":").append((tick / 20 / 10) * (tick / 20 / 10) * 100).toString(), 16579514, 6369797);
                        }
                        // Strike and special actions 5 to 13 score 2 plus 2 per combo hit, e.g. 8
                        // on the third hit. A hit made during the turn action 37 scores a flat
                        // 500.
                        switch (vals[3]) {
                            case 5:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 6:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 7:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 8:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 9:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 10:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 11:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 12:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 13:
                                addScore(2 + tick / 20 * 2);
                                break;
                            case 37:
                                addScore(500);
                                break;
                        }
                    }
                }
            }

            strikeAll();
        }
    }

    /**
     * Ignored once out of lives. Health drops by the attacker's stats[8] plus extra, and at 0 or
     * below the player enters dying action 33 with flag 16384. Being hit also drops any grabbed
     * target back to its action 1.
     */
    @Override
    public boolean hitBy(Actor a, int extra) {
        if (testFlag(8192)) {
            return false;
        }
        stats[4] -= a.stats[8] + extra;
        if (stats[4] <= 0) {
            setAction((short) 33);
            setFlag(16384);
        }
        if (targetIndex != -1) {
            Game.actors[targetIndex].setAction((short) 1);
            targetIndex = -1;
        }
        return true;
    }

    /**
     * Direct damage without an attacker. It first releases any mount, then applies the same death
     * rule as hitBy().
     */
    public void damage(int amount) {
        if (testFlag(8192)) {
            return;
        }
        if (mount != null) {
            mount.release();
        }
        stats[4] -= amount;
        if (stats[4] <= 0) {
            setAction((short) 33);
            setFlag(16384);
        }
    }

    /**
     * Hits every overlapping opponent in Game.objectIds that can act, with no evasion roll,
     * scoring or combo count.
     */
    private void strikeAll() {
        for (int i = 0; i < Game.objectCount; i++) {
            Actor item = Game.actors[Game.objectIds[i]];
            if (item == null) {
                continue;
            }
            if (isOpponent(item) && item.canAct() && Draw.intersects(getBox(), item.getAltBox())) {
                int level;
                if (mount == null) {
                    level = Game.spriteSets[vals[6]].getHitLevel(vals[7], params[0]);
                } else {
                    level = Game.spriteSets[mount.vals[6]].getHitLevel(vals[7] + mount.frameOffset(), params[0]);
                }
                item.hitBy(this, (level - 1) * 20);
                hit = true;
            }
        }
    }

    public void addScore(int amount) {
        points += amount;
    }

    /**
     * True only when the current stage lists more than one weapon, since the menu needs something
     * to switch to.
     */
    public boolean hasWeapons() {
        if (weapons[Game.stage].length <= 1) {
            return false;
        }
        return true;
    }

    /**
     * Cycles forward with wrap, e.g. with three weapons 0, 1, 2, 0.
     */
    public void nextWeapon() {
        if (weaponStep < weapons[Game.stage].length) {
            weaponStep++;
        }
        if (weaponStep >= weapons[Game.stage].length) {
            weaponStep = 0;
        }
    }

    /**
     * Cycles backward with wrap, so from 0 it jumps to the last weapon.
     */
    public void prevWeapon() {
        if (weaponStep > 0) {
            weaponStep--;
        } else {
            weaponStep = weapons[Game.stage].length - 1;
        }
    }

    /**
     * Equips the highlighted weapon by loading its sprite set into vals[6]. It returns false when
     * it is already the equipped one.
     */
    public boolean syncWeapon() {
        if (lastWeapon != weaponStep) {
            lastWeapon = weaponStep;
            vals[6] = weapons[Game.stage][weaponStep];
            return true;
        }
        return false;
    }

    public boolean hasSubWeapon() {
        if (subWeapons[Game.stage].length == 0) {
            return false;
        }
        return true;
    }

    /**
     * Indexes the sub-weapon list with the main weapon's weaponStep, so the stage's sub-weapon row
     * needs an entry at that index.
     */
    public void useSubWeapon() {
        vals[6] = subWeapons[Game.stage][weaponStep];
        carrying = true;
    }

    public void useWeapon() {
        vals[6] = weapons[Game.stage][weaponStep];
        carrying = false;
    }

    /**
     * Frees all slots by clearing only their active flag; the other fields are overwritten when a
     * slot is next spawned.
     */
    public static void clearEffects() {
        for (int i = 0; i < effects.length; i++) {
            clearEffect(i);
        }
    }

    public static void clearEffect(int index) {
        effects[index][0] = 0;
    }

    /**
     * Moves active collect effects. For 20 ticks the item rises and then starts to drop: y changes
     * by 15 - tick, 14 at tick 1 and -5 at tick 20. On tick 20 its distance and angle from the
     * player are recorded. After that it spirals inward around a point 40 above the player.
     */
    public void updateEffects() {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][0] == 1) {
                effects[i][7]++;
                if (effects[i][7] > 20) {
                    effects[i][0] = 1;
                    effects[i][1] = vals[8] + Draw.polarX(effects[i][3], effects[i][5]);
                    effects[i][2] = vals[9] - 40 + Draw.polarY(effects[i][3], effects[i][5]);
                    // Radius shrinks by 8 per frame. From 100 the positions use 100, 92, ..., 4,
                    // and on the thirteenth spiral frame the radius goes negative and the item is
                    // collected.
                    effects[i][3] = effects[i][3] - effects[i][4];
                    effects[i][5] = effects[i][5] + effects[i][6];
                    // Keeps the angle within 0 to 256 by wrapping in both directions, since the
                    // step can be +16 or -16.
                    if (effects[i][5] > 256) {
                        effects[i][5] = 0;
                    }
                    if (effects[i][5] < 0) {
                        effects[i][5] = 256;
                    }
                    // Kind 0 calls collectItem and any other kind calls collectBonus with the
                    // stored value, and then the slot is freed.
                    if (effects[i][3] < 0) {
                        if (effects[i][8] == 0) {
                            collectItem(effects[i][9]);
                        } else {
                            collectBonus(effects[i][9]);
                        }
                        effects[i][0] = 0;
                    }
                } else {
                    effects[i][2] = effects[i][2] - (15 - effects[i][7]);
                    if (effects[i][7] == 20) {
                        effects[i][3] = Draw.distance(effects[i][1] - vals[8], effects[i][2] - vals[9]);
                        effects[i][5] = Draw.angle(effects[i][1] - vals[8], effects[i][2] - vals[9]);
                    }
                }

            }
        }
    }

    /**
     * Uses the first free slot and silently does nothing when all twenty are busy. Radius and
     * angle are left unset here because they are computed at tick 20.
     */
    public void spawnEffect(int x, int y, int kind, int value) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][0] != 0) {
                continue;
            }
            effects[i][0] = 1; // Active
            effects[i][1] = x;
            effects[i][2] = y;
            effects[i][4] = 8;
            effects[i][6] = (Draw.random(2) == 0) ? 16 : -16;
            effects[i][7] = 0; // Tick count
            effects[i][8] = kind;
            effects[i][9] = value;
            break;
        }
    }

    /**
     * Draws each active effect with image 18 for kind 0 and image 19 otherwise, converting world
     * coordinates to screen coordinates by subtracting the scroll.
     */
    public void drawEffects(Graphics g, int a, int b) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][0] == 1) {
                g.setColor(0xff0000);
                if (effects[i][8] == 0) {
                    g.drawImage(Game.images[18], effects[i][1] - Screen.scrollX, effects[i][2] - Screen.scrollY, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(Game.images[19], effects[i][1] - Screen.scrollX, effects[i][2] - Screen.scrollY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }
}
