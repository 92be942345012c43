/*
 * Checks CCharacter's fight rules on fighters built straight on the game canvas, with no running
 * CGame. It covers combos and their timing, the special meter that power moves spend, the damage
 * left by a block, hit reach and height, the knockdown frames and the blood a knockdown throws.
 * Each test builds fresh fighters through fighter, which selects and places them. They are driven
 * by direct keyPressed, nextTact and Movement calls in place of the game's timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The rules of CCharacter that the fights rest on, on fighters of the game's own canvas. */
public class FightRulesTest {
	@Rule
	public final Phone phone = new Phone();

	@Before
	public void menu() {
		phone.toMenu();
	}

	/** Gesper, with the stats that CGame gives him. */
	private CCharacter fighter(boolean left) {
		CCharacter c = new CCharacter(phone.canvas.scrW, 1000, left, phone.canvas, true);
		c.select("Gesper", (byte) 8, (byte) 7, (byte) 9, (byte) 6, phone.canvas);
		c.newRound();
		// The left fighter stands at x 280 and the right at 720; the reach test below measures
		// from 280.
		c.x = left ? 280 : 720;
		return c;
	}

	/**
	 * Each key is pressed and released with no tact in between, so a whole string falls inside a
	 * combo's timing window.
	 */
	private static void keys(CCharacter c, String keys) {
		for (char key : keys.toCharArray()) {
			c.keyPressed(key);
			c.keyReleased();
		}
	}

	private static int special(CCharacter c) {
		return Phone.number(c, "special");
	}

	@Test
	public void combosNeedTheirKeysInTimeAndPowerMovesCostSpecial() {
		CCharacter c = fighter(true);
		keys(c, "44");
		assertEquals(CCharacter.CM_FASTJUMPLEFT, c.getMove());

		c = fighter(true);
		keys(c, "4");
		// Four tacts after the first 4 are too many: the second 4 starts a plain walk instead of
		// the fast jump.
		for (int i = 0; i < 4; i++) c.nextTact();
		c.keyPressed('4');
		assertEquals("too late", CCharacter.CM_WALKLEFT, c.getMove());

		c = fighter(true);
		// 467 is the power-punch combo; with special at 0 it falls back to a plain punch and
		// spends nothing.
		keys(c, "467");
		assertEquals("no special", CCharacter.CM_PUNCH, c.getMove());
		assertEquals(0, special(c));

		c = fighter(true);
		// Taking a hit of 400 raises special by the same 400, and setMove then puts the fighter
		// back to standing before the combo is keyed.
		c.Atacked(400, CCharacter.CM_PUNCH, false);
		c.setMove(CCharacter.CM_STAY);
		assertEquals(400, special(c));
		keys(c, "467");
		assertEquals(CCharacter.CM_POWER_PUNCH, c.getMove());
		// The power punch spends 150 of the 400, leaving 250.
		assertEquals(250, special(c));
		// the punch frame holds until the move's countdown ends
		for (int tact = 0; tact < 20 && c.getMove() != CCharacter.CM_STAY; tact++) {
			assertEquals(7, Phone.number(c, "frame"));
			c.nextTact();
			c.Movement();
		}
		assertEquals(CCharacter.CM_STAY, c.getMove());
	}

	@Test
	public void blockingDividesTheDamageByDefense() {
		CCharacter c = fighter(false);
		c.keyPressed('8');
		// Key 8 blocks, and Gesper's defense of 6 turns 120 damage into 120 / 6 = 20.
		assertEquals(20, c.Atacked(120, CCharacter.CM_PUNCH, true));
		assertEquals(c.getFullHealth() - 20, c.getHealth());
		// A fresh fighter that never pressed 8 takes the full 120.
		assertEquals(120, fighter(false).Atacked(120, CCharacter.CM_PUNCH, true));
	}

	@Test
	public void aHitLandsOnceWithinReachAndHeight() {
		CCharacter c = fighter(true);
		c.keyPressed('7');
		// From x 280 a target at 480 is out of reach while one at 470 is hit, so the reach lies
		// between 190 and 200.
		assertEquals("out of reach", 0, c.Atack(480, 0, 50, false));
		assertEquals("over the head", 0, c.Atack(470, 60, 50, false));
		assertTrue(c.Atack(470, 0, 50, false) > 0);
		// A second call for the same attack returns 0, so each attack lands at most once.
		assertEquals("once per attack", 0, c.Atack(470, 0, 50, false));
	}

	@Test
	public void aKnockedDownFighterLandsAndStandsUp() {
		CCharacter c = fighter(true);
		c.setMove(CCharacter.CM_AIR_KICKED);
		StringBuilder frames = new StringBuilder();
		for (int tact = 0; tact < 40 && c.getMove() != CCharacter.CM_STAY; tact++) {
			c.nextTact();
			c.Movement();
			int frame = Phone.number(c, "frame");
			if (frames.indexOf(" " + frame) < 0) frames.append(" " + frame);
		}
		// Frames in the order first seen: 12, 13 and 14, then the standing frame 0.
		assertEquals(" 12 13 14 0", frames.toString());
		assertEquals(CCharacter.CM_STAY, c.getMove());
		assertEquals(0, c.y);
		// Once back at CM_STAY the fighter takes keys again.
		c.keyPressed('6');
		assertEquals(CCharacter.CM_WALKRIGHT, c.getMove());
	}

	@Test
	public void hitsOnAKnockedFighterCountUpAndShowNHits() {
		CCharacter c = fighter(false);
		assertEquals(50, c.Atacked(50, CCharacter.CM_PUNCH, false));
		// The second hit of 50 returns 100, the two hits summed, and drawCombo then shows the
		// count of 2 in yellow.
		assertEquals(100, c.Atacked(50, CCharacter.CM_PUNCH, false));
		c.drawCombo();
		boolean yellow = false;
		// Scans x 10 to 59 and y 60 to 79 for any pure yellow pixel of the combo text.
		for (int x = 10; x < 60 && !yellow; x++)
			for (int y = 60; y < 80 && !yellow; y++) yellow = phone.pixel(x, y) == 0xFFFF00;
		assertTrue("2 hits", yellow);
	}

	@Test
	public void bloodDropsOnlyWhenBloodIsOn() {
		assertTrue(drops() > 0);
		phone.canvas.Blood = false;
		assertEquals(0, drops());
	}

	/** The drops of blood that a knockdown throws. */
	private int drops() {
		CCharacter c = fighter(true);
		c.setMove(CCharacter.CM_AIR_KICKED);
		int n = 0;
		// Counts the blood sprites whose sprNum is not -1 right after the knockdown move is set.
		for (CSprite drop : (CSprite[]) Phone.get(Phone.get(c, "blood"), "sprites")) if (drop.sprNum != -1) n++;
		return n;
	}
}
