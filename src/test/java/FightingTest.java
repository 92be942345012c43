/*
 * Drives a Training fight with the first fighter through canvas keys: a walk left that stops on
 * release, a jump, an air punch whose landing shakes the screen, and a kick. It then punches
 * through Phone.punchUntil until the enemy loses health, and checks the score and the enemy's bars
 * on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class FightingTest {
	@Rule
	public final Phone phone = new Phone();

	@Test
	public void keysMoveTheFighterAndHitsInReachHurtScoreAndFillTheBars() {
		phone.toMenu();
		phone.toSelection(2);
		phone.toFight(0);
		CCharacter player = phone.player();
		CCharacter enemy = phone.enemy();
		int x = player.x;
		// Press and release are sent apart, not through press, so the walk lasts until a step is
		// seen.
		phone.canvas.keyPressed('4');
		assertEquals(CCharacter.CM_WALKLEFT, player.getMove());
		Phone.waitFor("a step left", 2000, () -> player.x < x);
		phone.canvas.keyReleased('4');
		assertEquals(CCharacter.CM_STAY, player.getMove());
		phone.digit(2);
		assertEquals(CCharacter.CM_JUMP, player.getMove());
		Phone.waitFor("the jump", 2000, () -> player.y > 0);
		phone.digit(7);
		assertEquals(CCharacter.CM_AIR_PUNCH, player.getMove());
		Phone.waitFor("the landing shake", 3000, () -> Phone.number(phone.game(), "shakeStrength") > 0);
		Phone.waitFor("standing", 3000, () -> player.getMove() == CCharacter.CM_STAY);

		phone.digit(9);
		assertEquals(CCharacter.CM_KICK, player.getMove());
		// punchUntil walks right while the enemy is more than 180 away and presses 7 otherwise.
		phone.punchUntil("a punch that lands", 20000, () -> enemy.getHealth() < enemy.getFullHealth());
		assertTrue(player.getScores() > 0);
		// the enemy's health bar drains from its inner end, its special bar fills from its outer end
		Phone.waitFor("the bars", 2000, () -> phone.pixel(102, 21) == 0x550000 && phone.pixel(170, 31) == 0x8888FF);
	}
}
