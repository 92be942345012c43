/*
 * Boots on the tall.xml device, 320 pixels high, and checks in a Training fight that the height
 * over 208 goes to the info bar, so the arena starts lower down.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

public class TallPhoneTest {
	@Rule
	public final Phone phone = new Phone("tall.xml");

	@Test
	public void allHeightAbove208GoesToTheInfoBarOverTheArena() {
		assertEquals(320, phone.canvas.scrH);
		phone.toMenu();
		phone.toSelection(2);
		phone.toFight(0);
		Phone.waitFor("the arena below the info bar", 2000, () -> phone.pixel(2, 150) == 0 && phone.pixel(2, 160) != 0);
	}
}
