/*
 * Checks that the canvas's music Player plays on the intro, the main menu and character select and
 * stops for a fight. It plays again after Exit from the in-game menu, and stays stopped once
 * Sounds is switched off, even when the intro replays.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;

public class MusicTest {
	@Rule
	public final Phone phone = new Phone();

	private void playing(String where) {
		Phone.waitFor("the music on " + where, 3000, () -> phone.musicPlaying());
	}

	@Test
	public void musicPlaysOnIntroMenusAndSelectStopsForFightsAndSoundsOffKeepsItOff() {
		playing("the intro");
		phone.toMenu();
		playing("the menu");
		phone.toSelection(2);
		playing("character select");
		phone.toFight(0);
		assertFalse(phone.musicPlaying());
		phone.soft2();
		// UP from Return wraps to Exit.
		phone.action(Phone.UP);
		phone.soft1();
		playing("the menu after the fight");
		phone.open(4);
		// Two steps down from Difficulty reach Sounds.
		phone.action(Phone.DOWN);
		phone.action(Phone.DOWN);
		phone.soft1();
		assertFalse(phone.canvas.Sounds);
		assertFalse(phone.musicPlaying());
		phone.soft2();
		// Six steps down opens About, which replays the intro.
		phone.open(6);
		Phone.waitFor("the intro", 2000, () -> phone.screen() == 1);
		Phone.sleep(500);
		assertFalse(phone.musicPlaying());
	}
}
