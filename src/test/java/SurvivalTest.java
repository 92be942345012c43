/*
 * Plays a Survival run of four fights, each ended by one punch on an enemy set to 1 health. It
 * checks that no dialog pages run and that the player's health after each KO carries into the next
 * fight. Between fights only Loading... shows, not YOU WIN, and YOU WIN follows the fourth fight,
 * then GAME OVER and name entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;

public class SurvivalTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void healthCarriesOverAndYouWinComesAfterTheLastOpponentOnly() {
		phone.toMenu();
		phone.toSelection(1);
		phone.toFight(0);
		assertEquals("no dialog pages", 0, Phone.number(phone.game(), "dialogIndex"));
		for (int round = 0; round < 4; round++) {
			// one landed punch ends the fight
			phone.enemy().setHealth(1);
			phone.punchOut(30000);
			// Health right after the KO, to compare with the start of the next fight.
			int health = phone.player().getHealth();
			phone.skipUntil(CGame.GS_WIN, 20000);
			if (round < 3) {
				// The Loading... banner stands 20 pixels above the middle of the screen.
				Phone.waitFor("Loading...", 10000, () -> phone.banner("Loading...", (phone.canvas.scrH >> 1) - 20));
				assertFalse(phone.banner("YOU WIN", 70));
				Phone.waitFor("the next fight", 10000, () -> phone.game().State == CGame.GS_FIGHT);
				assertEquals("health carries over", health, phone.player().getHealth());
			}
		}
		Phone.waitFor("YOU WIN", 10000, () -> phone.banner("YOU WIN", 70));
		phone.skipUntil(CGame.GS_GAMEOVER, 10000);
		Phone.waitFor("name entry", 10000, () -> phone.screen() == 2 && phone.menuType() == CMenu.MT_NAME);
	}
}
