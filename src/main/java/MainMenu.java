/*
 * Runs the front-end menu screens of a 176×208 MIDP game: a main menu, rankings, settings, help
 * and about pages, tracked as a stack of screen ids. update() passes input only to the screen on
 * top, while draw(g) paints every stacked screen from the bottom up. Navigation goes through
 * pushScreen and popScreen, which also keep curScreen and prevScreen in step, and pushScreen runs
 * per-screen setup through enterScreen. Shared static state holds the menu cursor, the help/about
 * scroll offset, the settings focus flags and lazily loaded images; loadImages must fill
 * menuImages before drawFrame can draw.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenu {
    private static String[][] columnHeaders;
    private static final int MENU_ROW_H = 3 * Config.padding;
    private static int[] scratch1 = new int[5];
    private static int[] scratch2 = new int[5];
    private static final int[] scratch3 = new int[5];
    private static String[] captions = new String[4];
    private static int[] scratch4 = new int[5];
    /**
     * buildHitBoxes reads each row as a box definition: index 0 is its id, and only rows whose id
     * is negative are used; indices 4 and 5 are the width and height.
     */
    private static final short[][] hitData = new short[0][];
    /**
     * Indexed [group][st][bb]; each innermost array is a flat run of triples (box id, x offset, y
     * offset) that buildHitBoxes matches against hitData rows.
     */
    public static final short[][][][] mapData = new short[0][][][];
    /**
     * Maps the string form of group<<16 | st<<8 | bb to an int[][] of {id, x, y, w, h} boxes;
     * filled once by buildHitBoxes during class setup.
     */
    private static Hashtable hitBoxes;
    /**
     * Full-screen rect in the {id, x, y, w, h} form used throughout; 176×208 is also the clip
     * every drawing routine restores when it finishes.
     */
    private static final int[] screenRect = {0, 0, 0, 176, 208};
    private static Image[] images = new Image[15];
    public static int prevScreen;
    public static int curScreen;
    public static int noScreen;
    /**
     * Screen ids from the bottom (index 0) up to stackTop; slots above stackTop hold -1 or stale
     * ids. With 15 slots, at most 15 distinct screens can be stacked at once.
     */
    private static int[] screenStack = new int[15];
    /**
     * -1 means the stack is empty.
     */
    private static int stackTop = -1;
    private static final String[] placeholderNames;
    /**
     * Cursor state in the form {cursor, item count, flag}, set by initState and advanced by
     * pollInput.
     */
    private static byte[] stateA;
    private static final String[] menuItems;
    private static byte[] menuState;
    /**
     * While true, updateMain skips menu navigation and only waits for confirm or back, and
     * drawMain dims the screen and shows the prompt.
     */
    private static boolean confirmExit;
    /**
     * Text box for help and about: x 5, y 5, width 166, height 163. The height doubles as the
     * starting scroll offset.
     */
    public static int[] menuLayout;
    /**
     * Vertical offset added to every help/about line; reset to menuLayout[4] and lowered by 3 on
     * each drawn frame.
     */
    private static int scrollPos;
    public static int frameCount;
    public static Image dialogImage;
    private static final short[] spare;
    /**
     * Panel layouts picked by getLayout. Each holds a background rect, and the first three also
     * hold a second rect whose centre receives a sprite in drawPanel.
     */
    private static int[][][] layouts;
    /**
     * Settings focus. openSettings sets inSound, and updateSettings swaps the two, so after entry
     * exactly one of them is true.
     */
    public static boolean inDifficulty;
    public static boolean inSound;
    public static Image[] menuImages;
    /**
     * Path i is loaded into menuImages[i], which is the image that column 0 of spriteDefs refers
     * to.
     */
    public static String[] imagePaths;
    /**
     * Rows are {menuImages index, source x, source y, width, height, optional rotation code}.
     */
    public static short[][] spriteDefs;

    /**
     * Indexed [group][cycle][frame]; each frame is a flat list of triples (spriteDefs index, x
     * offset, y offset).
     */
    public static short[][][][] frameData;

    static {
        noScreen = -1;
        curScreen = -1;
        prevScreen = -1;
        // Empty slots read -1, the same value used for "no screen".
        for (int i = screenStack.length - 1; i >= 0; --i) {
            screenStack[i] = -1;
        }

        // Field initialisers run in textual order before this block, so hitData and mapData are
        // already set when this reads them.
        buildHitBoxes();
        columnHeaders = new String[][]{{"\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf"},
                {"\u540d\u79f0", "\u719f\u7ec3\u5ea6", "\u6d88\u8017MP"}};
        placeholderNames = new String[]{"xx", "yy"};
        stateA = new byte[3];
        // placeholderNames has 2 entries, so this cursor wraps over 0..1.
        initState(stateA, MainMenu.placeholderNames.length, 0);
        menuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed", "\u6392\u884c\u699c", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
        menuState = new byte[3];
        // Seven items, so the main-menu cursor wraps over 0..6, matching the seven cases in
        // updateMain.
        initState(menuState, MainMenu.menuItems.length, 0);
        menuLayout = new int[]{-1, 5, 5, 166, 163};
        frameCount = 0;
        spare = new short[2];
        // The fourth layout is a full-width box of two text lines, vertically centred on y 104; it
        // has no sprite rect, so drawPanel draws no sprite for it.
        layouts = new int[][][]{new int[][]{{-1, 8, 161, 160, 44}, new int[]{-1, 0, 134, 16, 16}}, new int[][]{{-1, 0, 0, 176, 58}, new int[]{-1, 160, 134, 16, 16}}, new int[][]{{-1, 0, 150, 176, 58}, new int[]{-1, 0, 134, 16, 16}}, new int[][]{{-1, Config.padding, 104 - Config.fontHeight, 176 - 2 * Config.padding, 2 * Config.fontHeight}}};
        inDifficulty = false;
        inSound = false;
        imagePaths = new String[]{"ui/menu"};
        spriteDefs = new short[][]{{0, 0, 0, 176, 208}};
        frameData = new short[][][][]{{{{0, 0, 0}}}, {{{0, 0, 0}}}};
    }

    private static void initState(byte[] state, int size, int fb) {
        state[0] = (byte) 0;
        state[1] = (byte) size;
        state[2] = (byte) fb;
    }

    // Moves the cursor in state[0] with wrap-around; returns -1 on confirm, -2 on back, 0 otherwise
    private static int pollInput(byte[] state) {
        // Movement works only when the flag is 0 or 1, and both values test the same key codes.
        // Example with 7 items: cursor 0 and key 260 gives -1, which wraps to 6.
        if ((state[2] == 0 && KeyState.isPressed(260)) || (state[2] == 1 && KeyState.isPressed(260))) {
            --state[0];
            state[0] = (byte) (state[0] < 0 ? state[1] - 1 : state[0]);
        }
        // With 7 items, moving forward from 6 gives 7, which is past count - 1 and wraps to 0.
        if ((state[2] == 0 && KeyState.isPressed(1032)) || (state[2] == 1 && KeyState.isPressed(1032))) {
            ++state[0];
            state[0] = (byte) (state[0] > state[1] - 1 ? 0 : state[0]);
        }
        // Confirm is tested before back, so if both are pressed in the same frame the result is
        // -1.
        if (KeyState.isPressed(327680))
            return -1;
        else if (KeyState.isPressed(131072))
            return -2;
        return 0;
    }

    public static void initResources() {
        loadImages();
    }

    /**
     * Turns mapData placements into screen-space hit boxes. Eligible hitData rows are stored by
     * their row index as a string, and each placement triple whose first value matches one of
     * those strings yields a box centred on (88 + offX, 104 + offY).
     */
    private static void buildHitBoxes() {
        hitBoxes = new Hashtable();
        // 收集首元素小于 0 的条目
        Hashtable selective = new Hashtable();
        int i;
        for (i = 0; i < hitData.length; ++i) {
            if (hitData[i][0] < 0) {
                selective.put(String.valueOf(i), hitData[i]);
            }
        }

        // With no eligible definitions, no placement can match, so hitBoxes is left empty.
        if (selective.size() == 0) {
            return;
        }

        // 解析 map 数据
        for (int group = 0; group < mapData.length; ++group) {
            for (int st = 0; st < mapData[group].length; ++st) {
                for (int bb = 0; bb < mapData[group][st].length; ++bb) {
                    Vector hbVec = new Vector();
                    int len = mapData[group][st][bb].length / 3;
                    if (len == 0) {
                        len = 1;
                    }
                    int part;
                    for (part = 0; part < len; ++part) {
                        if (selective.containsKey(String.valueOf(mapData[group][st][bb][part * 3]))) {
                            short[] box = (short[]) selective.get(String.valueOf(mapData[group][st][bb][part * 3]));
                            short boxId = box[0];
                            short boxW = box[4];
                            short boxH = box[5];
                            short offX = mapData[group][st][bb][part * 3 + 1];
                            short offY = mapData[group][st][bb][part * 3 + 2];
                            // Boxes are centred on the screen midpoint: offX 10 and width 20 give
                            // x = 10 - 10 + 88 = 88.
                            hbVec.addElement(new int[]{boxId, offX - (boxW >> 1) + 88, offY - (boxH >> 1) + 104, boxW, boxH});
                        }
                    }

                    if (hbVec.size() != 0) {
                        int[][] boxes = new int[hbVec.size()][5];

                        for (int i2 = 0; i2 < boxes.length; ++i2) {
                            boxes[i2] = (int[]) hbVec.elementAt(i2);
                        }
                        // The key packs the three indices, so group 1, st 2, bb 3 becomes "66051".
                        // A placement with no matching part gets no entry at all.
                        hitBoxes.put(String.valueOf(group << 16 | st << 8 | bb), boxes);
                    }
                }
            }
        }

    }

    /**
     * Returns the point of rect ({id, x, y, w, h}) named by a MIDP Graphics anchor sum (HCENTER 1,
     * VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64). Case 65, HCENTER|BASELINE,
     * gives the centre moved down by Config.textOffsetY. Any other anchor leaves {0, 0}.
     */
    private static int[] computePos(int[] rect, int anchor) {
        int[] out = new int[2];
        switch (anchor) {
            case 3: {
                // Example: x 0, width 176 gives 88; y 150, height 58 gives 179.
                out[0] = rect[1] + (rect[3] >> 1);
                out[1] = rect[2] + (rect[4] >> 1);
                break;
            }
            case 6: {
                out[0] = rect[1];
                out[1] = rect[2] + (rect[4] >> 1);
                break;
            }
            case 10: {
                out[0] = rect[1] + rect[3];
                out[1] = rect[2] + (rect[4] >> 1);
                break;
            }
            case 17: {
                out[0] = rect[1] + (rect[3] >> 1);
                out[1] = rect[2];
                break;
            }
            case 20: {
                out[0] = rect[1];
                out[1] = rect[2];
                break;
            }
            case 24: {
                out[0] = rect[1] + rect[3];
                out[1] = rect[2];
                break;
            }
            case 33: {
                out[0] = rect[1] + (rect[3] >> 1);
                out[1] = rect[2] + rect[4];
                break;
            }
            case 36: {
                out[0] = rect[1];
                out[1] = rect[2] + rect[4];
                break;
            }
            case 40: {
                out[0] = rect[1] + rect[3];
                out[1] = rect[2] + rect[4];
                break;
            }
            case 65: {
                out[0] = rect[1] + (rect[3] >> 1);
                out[1] = rect[2] + (rect[4] >> 1) + Config.textOffsetY;
                break;
            }
        }

        return out;
    }

    // Draws text wrapped to bounds[3] ('&' forces a line break); returns the y below the last line
    public static final int drawWrappedText(Graphics g, String text, int y, int[] bounds, int anchor) {
        String line = null;
        int currentWidth = 0;
        int x = bounds[1];
        int draw_y = bounds[2];
        int max_width = bounds[3];
        int lineGap = 2;
        int lineStart = 0;
        int lastY = 0;

        // Character widths are summed one at a time; a line is emitted on '&', on overflow, or at
        // the final character.
        for (int i = 0; i < text.length(); ++i) {
            currentWidth += g.getFont().charWidth(text.charAt(i));
            // The '&' is left out of the line, and its width is dropped along with the reset.
            if (text.charAt(i) == '&') {
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                currentWidth = 0;
            } else if (currentWidth > max_width) {
                --i;
                line = text.substring(lineStart, i + 1);
                currentWidth = 0;
                lineStart = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(lineStart, i + 1);
                currentWidth = 0;
            }

            if (line != null) {
                // Clipping each line to the box cuts off lines that scrolling has moved outside
                // it; the clip is reset to full screen afterwards.
                g.setClip(bounds[1], bounds[2], bounds[3], bounds[4]);
                // Each line is placed within its own strip of height fontHeight + 2 and then
                // shifted by y, the caller's scroll offset.
                int[] pos = computePos(new int[]{-1, x, draw_y, bounds[3], Config.fontHeight + lineGap}, anchor);
                g.drawString(line, pos[0], pos[1] + y, anchor);
                // lastY ignores the y shift: with box y 5 and fontHeight 12, three lines return 5
                // + 3 * 14 = 47.
                draw_y += Config.fontHeight + lineGap;
                lastY = draw_y;
                line = null;
                g.setClip(0, 0, 176, 208);
            }
        }

        return lastY;
    }

    /**
     * Only the top screen handles input; screens below it are drawn but never updated.
     */
    public static void update() {
        updateScreen(curScreen);
    }

    // Draws every screen on the stack, bottom first
    public static void draw(Graphics g) {
        for (int i = 0; i <= stackTop; i++) {
            drawScreen(g, screenStack[i]);
        }
    }

    /**
     * If the id is already on the stack, everything above it is dropped and it becomes current
     * again; otherwise it is pushed on top. Either way enterScreen runs its setup. Example: stack
     * [0, 3] and pushScreen(0) leaves [0] with prevScreen -1.
     */
    public static void pushScreen(int screen) {
        boolean found = false;
        int i = 0;

        while (i <= stackTop) {
            if (screenStack[i] == screen) {
                found = true;
                stackTop = i;
                curScreen = screenStack[stackTop];
                if (stackTop > 0) {
                    prevScreen = screenStack[stackTop - 1];
                } else {
                    prevScreen = -1;
                }
                break;
            }

            ++i;
        }

        if (!found) {
            // prevScreen takes the old top before the push, which is -1 if the stack was empty.
            prevScreen = curScreen;
            curScreen = screen;
            ++stackTop;
            screenStack[stackTop] = curScreen;
        }

        enterScreen(curScreen);
    }

    /**
     * Unlike pushScreen, this runs no setup for the screen it reveals. Popping an empty stack
     * leaves stackTop at -1 and curScreen at -1.
     */
    public static void popScreen() {
        --stackTop;
        if (stackTop >= 0) {
            curScreen = screenStack[stackTop];
            if (stackTop > 0) {
                prevScreen = screenStack[stackTop - 1];
            } else {
                prevScreen = -1;
            }
        } else {
            curScreen = -1;
            // Clamps repeated pops so a later push starts again at index 0.
            if (stackTop < -1) {
                stackTop = -1;
            }
        }

    }

    private static final void idle() {
    }

    private static final void updateMain() {
        if (confirmExit) {
            if (KeyState.isPressed(327680)) {
                popScreen();
                Game.quit();
            } else if (KeyState.isPressed(131072)) {
                confirmExit = false;
            }
        } else {
            // Each choice pops the menu first, so a sub-screen pushed next is the only stacked
            // screen and is drawn alone; sub-screens come back through pushScreen(0).
            switch (pollInput(menuState)) {
                case -2:
                default:
                    break;
                case -1:
                    switch (menuState[0]) {
                    case 0:
                        // New game always starts at stage 0, while case 1 loads the save first and
                        // starts whatever stage that leaves in Game.currentStage.
                        Game.currentStage = 0;
                        popScreen();
                        Game.startStage(0);
                        Game.frameDelay = 70L;
                        break;
                    case 1:
                        Game.loadSave();
                        popScreen();
                        Game.startStage(Game.currentStage);
                        Game.frameDelay = 70L;
                        break;
                    case 2:
                        popScreen();
                        pushScreen(1);
                        break;
                    case 3:
                        // Music stops when settings open, and updateSettings restarts it on the
                        // way out.
                        Game.music.stop();
                        popScreen();
                        pushScreen(2);
                        break;
                    case 4:
                        popScreen();
                        pushScreen(3);
                        break;
                    case 5:
                        popScreen();
                        pushScreen(4);
                        break;
                    case 6:
                        popScreen();
                        Game.quit();
                    }
            }
        }
    }

    private static final void drawMain(Graphics g) {
        // Draws frame 0 of cycle 0 of group 0 centred on the screen; the next-frame index that
        // drawFrame returns is not stored here, so each draw repeats frame 0.
        drawFrame(g, 0, 0, 0, 88, 104);
        g.setColor(16777215);
        // Only the selected item's label is shown, anchored at its bottom centre (33) near the
        // bottom of the screen.
        g.drawString(menuItems[menuState[0]], 88, 202, 33);
        if (confirmExit) {
            // A translucent layer over the whole screen sits beneath the exit prompt.
            Draw.fillTranslucentRect(g, 0, 0, 176, 208, 1711276032);
            g.setColor(16777215);
            Draw.drawBorderedString(g, "\u786e\u4fe1\u9000\u51fa\u6e38\u620f\u5417\uff1f", 88, 104, 65, 16777215, 0);
            Draw.drawBorderedString(g, "\u786e\u5b9a", 0, 178, 0, 16777215, 0);
            Draw.drawBorderedString(g, "\u8fd4\u56de", 140, 178, 0, 16777215, 0);
        }

    }

    /**
     * Starting one box-height down makes the text scroll in from below.
     */
    private static final void resetScroll() {
        scrollPos = menuLayout[4];
    }

    private static final void updateHelp() {
        if (KeyState.isPressed(131072)) {
            popScreen();
            pushScreen(0);
        }

    }

    private static final void drawHelp(Graphics g) {
        ++frameCount;
        g.setClip(0, 0, 176, 208);
        g.setColor(16777215);
        // scrollPos -= 3 is evaluated before the call, so each frame draws the text 3 pixels
        // higher than the one before.
        int y = drawWrappedText(g, "\u4e3b\u83dc\u5355\u64cd\u4f5c\uff1a&\u65b9\u5411\u952e-\u79fb\u52a8\u9009\u9879&\u5de6\u8f6f\u952e-\u786e\u5b9a&\u53f3\u8f6f\u952e-\u8fd4\u56de&&\u6e38\u620f\u64cd\u4f5c\uff1a&\u65b9\u5411\u952e\u6216(2,4,6,8\u952e)-\u63a7\u5236\u4e3b\u89d2\u79fb\u52a8&\u8fde\u7eed\u63092\u4e0b\u65b9\u5411\u952e\u6216(\u8fde\u7eed\u63092\u4e0b2,4,6,8\u952e)-\u63a7\u5236\u4e3b\u89d2\u8dd1\u52a8&\u4e2d\u95f4\u952e\u6216(5\u952e)-\u653b\u51fb&*\uff0c0\uff0c#\u952e\u63a7\u5236\u4e3b\u89d2\u91ca\u653e\u5927\u62db\u3002", scrollPos -= 3, menuLayout, 20);
        // Once -scrollPos exceeds y, the bottom of the last line strip has passed the top of the
        // screen, and the scroll starts over. With y = 300 and steps of 3 from 163, that happens
        // at scrollPos -302.
        if (-scrollPos > y) {
            scrollPos = menuLayout[4];
        }

        Draw.drawBorderedString(g, "\u8fd4\u56de", 134, 183, 0, 16777215, 0);
    }

    private static final void resetHelpScroll() {
        scrollPos = menuLayout[4];
    }

    private static final void updateAbout() {
        if (KeyState.isPressed(131072)) {
            popScreen();
            pushScreen(0);
        }

    }

    private static final void drawAbout(Graphics g) {
        g.setClip(0, 0, 176, 208);
        g.setColor(16777215);
        // Anchor 65 centres each line horizontally in the box and sets its baseline at the strip
        // centre plus Config.textOffsetY.
        int y = drawWrappedText(g, "\u793a\u4f8b\u5de5\u4f5c\u5ba4&\u660e\u65e5\u5728\u7ebf \u4eca\u65e5\u518d\u73b0&\u5317\u4eac\u5ba2\u670d\uff1a&000-00000000&service@studio.example&\u5185\u5bb9\u63d0\u4f9b\uff1a&(\u6837\u4f8b\u8f6f\u4ef6)", scrollPos -= 3, menuLayout, 65);
        if (-scrollPos > y) {
            scrollPos = menuLayout[4];
        }

        Draw.drawBorderedString(g, "\u8fd4\u56de", 134, 183, 0, 16777215, 0);
    }

    /**
     * Draws the dialog background for a getLayout id and, if the layout has a second rect, frame
     * frameIdx of sprite set 1 at that rect's anchor-65 point. The dialog image is cached in
     * dialogImage after its first successful load. If the load throws, the trace is printed,
     * outlined boxes are drawn instead, and the next call tries again. The caller's colour is
     * restored at the end.
     */
    public static final void drawPanel(Graphics g, int layout_id, Actor actor, int frameIdx, boolean showPortrait) {
        int color = g.getColor();
        int[][] data = getLayout(layout_id);
        int[] bgRect = data[0];
        if (dialogImage == null) {
            try {
                dialogImage = Draw.loadImage("dlg", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (dialogImage != null) {
            // Bottom-aligned: the top edge goes at 208 minus the image height.
            g.drawImage(dialogImage, 0, 208 - dialogImage.getHeight(), 20);
        } else {
            g.setColor(0);
            // An 80×25 tab sits just above the main box, whose top is bgRect[2].
            g.fillRect(0, bgRect[2] - 25, 80, 25);
            g.setColor(15713065);
            g.drawRect(0, bgRect[2] - 25, 79, 24);
            g.setColor(0);
            g.fillRect(0, bgRect[2], 176, bgRect[4]);
            g.setColor(15713065);
            g.drawRect(0, bgRect[2], 175, bgRect[4] - 1);
        }

        if (data.length > 1) {
            int[] pos = computePos(data[1], 65);
            Game.drawSprite(g, (byte) 1, frameIdx, pos[0], pos[1]);
        }

        g.setColor(color);
    }

    /**
     * Ids 327680 to 327683 select layouts 0 to 3; any other id returns null.
     */
    public static final int[][] getLayout(int id) {
        int[][] result;
        switch (id) {
            case 327680:
                result = layouts[0];
                break;
            case 327681:
                result = layouts[1];
                break;
            case 327682:
                result = layouts[2];
                break;
            case 327683:
                result = layouts[3];
                break;
            default:
                result = null;
        }
        return result;
    }

    /**
     * Per-screen setup called by pushScreen: the rankings screen loads its data, settings resets
     * its focus, and help and about reset their scroll offset.
     */
    private static void enterScreen(int screen) {
        switch (screen) {
            case 0:
                idle();
                break;
            case 1:
                loadGameData();
                break;
            case 2:
                openSettings();
                break;
            case 3:
                resetScroll();
                break;
            case 4:
                resetHelpScroll();
        }

    }

    /**
     * Unknown ids, including -1 for an empty stack, do nothing.
     */
    private static void updateScreen(int screen) {
        switch (screen) {
            case 0:
                updateMain();
                break;
            case 1:
                updateRankings();
                break;
            case 2:
                updateSettings();
                break;
            case 3:
                updateHelp();
                break;
            case 4:
                updateAbout();
        }

    }

    private static void drawScreen(Graphics g, int screen) {
        switch (screen) {
            case 0:
                drawMain(g);
                break;
            case 1:
                drawRankings(g);
                break;
            case 2:
                drawSettings(g);
                break;
            case 3:
                drawHelp(g);
                break;
            case 4:
                drawAbout(g);
        }

    }

    /**
     * Records are loaded before the table is sized from Game.rankRecords.length, then the digit
     * and font images used by drawRankings. This runs every time the rankings screen is pushed.
     */
    public static final void loadGameData() {
        Game.loadRankings();
        Game.rankTable = new RankTable(Game.rankRecords.length, 9);
        Game.numberImage = Draw.loadImage("shizi", true);
        Game.fontImage = Draw.loadImage("font", true);
    }

    private static final void updateRankings() {
        if (KeyState.isPressed(131072)) {
            popScreen();
            pushScreen(0);
        }

    }

    private static final void drawRankings(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 104);
        g.fillRect(0, 104, 176, 104);
        g.setClip(0, 0, 176, 208);
        g.setColor(16777215);
        if (Game.rankRecords.length != 0) {
            // Rows are 20 px apart. count comes from rankTable, but names and numbers are read
            // from rankRecords at the same index, so count must not be larger than
            // rankRecords.length.
            byte count = Game.rankTable.count();
            for (int i = 0; i < count; ++i) {
                g.setColor(16777215);
                g.drawString("\u7b2c" + (i + 1) + "\u540d", 2, 5 + i * 20, 0);
                // Name and number rects are both 55×12, at x 55 and x 115. The clip is reset after
                // each row before the next label is drawn.
                Game.drawName(g, Game.rankRecords[i][1], new int[]{0, 55, 6 + i * 20, 55, 12}, 0);
                Draw.drawNumber(g, Game.numberImage, Game.rankRecords[i][2], new int[]{0, 115, 6 + i * 20, 55, 12}, 6, 9);
                g.setClip(0, 0, 176, 208);
            }
        } else {
            g.drawString("\u6ca1\u6709\u4efb\u4f55\u8bb0\u5f55\u5feb\u73a9\u6e38\u620f\u7559\u4e0b\u7684\u8bb0\u5f55", 88, 104, Graphics.TOP | Graphics.HCENTER);
        }

        g.drawString("\u8fd4\u56de", 176, 208, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Settings always open with the sound row focused.
     */
    public static void openSettings() {
        inDifficulty = false;
        inSound = true;
    }

    private static final void updateSettings() {
        // Only one branch runs per update, so a focus change made here cannot be undone in the
        // same frame by the other branch's identical key test.
        if (inSound) {
            if (KeyState.isPressed(65) || KeyState.isPressed(4098)) {
                inSound = false;
                inDifficulty = true;
            }

            // Back is checked before the toggle, so pressing both in one frame saves and leaves
            // without flipping the value.
            if (KeyState.isPressed(131072)) {
                Game.saveSettings();
                popScreen();
                pushScreen(0);
                Game.music.play(0, -1);
            } else if (KeyState.isPressed(65536) || KeyState.isPressed(262144) || KeyState.isPressed(512)) {
                Game.soundOn = !Game.soundOn;
            }
        } else if (inDifficulty) {
            if (KeyState.isPressed(65) || KeyState.isPressed(4098)) {
                inDifficulty = false;
                inSound = true;
            }

            if (KeyState.isPressed(131072)) {
                Game.saveSettings();
                popScreen();
                // Music restarts before pushScreen here and after it in the sound branch;
                // enterScreen case 0 runs no music code, so both orders have the same effect.
                Game.music.play(0, -1);
                pushScreen(0);
            } else if (KeyState.isPressed(65536) || KeyState.isPressed(262144) || KeyState.isPressed(512)) {
                Game.hardMode = !Game.hardMode;
            }
        }
    }

    private static final void drawSettings(Graphics g) {
        g.setClip(0, 0, 176, 208);
        // The focused row is drawn bordered, and the other row plainly in colour 10987431; sound
        // sits at y 84 and difficulty at y 124.
        if (inSound) {
            g.setColor(16777215);
            if (Game.soundOn) {
                Draw.drawBorderedString(g, "\u58f0\u97f3\uff1a\u5f00", 88, 84, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            } else {
                Draw.drawBorderedString(g, "\u58f0\u97f3\uff1a\u5173", 88, 84, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            }

            g.setColor(10987431);
            if (Game.hardMode) {
                g.drawString("\u96be\u5ea6\uff1a\u56f0\u96be", 88, 124, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString("\u96be\u5ea6\uff1a\u5bb9\u6613", 88, 124, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (inDifficulty) {
            g.setColor(10987431);
            if (Game.soundOn) {
                g.drawString("\u58f0\u97f3\uff1a\u5f00", 88, 84, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString("\u58f0\u97f3\uff1a\u5173", 88, 84, Graphics.TOP | Graphics.HCENTER);
            }

            g.setColor(16777215);
            if (Game.hardMode) {
                Draw.drawBorderedString(g, "\u96be\u5ea6\uff1a\u56f0\u96be", 88, 124, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            } else {
                Draw.drawBorderedString(g, "\u96be\u5ea6\uff1a\u5bb9\u6613", 88, 124, Graphics.TOP | Graphics.HCENTER, 16777215, 0);
            }
        }

        g.setColor(16777215);
        Draw.drawBorderedString(g, "\u8fd4\u56de", 134, 178, 0, 16777215, 0);
    }

    /**
     * Loads only while menuImages is null, so repeated calls reuse the array; after releaseImages,
     * the next call loads everything again.
     */
    public static void loadImages() {
        if (menuImages == null) {
            menuImages = new Image[imagePaths.length];

            for (int i = 0; i < menuImages.length; ++i) {
                menuImages[i] = Draw.loadImage(imagePaths[i], true);
            }

        }
    }

    /**
     * Drops every reference so the images can be collected; loadImages must run again before
     * drawFrame.
     */
    public static void releaseImages() {
        if (menuImages != null) {
            for (int i = 0; i < menuImages.length; ++i) {
                if (menuImages[i] != null) {
                    menuImages[i] = null;
                }
            }

            menuImages = null;
        }

    }

    // Draws one animation frame centered at (centerX, centerY); returns the next frame index, wrapping to 0
    public static int drawFrame(Graphics g, int imgGroup, int cycleIdx, int ptr, int centerX, int centerY) {
        // Each frame is a flat list of triples, so a frame of length 6 draws two parts and one of
        // length 3 draws one.
        int cycle_len = frameData[imgGroup][cycleIdx].length;
        int len = frameData[imgGroup][cycleIdx][ptr].length / 3;
        if (len == 0) {
            len = 1;
        }

        for (int part = 0; part < len; ++part) {
            int offX;
            int offY;
            // A one-element frame is just a sprite index, drawn at the centre with no offset.
            if (frameData[imgGroup][cycleIdx][ptr].length == 1) {
                offX = 0;
                offY = 0;
            } else {
                offX = frameData[imgGroup][cycleIdx][ptr][part * 3 + 1];
                offY = frameData[imgGroup][cycleIdx][ptr][part * 3 + 2];
            }

            int idx = frameData[imgGroup][cycleIdx][ptr][part * 3];
            short rot = 0;
            // A sixth column, if present, chooses the rotation or flip code passed to
            // drawImageRotated.
            if (spriteDefs[idx].length > 5) {
                rot = spriteDefs[idx][5];
            }

            // Centres each part: the 176×208 definition drawn at (88, 104) gets its top-left at 88
            // - 88 = 0 and 104 - 104 = 0.
            drawImageRotated(g, menuImages[spriteDefs[idx][0]], spriteDefs[idx][1], spriteDefs[idx][2], spriteDefs[idx][3], spriteDefs[idx][4], centerX + offX - spriteDefs[idx][3] / 2, centerY + offY - spriteDefs[idx][4] / 2, 20, rot);
        }

        // ptr wraps around: in a one-frame cycle the next index is always 0.
        if (ptr >= cycle_len - 1) {
            ptr = 0;
        } else {
            ++ptr;
        }

        return ptr;
    }

    /**
     * Draws the w×h region at (x, y) of image with its top-left at (xDes, yDes). It clips to the
     * destination and draws the whole image offset so the region falls inside the clip, which
     * assumes the top-left anchor 20 that drawFrame passes. Codes 1–3 rotate by 90, 180 and 270
     * degrees, and codes 4 and 5 use Nokia DirectGraphics FLIP_HORIZONTAL (8192) and FLIP_VERTICAL
     * (16384). Any other code draws nothing.
     */
    public static void drawImageRotated(Graphics g, Image image, int x, int y, int w, int h, int xDes, int yDes, int anchor, int rot) {
        if (rot == 0) {
            g.setClip(xDes, yDes, w, h);
            // Example: region x 16, w 16 drawn at xDes 50 puts the image at 34, so source columns
            // 16–31 land on 50–65.
            g.drawImage(image, xDes - x, yDes - y, anchor);
            g.setClip(0, 0, 176, 208);
        } else if (rot == 1) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // A quarter turn swaps the region's footprint, so the clip is h wide and w tall.
            g.setClip(xDes, yDes, h, w);
            dg.drawImage(image, xDes - y, yDes - (image.getWidth() - x - w), anchor, 90);
            g.setClip(0, 0, 176, 208);
        } else if (rot == 2) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(xDes, yDes, w, h);
            // After a half turn, the region's top-left in the turned image is (imageWidth - x - w,
            // imageHeight - y - h).
            dg.drawImage(image, xDes - (image.getWidth() - x - w), yDes - (image.getHeight() - y - h), anchor, 180);
            g.setClip(0, 0, 176, 208);
        } else if (rot == 3) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(xDes, yDes, h, w);
            dg.drawImage(image, xDes - (image.getHeight() - y - h), yDes - x, anchor, 270);
            g.setClip(0, 0, 176, 208);
        } else if (rot == 4) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(xDes, yDes, w, h);
            dg.drawImage(image, xDes - (image.getWidth() - x - w), yDes - y, anchor, 8192);
            g.setClip(0, 0, 176, 208);
        } else if (rot == 5) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(xDes, yDes, w, h);
            dg.drawImage(image, xDes - x, yDes - (image.getHeight() - y - h), anchor, 16384);
            g.setClip(0, 0, 176, 208);
        }

    }
}
