/*
 * Opens the in-game menu with soft key 2 during a Training fight and checks its five labels, that
 * the player's frame holds while the menu shows, and that soft key 1 on Return and soft key 2 both
 * resume the fight. It also checks that Blood toggles, that Help goes back to the fight, and that
 * Exit leaves for the main menu with the game gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;

public class InGameMenuTest {
	@Rule
	public final Phone phone = new Phone();

	private void paused() {
		Phone.waitFor("the in-game menu", 2000, () -> phone.screen() == 2 && phone.menuType() == CMenu.MT_INGAME);
	}

	private void fighting() {
		Phone.waitFor("the fight", 2000, () -> phone.screen() == 3 && phone.game().State == CGame.GS_FIGHT);
	}

	@Test
	public void menuPausesTheFightAndReturnsTogglesHelpsAndExits() {
		phone.toMenu();
		phone.toSelection(2);
		phone.toFight(0);
		phone.soft2();
		paused();
		assertEquals("Return Blood ON Vibration ON Help Exit",
				phone.label(0) + " " + phone.label(1) + " " + phone.label(2) + " " + phone.label(3) + " " + phone.label(4));
		// The frame read now must still match 1.5 s later, so the fight does not run while paused.
		Object frame = Phone.get(phone.player(), "frame");
		Phone.sleep(1500);
		assertEquals("the fight holds", frame, Phone.get(phone.player(), "frame"));
		phone.soft1();
		fighting();
		phone.soft2();
		paused();
		phone.soft2();
		fighting();

		phone.soft2();
		// One step down from Return reaches Blood.
		phone.action(Phone.DOWN);
		phone.soft1();
		assertFalse(phone.canvas.Blood);
		phone.action(Phone.DOWN);
		// Two more steps reach Help.
		phone.action(Phone.DOWN);
		phone.soft1();
		assertEquals(CMenu.MT_HELP, phone.menuType());
		phone.soft2();
		fighting();

		phone.soft2();
		// UP from Return, the first item, wraps to Exit, the last.
		phone.action(Phone.UP);
		phone.soft1();
		assertEquals(CMenu.MT_MAIN, phone.menuType());
		assertNull(phone.game());
		// Help from the main menu now has no game to go back to
		phone.open(3);
		phone.soft2();
		assertEquals(2, phone.screen());
		assertEquals(CMenu.MT_MAIN, phone.menuType());
	}
}
