/*
 * Calls the host's pauseApp and startApp on the MIDlet while the intro logo rises. It checks that
 * the pause stops the music, freezes the logo's y and leaves soft key 1 without effect. After
 * startApp the logo moves again and soft key 1 reaches the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PauseTest {
	@Rule
	public final Phone phone = new Phone();

	private Object logoY() {
		return Phone.get(Phone.get(phone.canvas, "logo"), "y");
	}

	@Test
	public void pauseAppStopsTheMusicAndHoldsTheGameUntilStartApp() throws Exception {
		Phone.waitFor("the rising logo", 3000, () -> Phone.number(Phone.get(phone.canvas, "logo"), "stage") == 2 && phone.musicPlaying());
		// what MicroEmulator does when its window is minimised and restored
		MIDletAccess host = MIDletBridge.getMIDletAccess(phone.midlet);
		host.pauseApp();
		assertFalse(phone.musicPlaying());
		Object y = logoY();
		// Soft key 1 would skip to the menu from this stage; while paused the screen must stay on
		// the intro.
		phone.soft1();
		Phone.sleep(500);
		assertEquals(y, logoY());
		assertEquals(1, phone.screen());
		host.startApp();
		Phone.waitFor("the logo to rise again", 1000, () -> !y.equals(logoY()));
		phone.soft1();
		Phone.waitFor("the menu", 2000, () -> phone.screen() == 2);
	}
}
