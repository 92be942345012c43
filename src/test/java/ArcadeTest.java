/*
 * Plays a whole Arcade run on the emulated phone, from the opening story through four fights, the
 * ending text and GAME OVER, into name entry. Opponents come in the game's opponentOrder. Each
 * fight ends with one punch on an enemy left at 1 health. Each round checks the dialog page
 * reached, the enemy's name against that order, the KO and bonus-count states and a score rise.
 * The first round also checks that the AI acts and the round count falls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;

public class ArcadeTest {
	@Rule
	public final Phone phone = new Phone();

	/**
	 * Reads a number field of the running CGame by reflection, whatever its width.
	 */
	private int field(String name) {
		return Phone.number(phone.game(), name);
	}

	@Test
	public void storyDialogsFourFightsAndTheEndingUnlockTheFifthFighter() {
		phone.toMenu();
		phone.toSelection(0);
		phone.soft1();
		Phone.waitFor("the story", 10000, () -> phone.game().State == CGame.GS_HISTORY);
		assertEquals(1, phone.canvas.Text.type);
		// The order is cloned so that later changes the game makes to its array don't alter what
		// the rounds compare against.
		byte[] order = ((byte[]) Phone.get(phone.game(), "opponentOrder")).clone();
		// The first three opponents may come in any order of 1, 2 and 3, so only they are sorted
		// before the check; slot four must hold 4 and slot five -1.
		byte[] others = Arrays.copyOf(order, 3);
		Arrays.sort(others);
		assertEquals("[1, 2, 3] 4 -1", Arrays.toString(others) + " " + order[3] + " " + order[4]);
		phone.action(Phone.FIRE);
		Phone.waitFor("the walk in", 5000, () -> phone.player().x < 0);
		Phone.waitFor("a dialog page", 10000, () -> field("step") == 5 && phone.pixel(88, 56) == 0xFFFFFF);

		// The dialogIndex expected once FIGHT begins in rounds one to four.
		int[] pages = {3, 5, 7, 15};
		for (int round = 0; round < 4; round++) {
			phone.skipUntil(CGame.GS_PREFIGHT, 60000);
			Phone.waitFor("FIGHT", 2000, () -> phone.banner("FIGHT", 70));
			phone.skipUntil(CGame.GS_FIGHT, 5000);
			assertEquals(pages[round], field("dialogIndex"));
			assertEquals(phone.canvas.Text.getName(order[round]), Phone.get(phone.enemy(), "name"));
			if (round == 0) {
				int x = phone.enemy().x;
				Phone.waitFor("the AI", 3000, () -> phone.enemy().getMove() != 0 || phone.enemy().x != x);
				Phone.waitFor("the count", 3000, () -> field("countdown") == 98);
			}
			// one landed punch ends the fight
			phone.enemy().setHealth(1);
			// The score before the final punch, which the win must top by more than 100.
			int score = phone.player().getScores();
			phone.punchOut(30000);
			assertEquals("the KO fade", CGame.GS_KO, phone.game().State);
			Phone.waitFor("the bonus count", 10000, () -> phone.game().State == CGame.GS_SCORES && ((int[]) Phone.get(phone.game(), "bonuses"))[0] > 0);
			phone.skipUntil(CGame.GS_WIN, 20000);
			assertTrue(phone.player().getScores() > score + 100);
		}
		// Text.type 2 marks the ending, against type 1 for the opening story checked above.
		Phone.waitFor("the ending", 30000, () -> phone.game().State == CGame.GS_HISTORY && phone.canvas.Text.type == 2);
		assertTrue(phone.canvas.Tyran);
		phone.skipUntil(CGame.GS_GAMEOVER, 5000);
		phone.action(Phone.FIRE);
		Phone.waitFor("name entry", 5000, () -> phone.screen() == 2 && phone.menuType() == CMenu.MT_NAME);
	}
}
