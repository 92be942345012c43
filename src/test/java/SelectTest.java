/*
 * Checks Arcade character select. The cursor wraps over five fighters, and the Strength bar is
 * drawn from the chosen fighter's stat. The fifth fighter can't be picked until the canvas's Tyran
 * flag is set; once it is set, picking that fighter starts loading.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class SelectTest {
	/**
	 * The green of a filled stat bar.
	 */
	private static final int BAR = 0x77FF77;

	@Rule
	public final Phone phone = new Phone();

	private int selected() {
		return Phone.number(phone.game(), "selectedChar");
	}

	@Test
	public void cursorWrapsOverFiveFightersAndTheFifthOpensAfterARun() {
		phone.toMenu();
		phone.toSelection(0);
		// the Strength bar: Gesper's 8 of 10 leaves its end empty
		assertTrue(phone.pixel(110, 41) == BAR && phone.pixel(146, 41) != BAR);
		phone.action(Phone.RIGHT);
		assertEquals(1, selected());
		phone.action(Phone.LEFT);
		// Two LEFT presses from fighter 1 pass 0 and wrap to 4, the fifth.
		phone.action(Phone.LEFT);
		assertEquals(4, selected());
		// Tiran's 12 fills the bar
		Phone.waitFor("the fifth fighter's bars", 1000, () -> phone.pixel(146, 41) == BAR);
		phone.soft1();
		// Soft key 1 on the closed fifth fighter leaves select as it was.
		assertEquals("Closed!", CGame.GS_SELECTION, phone.game().State);
		// Soft key 2 backs out to the main menu.
		phone.soft2();
		assertEquals(CMenu.MT_MAIN, phone.menuType());

		// a finished run sets Tyran
		phone.canvas.Tyran = true;
		phone.toSelection(0);
		phone.action(Phone.LEFT);
		phone.soft1();
		assertEquals(CGame.GS_LOADING, phone.game().State);
	}
}
