/*
 * Runs the game's menu screens on the canvas's shared off-screen graphics: the main and options
 * lists, an in-game overlay, ten help pages, the high-score tables and a five-letter name entry.
 * setActive picks the screen in menuType and fills menuItems, itemCount, the cursor and the
 * soft-key labels. It then calls drawMenu, which hands off to that screen's drawing method and
 * repaints. keyPressed turns keys into cursor moves or into handleAction, which flips settings on
 * the canvas, switches screens through setActive, or passes a numeric code to the canvas's
 * actionHandler. High scores live in one record store per mode, each record an int score followed
 * by a UTF name; createDefaultScores and saveScore write them and drawScores reads them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * One instance serves every menu screen, and fields such as selected and itemCount change meaning
 * with menuType, so each setActive call resets them together.
 */
public class CMenu {
    private Image iconImage;
    /**
     * Supplies the screen size, the graphics to draw on, the soft-key codes and the setting fields
     * (Sounds, Vibration, Blood, Difficult) that option items display and change.
     */
    private CGameCanvas gameCanvas = null;
    /**
     * Set when name entry opens; the next back press on the scores screen then sends code 0 to the
     * canvas instead of opening the main menu, and clears it.
     */
    private boolean returnToContinue;
    /**
     * Set by setActive(MT_INGAME) and cleared by back on the help screen or by the in-game Exit
     * item; while set, back from help sends code 4 to the canvas instead of opening the main menu.
     */
    private boolean returnToIngame;
    /**
     * Item IDs of the current list sit in the first slots; setActive fills only the slots its
     * screen needs, so later slots keep values from earlier screens.
     */
    private byte[] menuItems;
    /**
     * Number of entries the cursor wraps over: list length for menus, 10 pages for help, 2 tables
     * for scores, 5 letter cells for name entry.
     */
    private byte itemCount;
    /**
     * Item IDs stored in menuItems; itemLabel turns them into text and handleAction dispatches on
     * them.
     */
    public static final byte MI_ABOUT = 7;
    public static final byte MI_ARCADE = 1;
    public static final byte MI_BACK = 11;
    public static final byte MI_BLOOD = 15;
    public static final byte MI_CONTINUE = 0;
    public static final byte MI_DIFFICULTY = 14;
    public static final byte MI_EXIT = 8;
    public static final byte MI_HELP = 4;
    public static final byte MI_INGAMEEXIT = 13;
    public static final byte MI_OPTIONS = 5;
    public static final byte MI_RETURN = 12;
    public static final byte MI_SCORES = 6;
    public static final byte MI_SOUNDS = 9;
    public static final byte MI_SURVIVAL = 2;
    public static final byte MI_TRAINING = 3;
    public static final byte MI_VIBRATION = 10;
    /**
     * Screen types held in menuType; MT_MAIN and MT_OPTIONS share drawMainMenu.
     */
    public static final byte MT_HELP = 3;
    public static final byte MT_INGAME = 2;
    public static final byte MT_MAIN = 0;
    public static final byte MT_NAME = 5;
    public static final byte MT_OPTIONS = 1;
    public static final byte MT_SCORES = 4;
    private Font font;
    /**
     * Letters of the player name, one per cell; saveScore turns all five into the stored name,
     * trailing spaces included.
     */
    private char[] nameChars;
    private int scores;
    /**
     * Cursor index whose meaning follows menuType: list entry, help page, score table (0 or 1) or
     * name cell (0 to 4).
     */
    private byte selected;
    /**
     * Compared with item IDs in saveScore to choose the table to write, and with CGame.GT_SURVIVAL
     * in setActive to choose the table shown.
     */
    private byte gameType;
    /**
     * Only sizes menuItems; no list built in setActive uses more than 7 slots.
     */
    private static final byte MAX_ITEMS = 10;
    private Image titleImage;
    private int titleHeight = 0;
    private static final byte NAME_SIZE = 5;
    private RecordStore scoreStore;
    /**
     * Each record store is named by this prefix plus the label of the chosen table, so the Arcade
     * and Survival scores are kept apart.
     */
    private static final String STORE_PREFIX = "CreatorsDilemma";
    /**
     * Soft-key labels passed to drawSoftKey on every drawMenu; setActive sets both for each
     * screen.
     */
    private String softLeft;
    private String softRight;
    private byte menuType = 0;
    
    /**
     * Stores the canvas and empty state only; no screen is active and no images are loaded until
     * setActive and loadSrc run.
     */
    public CMenu(CGameCanvas gameCanvas) {
        this.gameType = 0;
        this.itemCount = 0;
        // Fifteen slots, more than any list setActive builds.
        this.menuItems = new byte[MAX_ITEMS + NAME_SIZE];
        this.selected = 0;
        this.softLeft = null;
        this.softRight = null;
        this.font = null;
        this.nameChars = new char[NAME_SIZE];
        this.scores = 0;
        this.returnToContinue = false;
        this.returnToIngame = false;
        this.gameCanvas = gameCanvas;
    }
    
    /**
     * Inserts the current score and name into the chosen mode's five-entry table, pushing lower
     * entries down and dropping the last, then opens the scores screen.
     */
    private void saveScore() {
        // menuItems holds Arcade at 0 and Survival at 1 in name mode, so a match sets selected to
        // the table index used in the store name; with no match selected stays at the name cursor.
        for (byte i = 0; i < this.itemCount; i++) {
            if (this.menuItems[i] == this.gameType) {
                this.selected = i;
                break;
            }
        }
        final String playerName = new String(this.nameChars);
        try {
            // The second argument creates the store when it is missing, so a first save starts
            // from an empty store.
            this.scoreStore = RecordStore.openRecordStore(STORE_PREFIX + this.itemLabel(this.selected), true);
            // An empty store is closed first because createDefaultScores deletes it by name, and
            // MIDP will not delete a store that is still open.
            if (this.scoreStore.getNumRecords() == 0) {
                this.scoreStore.closeRecordStore();
                this.createDefaultScores();
                this.scoreStore = RecordStore.openRecordStore(STORE_PREFIX + this.itemLabel(this.selected), true);
            }
            // Neither a filter nor a comparator is given, so rows are taken in the order the
            // enumeration returns.
            final RecordEnumeration records = this.scoreStore.enumerateRecords(null, null, true);
            // Record IDs in enumeration order; sized by NAME_SIZE because each table has five
            // entries.
            final int[] scoreRecords = new int[NAME_SIZE];
            // Five means no stored score was beaten, and the check below then skips writing.
            int insertPos = 5;
            boolean found = false;
            // find the first stored score beaten by the current one
            for (int j = 0; j < this.scoreStore.getNumRecords(); ++j) {
                scoreRecords[j] = records.nextRecordId();
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.scoreStore.getRecord(scoreRecords[j]));
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // After the first beaten entry only the record IDs are needed for shifting, so
                // later records are not read.
                if (!found) {
                    final int storedScore = dataInputStream.readInt();
                    // Strictly greater, so a tie leaves the stored entry above the new one.
                    // Example: stored scores read as 500, 400, 300, 200, 100 and a score of 350
                    // set insertPos to 2.
                    if (this.scores > storedScore) {
                        insertPos = j;
                        found = true;
                    }
                }
            }
            if (insertPos < 5) {
                // shift lower entries down and write the new one in place
                for (int k = this.scoreStore.getNumRecords() - 1; k > insertPos; --k) {
                    final byte[] record = this.scoreStore.getRecord(scoreRecords[k - 1]);
                    this.scoreStore.setRecord(scoreRecords[k], record, 0, record.length);
                }
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(this.scores);
                // Same layout as createDefaultScores and drawScores read: int score, then UTF
                // name.
                dataOutputStream.writeUTF(playerName);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                this.scoreStore.setRecord(scoreRecords[insertPos], byteArray, 0, byteArray.length);
            }
            this.scoreStore.closeRecordStore();
        }
        catch (Exception ex) {}
        // setActive selects the table from gameType.
        this.setActive(MT_SCORES);
    }
    
    /**
     * Draws the five name cells and, when changeChar is set, first steps the letter under the
     * cursor for the pressed digit key, multi-tap style.
     */
    private void drawNameEntry(final int keyCode, final boolean changeChar) {
        if (changeChar) {
            // each digit key cycles through its letters and then the digit itself
            int firstChar = ' ';
            int lastChar = ' ';
            int digitChar = '0';
            switch (keyCode) {
                case CGameCanvas.KEY_NUM0: {
                    firstChar = ' ';
                    lastChar = ' ';
                    digitChar = '0';
                    break;
                }
                case CGameCanvas.KEY_NUM1: {
                    firstChar = ' ';
                    lastChar = ' ';
                    digitChar = '1';
                    break;
                }
                case CGameCanvas.KEY_NUM2: {
                    firstChar = 'A';
                    lastChar = 'C';
                    digitChar = '2';
                    break;
                }
                case CGameCanvas.KEY_NUM3: {
                    firstChar = 'D';
                    lastChar = 'F';
                    digitChar = '3';
                    break;
                }
                case CGameCanvas.KEY_NUM4: {
                    firstChar = 'G';
                    lastChar = 'I';
                    digitChar = '4';
                    break;
                }
                case CGameCanvas.KEY_NUM5: {
                    firstChar = 'J';
                    lastChar = 'L';
                    digitChar = '5';
                    break;
                }
                case CGameCanvas.KEY_NUM6: {
                    firstChar = 'M';
                    lastChar = 'O';
                    digitChar = '6';
                    break;
                }
                case CGameCanvas.KEY_NUM7: {
                    firstChar = 'P';
                    lastChar = 'S';
                    digitChar = '7';
                    break;
                }
                case CGameCanvas.KEY_NUM8: {
                    firstChar = 'T';
                    lastChar = 'V';
                    digitChar = '8';
                    break;
                }
                case CGameCanvas.KEY_NUM9: {
                    firstChar = 'W';
                    lastChar = 'Z';
                    digitChar = '9';
                    break;
                }
            }
            // At the last letter the digit comes next instead of an increment.
            if (this.nameChars[this.selected] == lastChar) {
                this.nameChars[this.selected] = (char)digitChar;
            }
            else {
                // Any character outside this key's range, such as one left by another key, jumps
                // to the key's first letter.
                ++this.nameChars[this.selected];
                if (this.nameChars[this.selected] < firstChar || this.nameChars[this.selected] > lastChar) {
                    this.nameChars[this.selected] = (char)firstChar;
                }
            }
        }
        final int gap = 5;
        final int cellWidth = 10;
        final int cellHeight = 5;
        // Five 10 px cells with 5 px gaps are 70 px wide, so starting 35 px left of centre centres
        // the row; with scrW 176, x is 88 - 30 - 5 = 53 and the last cell ends at 123.
        int x = (this.gameCanvas.scrW >> 1) - (cellWidth + gap << 1) - (cellWidth >> 1);
        final int y = 70;
        this.gameCanvas.scrGraphics.setColor(0);
        // Clears from the first cell to the right edge and from the letter top down to the cell
        // bars, since keyPressed redraws only this row after a letter change.
        this.gameCanvas.scrGraphics.fillRect(x, y - 18, this.gameCanvas.scrW - x, 18 + cellHeight);
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.selected == i) {
                this.gameCanvas.scrGraphics.setColor(0xFFAA55);
            }
            else {
                this.gameCanvas.scrGraphics.setColor(0xFF0000);
            }
            this.gameCanvas.scrGraphics.fillRect(x, y, cellWidth, cellHeight);
            // Cells never written stay unset, and only written ones get a letter.
            if (this.nameChars[i] != '\0') {
                this.gameCanvas.scrGraphics.drawChar(this.nameChars[i], x, y - 18, Graphics.TOP | Graphics.LEFT);
            }
            x += cellWidth + gap;
        }
        // Repaints here because the digit-key path in keyPressed returns without going through
        // drawMenu.
        this.gameCanvas.repaint();
    }
    
    /**
     * Draws one of ten help pages in a framed box, chosen by selected, so moving the cursor turns
     * pages.
     */
    private void drawHelp() {
        int x = 5;
        int y = 6;
        this.gameCanvas.scrGraphics.setColor(0);
        this.gameCanvas.scrGraphics.fillRect(0, 0, this.gameCanvas.scrW, this.gameCanvas.scrH);
        this.gameCanvas.scrGraphics.setColor(0x553355);
        // The frame stops 13 px above the usual box bottom, leaving room for the page counter on
        // the bottom edge.
        this.gameCanvas.scrGraphics.drawRect(x, y, this.gameCanvas.scrW - (x << 1), this.gameCanvas.scrH - (y << 1) - 13);
        String title = null;
        String text = null;
        switch (this.selected) {
            case 0: {
                title = "Controls";
                text = "1 - jump left\n2 or 5 - jump\n3 - jump right\n4 - go left\n6 - go right\n7 - kick\n8 - block\n9 - punch\n4,4 - Fast left jump\n6,6 - Fast right jump\n";
                break;
            }
            case 1: {
                title = "Controls";
                text = "4,6,7 - super punch\n4,6,9 - super kick\n";
                break;
            }
            case 2: {
                title = "Game rules";
                text = "In the beginning you\nshould choose one of\nthree types of this\ngame. Depending on\nthe type of game -\nrules vary. Then\nchoose the one from\nseveral offered\ncharacters. Each\ncharacter has it's\n";
                break;
            }
            case 3: {
                title = "Game rules";
                text = "individual\ncharacteristics.\nAfter that - the game\nbegins.\n";
                break;
            }
            case 4: {
                title = "Rules ARCADE";
                text = "The Arcade is a\ngame with a plot.\nIn Arcade you should\novercome 4\ncontenders in row.\nThe person, who does\nnot retain points of\nlife, or who after a\ntime-out has the least\nlife points looses. In\n";
                break;
            }
            case 5: {
                title = "Rules ARCADE";
                text = "the beginning of each\nnew duel the amount\nof life points is filled,\nand the amount of\nenergy is equal to\nzero. During this time,\nand after the next\nvictory the player's\npoints are totaled.\nThe best results\n";
                break;
            }
            case 6: {
                title = "Rules ARCADE";
                text = "are kept.\n";
                break;
            }
            case 7: {
                title = "Rules SURVIVAL";
                text = "You have to battle\nwith 4 contenders in\nrow, and the points of\nlife don't refresh\nafter each battle. If\nthe time of a duel has\npassed, the player is\nconsidered as dead.\nDuring the battle and\nafter the next victory\n";
                break;
            }
            case 8: {
                title = "Rules SURVIVAL";
                text = "the player's points\nare totaled. The best\nresults are kept.\n";
                break;
            }
            case 9: {
                title = "Rules TRAINING";
                text = "Here the player can be\ntrained in a skill to\natack the opponent.\nIn this mode time is\nunlimited.\n";
                break;
            }
            // Cursor values outside 0 to 9 show a page with no title.
            default: {
                text = "none\n";
                break;
            }
        }
        // Moves the title up to y 2 so it sits over the frame's top edge at y 6.
        y -= 4;
        if (title != null) {
            // The body text below uses the plain style.
            this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            this.gameCanvas.scrGraphics.setFont(this.font);
            this.gameCanvas.scrGraphics.setColor(0);
            final int stringWidth = this.font.stringWidth(title);
            // A short black strip spanning y 4 to 6 erases the frame's top line behind the title,
            // so the title sits in a gap in the border.
            this.gameCanvas.scrGraphics.fillRect((this.gameCanvas.scrW - stringWidth >> 1) - 2, y + 2, stringWidth + 4, 3);
            this.gameCanvas.scrGraphics.setColor(0xBBBBFF);
            this.gameCanvas.scrGraphics.drawString(title, this.gameCanvas.scrW - stringWidth >> 1, y, Graphics.TOP | Graphics.LEFT);
        }
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.gameCanvas.scrGraphics.setFont(this.font);
        x += 3;
        // Body lines start 14 px below the title and step 14 px.
        int lineY = y + 14;
        int lineEnd;
        // Each pass draws the text up to the next newline and drops it; the loop ends when no
        // newline is left, or at a newline in first position, so a blank line would end the page
        // early.
        for (lineEnd = text.indexOf('\n'); lineEnd > 0; lineEnd = text.indexOf('\n')) {
            this.gameCanvas.scrGraphics.setColor(0xBBBBBB);
            this.gameCanvas.scrGraphics.drawString(text.substring(0, lineEnd), x, lineY, Graphics.TOP | Graphics.LEFT);
            text = text.substring(lineEnd + 1, text.length());
            lineY += 14;
        }
        this.gameCanvas.scrGraphics.setColor(0xBB5555);
        // The counter sits on the bottom edge.
        this.gameCanvas.scrGraphics.drawString("Help:  " + (this.selected + 1) + " of " + this.itemCount, x, this.gameCanvas.scrH - 2, Graphics.BOTTOM | Graphics.LEFT);
    }
    
    /**
     * Draws the in-game menu as a box over whatever is already on screen, without clearing the
     * rest of it.
     */
    private void drawIngameMenu() {
        final int scrW = this.gameCanvas.scrW;
        final int top = 45;
        final int boxWidth = 110;
        final int lineHeight = 14;
        this.gameCanvas.scrGraphics.setColor(0x0A0A0A);
        // Box height is 14 px per item plus 10, so the five in-game items give an 80 px box
        // starting at y 45.
        this.gameCanvas.scrGraphics.fillRect(scrW - boxWidth >> 1, top, boxWidth, this.itemCount * lineHeight + 10);
        this.gameCanvas.scrGraphics.setColor(0xFFEEEE);
        this.gameCanvas.scrGraphics.drawRect(scrW - boxWidth >> 1, top, boxWidth, this.itemCount * lineHeight + 10);
        this.gameCanvas.scrGraphics.setColor(0xFFAAAA);
        // The selected label is drawn first in a bright colour, and the loop below skips it while
        // drawing the others dimmer.
        final int stringWidth = this.font.stringWidth(this.itemLabel(this.selected));
        this.gameCanvas.scrGraphics.drawString(this.itemLabel(this.selected), scrW - stringWidth >> 1, top + 3 + lineHeight * this.selected, Graphics.TOP | Graphics.LEFT);
        this.gameCanvas.scrGraphics.setColor(0x773333);
        for (byte b = 0; b < this.itemCount; ++b) {
            if (b != this.selected) {
                final int stringWidth2 = this.font.stringWidth(this.itemLabel(b));
                this.gameCanvas.scrGraphics.drawString(this.itemLabel(b), scrW - stringWidth2 >> 1, top + 3 + lineHeight * b, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    /**
     * Draws the main or options list stacked up from the bottom, with icons beside the selected
     * entry.
     */
    private void drawMainMenu() {
        this.gameCanvas.scrGraphics.setColor(0);
        // Clears only below the title image, which setActive draws once; with no image loaded
        // titleHeight is 0 and the clear starts at y 10.
        final int top = this.titleHeight + 10;
        this.gameCanvas.scrGraphics.fillRect(0, top, this.gameCanvas.scrW, this.gameCanvas.scrH - top);
        final int scrH = this.gameCanvas.scrH;
        final int scrW = this.gameCanvas.scrW;
        final int lineHeight = 14;
        for (int i = 0; i < this.itemCount; ++i) {
            this.gameCanvas.scrGraphics.setColor(0xAA0000);
            final String itemLabel = this.itemLabel(i);
            final int stringWidth = this.font.stringWidth(itemLabel);
            // Rows count upward from 18 px above the bottom; with scrH 208 and 7 items the first
            // row is at 208 - 18 - 98 = 92 and the last at 176.
            final int itemY = scrH - 18 - (this.itemCount - i) * lineHeight;
            if (i == this.selected) {
                this.gameCanvas.scrGraphics.setColor(0xFF2222);
                final int iconGap = 2;
                // One icon just right of the label, and one just left of it.
                this.gameCanvas.scrGraphics.drawImage(this.iconImage, (scrW + stringWidth >> 1) + iconGap, itemY, Graphics.TOP | Graphics.LEFT);
                this.gameCanvas.scrGraphics.drawImage(this.iconImage, (scrW - stringWidth >> 1) - iconGap, itemY, Graphics.TOP | Graphics.RIGHT);
            }
            this.gameCanvas.scrGraphics.drawString(itemLabel, scrW - stringWidth >> 1, itemY, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Draws the screen chosen by menuType, then the soft keys, then repaints; handleAction,
     * keyPressed and setActive all end here.
     */
    public void drawMenu() {
        switch (this.menuType) {
            case MT_MAIN:
            case MT_OPTIONS: {
                this.drawMainMenu();
                break;
            }
            case MT_INGAME: {
                this.drawIngameMenu();
                break;
            }
            case MT_HELP: {
                this.drawHelp();
                break;
            }
            case MT_SCORES: {
                this.drawScores();
                break;
            }
            case MT_NAME: {
                this.drawNameScreen();
                break;
            }
        }
        this.gameCanvas.drawSoftKey(this.softLeft, this.softRight);
        // Sets this.font on the graphics again after the soft keys are drawn; after help this is
        // the small plain font drawHelp left in the field.
        this.gameCanvas.scrGraphics.setFont(this.font);
        this.gameCanvas.repaint();
    }
    
    /**
     * Clears the screen and shows the prompt at y 20, the score label at y 90 and the score at y
     * 120; the name cells fall between them at y 70.
     */
    private void drawNameScreen() {
        final int titleY = 20;
        int y = 90;
        this.gameCanvas.scrGraphics.setColor(0);
        this.gameCanvas.scrGraphics.fillRect(0, 0, this.gameCanvas.scrW, this.gameCanvas.scrH);
        this.gameCanvas.scrGraphics.setColor(0xFFFFFF);
        final String title = "Enter Your Name:";
        this.gameCanvas.scrGraphics.drawString(title, this.gameCanvas.scrW - this.font.stringWidth(title) >> 1, titleY, Graphics.TOP | Graphics.LEFT);
        final String label = "Your Scores is:";
        this.gameCanvas.scrGraphics.drawString(label, this.gameCanvas.scrW - this.font.stringWidth(label) >> 1, y, Graphics.TOP | Graphics.LEFT);
        y += 30;
        this.gameCanvas.scrGraphics.setColor(0xAAFFAA);
        final String scoreText = "" + this.scores;
        this.gameCanvas.scrGraphics.drawString(scoreText, this.gameCanvas.scrW - this.font.stringWidth(scoreText) >> 1, y, Graphics.TOP | Graphics.LEFT);
        // Keycode 0 with changeChar false only draws the cells and leaves the name as it is.
        this.drawNameEntry(0, false);
    }
    
    /**
     * Returns the item ID under the cursor, not its index; it reads menuItems, so it follows the
     * list setActive last built.
     */
    public byte getSel() {
        return this.menuItems[this.selected];
    }
    
    /**
     * Returns the display text for a list position, wrapping the index into range first, and
     * builds setting labels from the canvas's current values.
     */
    private String itemLabel(int index) {
        final StringBuffer sb = new StringBuffer(15);
        // Wraps out-of-range indexes: with 7 items, 9 becomes 2 and -1 becomes -1 + 7 = 6.
        if (index >= this.itemCount) {
            index %= this.itemCount;
        }
        if (index < 0) {
            index = index % this.itemCount + this.itemCount;
        }
        switch (this.menuItems[index]) {
            case MI_CONTINUE: {
                sb.append("Continue");
                break;
            }
            case MI_ARCADE: {
                sb.append("Arcade");
                break;
            }
            case MI_SURVIVAL: {
                sb.append("Survival");
                break;
            }
            case MI_TRAINING: {
                sb.append("Training");
                break;
            }
            case MI_HELP: {
                sb.append("Help");
                break;
            }
            case MI_OPTIONS: {
                sb.append("Options");
                break;
            }
            case MI_SCORES: {
                sb.append("HI-Scores");
                break;
            }
            case MI_ABOUT: {
                sb.append("About");
                break;
            }
            case MI_EXIT: {
                sb.append("Exit");
                break;
            }
            // Setting labels read the live flags, so the redraw after a toggle in handleAction
            // shows the new state.
            case MI_SOUNDS: {
                sb.append("Sounds ");
                if (this.gameCanvas.Sounds) {
                    sb.append("ON");
                    break;
                }
                sb.append("OFF");
                break;
            }
            case MI_VIBRATION: {
                sb.append("Vibration ");
                if (this.gameCanvas.Vibration) {
                    sb.append("ON");
                    break;
                }
                sb.append("OFF");
                break;
            }
            case MI_BACK: {
                sb.append("Back");
                break;
            }
            case MI_RETURN: {
                sb.append("Return");
                break;
            }
            case MI_INGAMEEXIT: {
                sb.append("Exit");
                break;
            }
            // Difficulty values other than 0, 1 and 2 leave just the word with no level.
            case MI_DIFFICULTY: {
                sb.append("Difficulty ");
                switch (this.gameCanvas.Difficult) {
                    case 0: {
                        sb.append("EASY");
                        break;
                    }
                    case 1: {
                        sb.append("NORMAL");
                        break;
                    }
                    case 2: {
                        sb.append("HARD");
                        break;
                    }
                }
                break;
            }
            case MI_BLOOD: {
                sb.append("Blood ");
                if (this.gameCanvas.Blood) {
                    sb.append("ON");
                    break;
                }
                sb.append("OFF");
                break;
            }
            default: {
                sb.append("None");
                break;
            }
        }
        return sb.toString();
    }
    
    /**
     * Runs the confirm action when confirm is true, otherwise the back action. Branches that
     * switch screens or give control to the canvas return early; the rest fall through to drawMenu
     * so changed labels are redrawn.
     */
    private void handleAction(final boolean confirm) {
        if (confirm) {
            switch (this.menuType) {
                case MT_MAIN:
                case MT_OPTIONS:
                case MT_INGAME: {
                    switch (this.menuItems[this.selected]) {
                        case MI_ARCADE:
                        case MI_SURVIVAL:
                        case MI_TRAINING: {
                            // All three game modes send the same code 2; the mode itself is not
                            // passed here.
                            this.gameCanvas.actionHandler(2);
                            return;
                        }
                        case MI_HELP: {
                            this.setActive(MT_HELP);
                            return;
                        }
                        case MI_OPTIONS: {
                            this.setActive(MT_OPTIONS);
                            return;
                        }
                        case MI_SCORES: {
                            this.setActive(MT_SCORES);
                            return;
                        }
                        case MI_ABOUT: {
                            this.gameCanvas.actionHandler(0);
                            return;
                        }
                        case MI_EXIT: {
                            this.gameCanvas.actionHandler(-1);
                            return;
                        }
                        case MI_SOUNDS: {
                            // The flag flips before the sound call, and errors from starting or
                            // stopping sound are ignored, so the setting keeps its new value
                            // either way.
                            this.gameCanvas.Sounds = !this.gameCanvas.Sounds;
                            try {
                                if (this.gameCanvas.Sounds) {
                                    this.gameCanvas.sndStart();
                                }
                                else {
                                    this.gameCanvas.sndStop(false);
                                }
                            }
                            catch (Exception ex) {}
                            // Toggles break rather than return, so the list is redrawn with the
                            // new label.
                            break;
                        }
                        case MI_VIBRATION: {
                            this.gameCanvas.Vibration = !this.gameCanvas.Vibration;
                            break;
                        }
                        case MI_BACK: {
                            this.setActive(MT_MAIN);
                            return;
                        }
                        case MI_RETURN: {
                            this.gameCanvas.actionHandler(4);
                            return;
                        }
                        case MI_INGAMEEXIT: {
                            // This menu object stays on as the main menu, where help has no game
                            // to return to.
                            this.returnToIngame = false;
                            this.gameCanvas.actionHandler(1);
                            this.setActive(MT_MAIN);
                            return;
                        }
                        case MI_DIFFICULTY: {
                            // Cycles 0, 1, 2 and back to 0.
                            byte difficult = (byte)(this.gameCanvas.Difficult + 1);
                            if (difficult >= 3) {
                                difficult = 0;
                            }
                            this.gameCanvas.Difficult = difficult;
                            break;
                        }
                        case MI_BLOOD: {
                            this.gameCanvas.Blood = !this.gameCanvas.Blood;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
                // Confirm does nothing on the scores screen, which has no left soft key.
                case MT_SCORES: {
                    return;
                }
                case MT_NAME: {
                    // saveScore already opens the scores screen; the break then draws it again
                    // through drawMenu.
                    this.saveScore();
                    break;
                }
            }
        }
        else {
            switch (this.menuType) {
                case MT_MAIN: {
                    // Back from the main menu sends the same code -1 as the Exit item, then falls
                    // through to drawMenu.
                    this.gameCanvas.actionHandler(-1);
                    break;
                }
                case MT_OPTIONS: {
                    this.setActive(MT_MAIN);
                    return;
                }
                case MT_INGAME: {
                    this.gameCanvas.actionHandler(4);
                    return;
                }
                case MT_HELP: {
                    // Help opened from the in-game menu returns to the canvas with code 4;
                    // otherwise back goes to the main menu.
                    if (this.returnToIngame) {
                        this.returnToIngame = false;
                        this.gameCanvas.actionHandler(4);
                        return;
                    }
                    this.setActive(MT_MAIN);
                    return;
                }
                case MT_SCORES: {
                    // The first back press after a name entry sends code 0 to the canvas instead
                    // of opening the main menu.
                    if (this.returnToContinue) {
                        this.returnToContinue = false;
                        this.gameCanvas.actionHandler(0);
                        return;
                    }
                    this.setActive(MT_MAIN);
                    return;
                }
                // Back is ignored during name entry, where the right soft key has no label.
                case MT_NAME: {
                    return;
                }
            }
        }
        // Reached only by confirm-side toggles, the main-menu back press and a confirmed name
        // entry.
        this.drawMenu();
    }
    
    /**
     * Routes a key press to name editing, confirm, back or cursor movement, and redraws after a
     * move.
     */
    public void keyPressed(final int keyCode) {
        // During name entry digit keys edit the current cell and return before the soft-key
        // checks.
        if (this.menuType == MT_NAME && keyCode >= CGameCanvas.KEY_NUM0 && keyCode <= CGameCanvas.KEY_NUM9) {
            this.drawNameEntry(keyCode, true);
            return;
        }
        // The canvas supplies the soft-key codes, so they are compared with its fields rather than
        // fixed values.
        if (keyCode == this.gameCanvas.SOFTKEY1) {
            this.handleAction(true);
            return;
        }
        if (keyCode == this.gameCanvas.SOFTKEY2) {
            this.handleAction(false);
            return;
        }
        // Up and down move in every menu. Left and right only move the name cursor.
        int gameKeyCode = this.gameCanvas.getGameAction(keyCode);
        switch (gameKeyCode) {
            case CGameCanvas.UP: {
                this.moveSelection(-1);
                break;
            }
            case CGameCanvas.LEFT: {
                if (this.menuType == MT_NAME) {
                    this.moveSelection(-1);
                    break;
                }
                break;
            }
            case CGameCanvas.RIGHT: {
                if (this.menuType == MT_NAME) {
                    this.moveSelection(1);
                    break;
                }
                break;
            }
            case CGameCanvas.DOWN: {
                this.moveSelection(1);
                break;
            }
            case CGameCanvas.FIRE: {
                this.handleAction(true);
                return;
            }
            // Any other game action returns without a redraw.
            default: {
                return;
            }
        }
        this.drawMenu();
    }
    
    public void keyReleased(final int keyCode) {
    }
    
    /**
     * Loads the title and icon images and records the title height used by drawMainMenu; a load
     * failure is swallowed, leaving the images null and titleHeight at 0.
     */
    public void loadSrc() {
        try {
            this.titleImage = Image.createImage("/images/title.png");
            this.iconImage = Image.createImage("/images/icon.png");
            this.titleHeight = this.titleImage.getHeight();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Replaces the chosen table's store with five default entries named CPU. Each caller closes
     * its handle first and reopens the store afterwards.
     */
    private void createDefaultScores() {
        try {
            RecordStore.deleteRecordStore(STORE_PREFIX + this.itemLabel(this.selected));
            this.scoreStore = RecordStore.openRecordStore(STORE_PREFIX + this.itemLabel(this.selected), true);
            for (int i = 0; i < 5; ++i) {
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                // Scores rise with the loop: the first record holds 10000 and the fifth 50000.
                dataOutputStream.writeInt(10000 * (1 + i));
                dataOutputStream.writeUTF("CPU");
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                this.scoreStore.addRecord(byteArray, 0, byteArray.length);
            }
            this.scoreStore.closeRecordStore();
        }
        catch (Exception ex) {}
    }
    
    /**
     * Drops the font and both images; the main and options screens draw the images, so loadSrc has
     * to run again before they are shown.
     */
    public void release() {
        this.font = null;
        this.titleImage = null;
        this.iconImage = null;
    }
    
    /**
     * Moves the cursor by step and wraps it over itemCount: with 7 items, 6 + 1 becomes 0 and 0 -
     * 1 becomes -1 + 7 = 6.
     */
    private void moveSelection(final int step) {
        this.selected += (byte)step;
        if (this.selected >= this.itemCount) {
            this.selected %= this.itemCount;
        }
        else if (this.selected < 0) {
            this.selected = (byte)(this.selected % this.itemCount + this.itemCount);
        }
    }
    
    /**
     * Switches to a screen type: rebuilds the item list, resets the cursor and soft-key labels,
     * sets the medium bold font, then draws through drawMenu.
     */
    public void setActive(final byte menuType) {
        this.menuType = menuType;
        // drawHelp swaps this.font for small fonts while it draws.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int index = 0;
        switch (this.menuType) {
            case MT_MAIN: {
                this.menuItems[index++] = MI_ARCADE;
                this.menuItems[index++] = MI_SURVIVAL;
                this.menuItems[index++] = MI_TRAINING;
                this.menuItems[index++] = MI_HELP;
                this.menuItems[index++] = MI_OPTIONS;
                this.menuItems[index++] = MI_SCORES;
                this.menuItems[index++] = MI_ABOUT;
                // The main and options screens clear the whole screen and draw the title here,
                // since drawMainMenu only clears below it.
                this.selected = 0;
                this.itemCount = 7;
                this.gameCanvas.scrGraphics.setColor(0);
                this.gameCanvas.scrGraphics.fillRect(0, 0, this.gameCanvas.scrW, this.gameCanvas.scrH);
                // The title is drawn only here, because drawMainMenu repaints below it.
                this.gameCanvas.scrGraphics.drawImage(this.titleImage, this.gameCanvas.scrW >> 1, 10, Graphics.TOP | Graphics.HCENTER);
                this.softLeft = "Select";
                this.softRight = "Exit";
                break;
            }
            case MT_OPTIONS: {
                this.menuItems[index++] = MI_DIFFICULTY;
                this.menuItems[index++] = MI_BLOOD;
                this.menuItems[index++] = MI_SOUNDS;
                this.menuItems[index++] = MI_VIBRATION;
                this.selected = 0;
                this.itemCount = 4;
                this.gameCanvas.scrGraphics.setColor(0);
                this.gameCanvas.scrGraphics.fillRect(0, 0, this.gameCanvas.scrW, this.gameCanvas.scrH);
                this.gameCanvas.scrGraphics.drawImage(this.titleImage, this.gameCanvas.scrW >> 1, 10, Graphics.TOP | Graphics.HCENTER);
                this.softLeft = "Change";
                this.softRight = "Back";
                break;
            }
            // The in-game overlay does not clear the screen, and opening it arms returnToIngame
            // for the help screen.
            case MT_INGAME: {
                this.menuItems[index++] = MI_RETURN;
                this.menuItems[index++] = MI_BLOOD;
                this.menuItems[index++] = MI_VIBRATION;
                this.menuItems[index++] = MI_HELP;
                this.menuItems[index++] = MI_INGAMEEXIT;
                this.selected = 0;
                this.itemCount = 5;
                this.returnToIngame = true;
                this.softLeft = null;
                this.softRight = null;
                break;
            }
            // Help needs no item list; its ten entries are the pages drawHelp can show.
            case MT_HELP: {
                this.selected = 0;
                this.itemCount = 10;
                this.softLeft = null;
                this.softRight = "Back";
                break;
            }
            case MT_SCORES: {
                this.menuItems[index++] = MI_ARCADE;
                this.menuItems[index++] = MI_SURVIVAL;
                // Starts on the Survival table when the last game type was survival, otherwise on
                // Arcade.
                this.selected = ((this.gameType == CGame.GT_SURVIVAL) ? (byte) 1 : (byte) 0);
                this.itemCount = 2;
                this.softLeft = null;
                this.softRight = "Back";
                break;
            }
            // Arcade and Survival are put in the first two slots for saveScore's table search,
            // while the cursor moves over the five name cells.
            case MT_NAME: {
                for (int i = 0; i < NAME_SIZE; ++i) {
                    this.nameChars[i] = ' ';
                }
                this.menuItems[index++] = MI_ARCADE;
                this.menuItems[index++] = MI_SURVIVAL;
                this.itemCount = 2;
                this.selected = 0;
                this.returnToContinue = true;
                // Overrides the 2 set above, so cursor movement covers every name cell.
                this.itemCount = NAME_SIZE;
                this.nameChars[this.selected] = 'A';
                for (int i = 1; i < this.itemCount; ++i) {
                    this.nameChars[i] = ' ';
                }
                // With no right label, back does nothing here, matching handleAction.
                this.softRight = null;
                this.softLeft = "Ok";
                break;
            }
        }
        this.gameCanvas.scrGraphics.setFont(this.font);
        this.drawMenu();
    }
    
    /**
     * setActive(MT_SCORES) and saveScore read this value.
     */
    public void setGT(final byte gameType) {
        this.gameType = gameType;
    }
    
    /**
     * Shown on the name screen and inserted by saveScore.
     */
    public void setScores(final int scores) {
        this.scores = scores;
    }
    
    /**
     * Lists the table of the mode under the cursor, filling an empty store with defaults first.
     * Names are left-aligned at 15 px, and scores are right-aligned 15 px from the
     * right edge, 17 px per row.
     */
    private void drawScores() {
        final int margin = 15;
        int y = 15;
        this.gameCanvas.scrGraphics.setColor(0);
        this.gameCanvas.scrGraphics.fillRect(0, 0, this.gameCanvas.scrW, this.gameCanvas.scrH);
        this.gameCanvas.scrGraphics.setColor(0xFFFFFF);
        // The table label comes from itemLabel, so it reads Arcade or Survival and names the store
        // opened below.
        final String title = this.itemLabel(this.selected) + " HI-SCORES";
        this.gameCanvas.scrGraphics.drawString(title, this.gameCanvas.scrW - this.font.stringWidth(title) >> 1, y, Graphics.TOP | Graphics.LEFT);
        y += 30;
        this.gameCanvas.scrGraphics.setColor(0xFF0000);
        try {
            // Opening with create set means an unknown table is created, found empty and filled
            // with the defaults.
            this.scoreStore = RecordStore.openRecordStore(STORE_PREFIX + this.itemLabel(this.selected), true);
            if (this.scoreStore.getNumRecords() == 0) {
                this.scoreStore.closeRecordStore();
                this.createDefaultScores();
                this.scoreStore = RecordStore.openRecordStore(STORE_PREFIX + this.itemLabel(this.selected), true);
            }
            final RecordEnumeration records = this.scoreStore.enumerateRecords(null, null, true);
            for (int j = 0; j < this.scoreStore.getNumRecords(); ++j) {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.scoreStore.getRecord(records.nextRecordId()));
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // Reads the int score and then the UTF name, the layout saveScore and
                // createDefaultScores write.
                final int score = dataInputStream.readInt();
                final String name = dataInputStream.readUTF();
                this.gameCanvas.scrGraphics.drawString(name, margin, y, Graphics.TOP | Graphics.LEFT);
                this.gameCanvas.scrGraphics.drawString("" + score, this.gameCanvas.scrW - margin, y, Graphics.TOP | Graphics.RIGHT);
                y += 17;
            }
            this.scoreStore.closeRecordStore();
        }
        catch (Exception ex) {}
        // On any store error the catch leaves the screen with only the title and the rows drawn so
        // far, and it is still repainted.
        this.gameCanvas.repaint();
    }
}
