package unnamed;

import static org.junit.Assert.*;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import org.junit.Test;

/**
 * Moves the real pointer; alone in its JVM (a fork per class), so that no other test's hub has an
 * edge there.
 */
public class EdgeTest {
	@Test(timeout = 20000)
	public void pointerCrossesDockedEdgeAndComesBackInOnePixelSteps() throws Exception {
		DeviceHub hub = new DeviceHub(null);
		TestSupport d = PointerTest.device(hub, "e1");
		Rectangle s = hub.screen.screens.get(1).bounds;
		Robot robot = new Robot();
		robot.mouseMove(s.x - 1, s.y + 50);
		PointerTest.expect(d, "Focus true");
		Thread.sleep(300); // past the cage's first click
		for (int i = 0; i < 40; i++) {
			Point p = MouseInfo.getPointerInfo().getLocation();
			robot.mouseMove(p.x - 1, p.y);
			Thread.sleep(20);
		}
		String m;
		while ((m = PointerTest.next(d)).startsWith("Move"));
		assertEquals("Focus false", m);
		Thread.sleep(200);
		assertEquals(0, d.in.available());
		Point p = MouseInfo.getPointerInfo().getLocation();
		assertEquals(s.y + 50, p.y);
		assertTrue(p.x < s.x - 1);
	}
}
