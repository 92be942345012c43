import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

public class TimeUpTest {
	@Rule
	public final Phone phone = new Phone();

	/** Fights as Akid, who has the most health of the first four, in opponent slot until the round times out. */
	private void timeOut(int mode, int slot) {
		phone.toMenu();
		phone.toSelection(mode);
		phone.toFight(3);
		Phone.set(phone.game(), "selectedChar", (byte) slot);
		phone.lastCount();
		Phone.waitFor("TIME UP", 5000, () -> phone.banner("TIME UP", 70));
		assertEquals("no bonus count", CGame.GS_WIN, phone.game().State);
	}

	@Test
	public void theWinnerIsTheOneWithMoreHealth() {
		timeOut(0, 0);
		boolean won = phone.player().getHealth() > phone.enemy().getHealth();
		Phone.waitFor("the result", 10000, () -> phone.banner(won ? "YOU WIN" : "YOU LOSE", 70));
		phone.skipUntil(won ? CGame.GS_PREPARE : CGame.GS_GAMEOVER, 10000);
	}

	@Test
	public void aSurvivalTimeOutIsALossWhateverTheHealthAndALossToTheLastKeepsTheFifthClosed() {
		// the fourth and last opponent, as if three were beaten
		timeOut(1, 3);
		assertTrue(phone.player().getHealth() > phone.enemy().getHealth());
		Phone.waitFor("YOU LOSE", 10000, () -> phone.banner("YOU LOSE", 70));
		phone.skipUntil(CGame.GS_GAMEOVER, 10000);
		assertFalse(phone.canvas.Tyran);
	}
}
