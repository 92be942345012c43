/*
 * Checks the main menu and its sub-menus through key presses. The selection wraps between Arcade
 * and About, About replays the intro and soft key 2 ends the MIDlet. Options cycles difficulty and
 * toggles Blood, Sounds and Vibration with their labels, Help wraps over ten pages, and Hi-Scores
 * shows two score tables read straight from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;

import org.microemu.MIDletBridge;

public class MenuTest {
	/**
	 * Five CPU rows from 50000 down to 10000, as Phone.table renders a store's "score name" rows.
	 */
	private static final String CPU = "[50000 CPU, 40000 CPU, 30000 CPU, 20000 CPU, 10000 CPU]";

	@Rule
	public final Phone phone = new Phone();

	@Test
	public void mainMenuWrapsAboutReplaysTheIntroAndExitQuits() {
		phone.toMenu();
		assertEquals(CMenu.MI_ARCADE, phone.menu().getSel());
		// UP from Arcade, the first item, wraps to About.
		phone.action(Phone.UP);
		assertEquals(CMenu.MI_ABOUT, phone.menu().getSel());
		phone.action(Phone.DOWN);
		assertEquals(CMenu.MI_ARCADE, phone.menu().getSel());
		phone.action(Phone.UP);
		phone.action(Phone.FIRE);
		Phone.waitFor("the intro", 2000, () -> phone.screen() == 1);
		phone.toMenu();
		// no key release: the MIDlet is gone by then
		phone.canvas.keyPressed(phone.canvas.SOFTKEY2);
		// The MIDlet has ended once the bridge no longer returns it as current.
		Phone.waitFor("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
	}

	@Test
	public void optionsChangeTheirSettingsAndLabels() {
		phone.toMenu();
		phone.open(4);
		assertEquals(CMenu.MT_OPTIONS, phone.menuType());
		assertEquals("Difficulty NORMAL", phone.label(0));
		// Soft key 1 steps the difficulty from NORMAL to HARD to EASY.
		phone.soft1();
		assertEquals("Difficulty HARD", phone.label(0));
		phone.soft1();
		assertEquals("Difficulty EASY", phone.label(0));
		phone.action(Phone.DOWN);
		// FIRE toggles an option just as soft key 1 does.
		phone.action(Phone.FIRE);
		assertFalse(phone.canvas.Blood);
		assertEquals("Blood OFF", phone.label(1));
		phone.action(Phone.DOWN);
		phone.soft1();
		assertFalse(phone.canvas.Sounds);
		assertEquals("Sounds OFF", phone.label(2));
		phone.action(Phone.DOWN);
		phone.soft1();
		assertFalse(phone.canvas.Vibration);
		assertEquals("Vibration OFF", phone.label(3));
		phone.soft2();
		assertEquals(CMenu.MT_MAIN, phone.menuType());
		// EASY gives the fight's AI 13 tacts
		phone.toSelection(0);
		assertEquals(13, Phone.number(phone.game(), "aiMaxDelay"));
	}

	@Test
	public void helpHasTenPagesThatWrapAndBackReturnsToTheMainMenu() {
		phone.toMenu();
		phone.open(3);
		assertEquals(CMenu.MT_HELP, phone.menuType());
		assertEquals(0, phone.menuSelected());
		// UP from page 0 wraps to page 9, the last of ten.
		phone.action(Phone.UP);
		assertEquals(9, phone.menuSelected());
		phone.action(Phone.DOWN);
		// The first DOWN wraps from 9 to 0 and the second reaches 1.
		phone.action(Phone.DOWN);
		assertEquals(1, phone.menuSelected());
		phone.soft2();
		assertEquals(CMenu.MT_MAIN, phone.menuType());
	}

	@Test
	public void hiScoresShowBothTablesFilledWithCpuEntries() throws Exception {
		phone.toMenu();
		phone.open(5);
		assertEquals(CMenu.MT_SCORES, phone.menuType());
		assertEquals(CPU, Phone.table("Arcade").toString());
		phone.action(Phone.DOWN);
		assertEquals(1, phone.menuSelected());
		assertEquals(CPU, Phone.table("Survival").toString());
		// DOWN from the second table wraps back to the first.
		phone.action(Phone.DOWN);
		assertEquals(0, phone.menuSelected());
		phone.soft2();
		assertEquals(CMenu.MT_MAIN, phone.menuType());
	}
}
