/*
 * Checks name entry after GAME OVER and how a score is written to the record store. Keypad digits
 * cycle letters in the cursor's slot, and RIGHT and LEFT move the cursor with wrap. Soft key 1
 * writes the score in rank and shows the table, and a score below the fifth is not written. enter
 * opens the entry screen for a given score without playing a fight.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

public class NameEntryTest {
	@Rule
	public final Phone phone = new Phone();

	private String name() {
		return new String((char[]) Phone.get(phone.menu(), "nameChars"));
	}

	/** Opens name entry for a score the way CGameCanvas.actionHandler(5) does after GAME OVER. */
	private void enter(int score) {
		phone.menu().setScores(score);
		phone.menu().setActive(CMenu.MT_NAME);
		phone.menu().setGT(CGame.GT_ARCADE);
	}

	@Test
	public void gameOverNameEntrySavesTheScoreInRankThenTheTableShowsAndBackReplaysTheIntro() throws Exception {
		phone.toMenu();
		phone.toSelection(1);
		phone.toFight(0);
		// 35000 lies between the CPU's 40000 and 30000, so it must land third.
		phone.player().scoresUp(35000);
		// The round times out at once, which ends this Survival run.
		phone.lastCount();
		phone.skipUntil(CGame.GS_GAMEOVER, 20000);
		phone.action(Phone.FIRE);
		Phone.waitFor("name entry", 5000, () -> phone.screen() == 2 && phone.menuType() == CMenu.MT_NAME);
		phone.digit(2);
		phone.action(Phone.RIGHT);
		phone.digit(2);
		// The name holds five characters, with blanks after those typed.
		assertEquals("BA   ", name());
		phone.soft1();
		assertEquals(CMenu.MT_SCORES, phone.menuType());
		assertEquals("Survival", 1, phone.menuSelected());
		assertEquals("[50000 CPU, 40000 CPU, 35000 BA   , 30000 CPU, 20000 CPU]", Phone.table("Survival").toString());
		phone.soft2();
		Phone.waitFor("the intro", 3000, () -> phone.screen() == 1);
	}

	@Test
	public void keypadDigitsCycleLettersThenTheDigitAndTheCursorWraps() {
		phone.toMenu();
		enter(100);
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			phone.digit(2);
			seen.append(name().charAt(0));
		}
		// The slot starts at A, so key 2 gives B, C, 2 and then A again.
		assertEquals("BC2A", seen.toString());
		phone.action(Phone.RIGHT);
		phone.digit(7);
		// Key 1 after key 7 starts key 1's cycle at A, and the next 1 gives 1.
		phone.digit(1);
		phone.digit(1);
		assertEquals("another key's letter starts at the first", "A1   ", name());
		phone.action(Phone.LEFT);
		phone.action(Phone.LEFT);
		// Two LEFT presses from slot 1 pass slot 0 and wrap to slot 4, the last of five.
		assertEquals(4, phone.menuSelected());
	}

	@Test
	public void aTieGoesBelowTheOlderEntryAndAScoreBelowTheFifthIsNotWritten() throws Exception {
		phone.toMenu();
		enter(30000);
		phone.soft1();
		enter(9999);
		phone.soft1();
		// The tie at 30000 goes below the older CPU entry and pushes 10000 out; 9999 then falls
		// below the new fifth, 20000, and is not written.
		assertEquals("[50000 CPU, 40000 CPU, 30000 CPU, 30000 A    , 20000 CPU]", Phone.table("Arcade").toString());
	}
}
