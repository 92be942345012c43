import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.rules.ExternalResource;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: boots the MIDlet in MicroEmulator's Headless host with the phone's key descriptor
 * of stubs/, presses keys on its canvas and reads what the game keeps. As a rule, it quits the
 * game after each test.
 */
public class Phone extends ExternalResource {
	public static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT, FIRE = Canvas.FIRE;

	public final CreatorsDilemma midlet;
	public final CGameCanvas canvas;

	public Phone() {
		this("phone.xml");
	}

	/** Boots on a device descriptor of org/microemu/device/default/. */
	public Phone(String device) {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--device", "org/microemu/device/default/" + device, "CreatorsDilemma"});
		waitFor("the game canvas", 5000, () -> {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			return m instanceof CreatorsDilemma && Display.getDisplay(m).getCurrent() != null;
		});
		midlet = (CreatorsDilemma) MIDletBridge.getCurrentMIDlet();
		canvas = (CGameCanvas) Display.getDisplay(midlet).getCurrent();
	}

	/** Leaves the game at the menu and quits, so that its timer thread has nothing left to run. */
	@Override
	protected void after() {
		if (get(midlet, "gameCanvas") != null) {
			canvas.actionHandler(1);
			midlet.quit();
		}
	}

	public static void waitFor(String what, long millis, BooleanSupplier done) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- keys

	public void press(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	/** Presses the key that the phone sends for a game action (UP, DOWN, LEFT, RIGHT, FIRE). */
	public void action(int gameAction) {
		press(canvas.getKeyCode(gameAction));
	}

	public void soft1() {
		press(canvas.SOFTKEY1);
	}

	public void soft2() {
		press(canvas.SOFTKEY2);
	}

	/** A keypad digit, '0' to '9'. */
	public void digit(int digit) {
		press('0' + digit);
	}

	// ---- what the game keeps

	public static Object get(Object o, String field) {
		try {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A number field, whatever its width. */
	public static int number(Object o, String field) {
		return ((Number) get(o, field)).intValue();
	}

	public static void set(Object o, String field, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** 1 intro, 2 menu, 3 game. */
	public int screen() {
		return number(canvas, "state");
	}

	public CMenu menu() {
		return (CMenu) get(canvas, "menu");
	}

	public int menuType() {
		return number(menu(), "menuType");
	}

	public int menuSelected() {
		return number(menu(), "selected");
	}

	/** The label that the current menu draws for item index. */
	public String label(int index) {
		try {
			Method m = CMenu.class.getDeclaredMethod("itemLabel", int.class);
			m.setAccessible(true);
			return (String) m.invoke(menu(), index);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** A score table of the record store, "score name" in the order the game reads it. */
	public static List<String> table(String mode) throws Exception {
		RecordStore store = RecordStore.openRecordStore("CreatorsDilemma" + mode, true);
		List<String> rows = new ArrayList<String>();
		RecordEnumeration records = store.enumerateRecords(null, null, false);
		while (records.hasNextElement()) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
			rows.add(in.readInt() + " " + in.readUTF());
		}
		store.closeRecordStore();
		return rows;
	}

	public boolean musicPlaying() {
		return ((Player) get(canvas, "music")).getState() == Player.STARTED;
	}

	public CGame game() {
		return (CGame) get(canvas, "game");
	}

	public CCharacter player() {
		return (CCharacter) get(game(), "playerChar");
	}

	public CCharacter enemy() {
		return (CCharacter) get(game(), "enemyChar");
	}

	public int pixel(int x, int y) {
		int[] rgb = new int[1];
		canvas.scrImg.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** True while the white frame of CGame's banner for text at textY stands on the screen. */
	public boolean banner(String text, int textY) {
		int w = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth(text);
		return pixel(((canvas.scrW - w) >> 1) - 10, textY - 10) == 0xFFFFFF
				&& pixel(((canvas.scrW - w) >> 1) + w + 10, textY + 25) == 0xFFFFFF;
	}

	// ---- ways through the game

	/** Skips the intro with a soft key once the first background is held, as CLogo.keyPressed allows. */
	public void toMenu() {
		waitFor("the logo rise", 3000, () -> number(get(canvas, "logo"), "stage") >= 2);
		soft1();
		waitFor("the main menu", 3000, () -> screen() == 2 && menuType() == CMenu.MT_MAIN);
	}

	/** Opens the main menu item that lies steps down from Arcade. */
	public void open(int steps) {
		for (int i = 0; i < steps; i++) action(DOWN);
		soft1();
	}

	/** From the main menu to character select of a mode: 0 Arcade, 1 Survival, 2 Training. */
	public void toSelection(int mode) {
		open(mode);
		waitFor("character select", 5000, () -> screen() == 3 && game().State == CGame.GS_SELECTION);
	}

	/** Picks the fighter steps right of the first and skips story and dialogs until FIGHT ends. */
	public void toFight(int steps) {
		for (int i = 0; i < steps; i++) action(RIGHT);
		soft1();
		skipUntil(CGame.GS_FIGHT, 30000);
	}

	/** Presses FIRE through story text, dialog pages, the bonus count and GAME OVER until state. */
	public void skipUntil(int state, long millis) {
		waitFor("game state " + state, millis, () -> {
			if (game() == null || game().State == state) return game() != null;
			int s = game().State;
			if (s == CGame.GS_HISTORY || s == CGame.GS_PREPARE || s == CGame.GS_SCORES || s == CGame.GS_GAMEOVER) action(FIRE);
			sleep(100);
			return false;
		});
	}

	/** Leaves one count on the round timer: the fight times out some 15 frames later. */
	public void lastCount() {
		set(game(), "subStep", (byte) 0);
		set(game(), "countdown", (short) 1);
	}

	/** Walks the player to the enemy and punches until the fight ends. */
	public void punchOut(long millis) {
		punchUntil("a KO", millis, () -> game().State != CGame.GS_FIGHT);
	}

	/** Walks the player to the enemy and punches until done. */
	public void punchUntil(String what, long millis, BooleanSupplier done) {
		waitFor(what, millis, () -> {
			if (done.getAsBoolean()) return true;
			if (Math.abs(enemy().x - player().x) > 180) {
				canvas.keyPressed('6');
				sleep(150);
				canvas.keyReleased('6');
			} else {
				digit(7);
				sleep(150);
			}
			return false;
		});
	}
}
