/*
 * Checks that a Training fight keeps the countdown at 99 and the enemy standing still for 1.5 s.
 * Punching the enemy out takes its health to 0 and scores points, and YOU WIN leads back to
 * character select.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class TrainingTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void oneOpponentWithoutTimerOrAiAndAWinReturnsToSelect() {
		phone.toMenu();
		phone.toSelection(2);
		phone.toFight(0);
		int enemyX = phone.enemy().x;
		Phone.sleep(1500);
		// 99 after 1.5 s shows the round timer never ticks in Training.
		assertEquals("no timer", 99, Phone.number(phone.game(), "countdown"));
		assertEquals("no AI", enemyX, phone.enemy().x);
		assertEquals(CCharacter.CM_STAY, phone.enemy().getMove());

		phone.punchOut(60000);
		assertEquals(0, phone.enemy().getHealth());
		assertTrue(phone.player().getScores() > 0);
		Phone.waitFor("YOU WIN", 10000, () -> phone.banner("YOU WIN", 70));
		// A Training win goes back to character select, not on to another opponent.
		Phone.waitFor("character select", 10000, () -> phone.game().State == CGame.GS_SELECTION);
	}
}
