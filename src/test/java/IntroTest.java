/*
 * Follows the intro's logo stages through its stage field and screen pixels: the background, the
 * rising logo, the story whose speed UP and DOWN change, the title fade, the splash and then the
 * main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

public class IntroTest {
	@Rule
	public final Phone phone = new Phone();

	private int stage() {
		return Phone.number(Phone.get(phone.canvas, "logo"), "stage");
	}

	private int storySpeed() {
		return Phone.number(phone.canvas.Text, "speed");
	}

	@Test
	public void stagesRunFromBackgroundToSplashThenTheMenu() {
		Phone.waitFor("the background", 1000, () -> phone.pixel(5, 5) == 0x282878);
		phone.action(Phone.FIRE);
		// FIRE in stage 1 leaves the intro where it is.
		assertEquals("FIRE waits in the first stages", 1, stage());
		Phone.waitFor("the rising logo", 4000, () -> stage() == 2 && phone.pixel(88, 200) == 0xC82828);
		Phone.waitFor("the story", 8000, () -> stage() == 3);
		// Three UP presses set the story speed to 3, and one DOWN then lowers it to 2.
		for (int i = 0; i < 3; i++) phone.action(Phone.UP);
		assertEquals(3, storySpeed());
		phone.action(Phone.DOWN);
		assertEquals(2, storySpeed());
		phone.action(Phone.FIRE);
		Phone.waitFor("the title fade", 5000, () -> stage() == 5 && phone.pixel(88, 20) == 0xDCB428);
		Phone.waitFor("the splash", 5000, () -> stage() == 7 && phone.pixel(88, 200) == 0x782878);
		Phone.waitFor("the main menu", 6000, () -> phone.screen() == 2 && phone.menuType() == CMenu.MT_MAIN);
	}
}
