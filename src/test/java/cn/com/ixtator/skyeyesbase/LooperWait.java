/*
 * Polling helpers that let tests wait for the app's background threads while main-looper work
 * keeps running. waitFor advances the main looper's clock by 20 ms each round, so delayed messages
 * also fire, and gives up after 20 s. await runs only messages that are already due and gives up
 * after 10 s.
 */
package cn.com.ixtator.skyeyesbase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Waits for work of the app's threads while the main looper runs.
 */
public final class LooperWait {

	/** 主线程时钟随等待前进，至多 20 秒 */
	public static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
		// Each round runs 20 ms of looper time and then checks the condition, so a condition that
		// is already true still costs one round.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean())
				return true;
		}
		return false;
	}

	/** 只跑已到时的消息，至多 10 秒 */
	public static boolean await(BooleanSupplier cond) throws InterruptedException {
		// Checks first, so it returns without idling when the condition already holds; the final
		// check also counts a success that arrives right at the deadline.
		for (long end = System.currentTimeMillis() + 10000; !cond.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return cond.getAsBoolean();
	}
}
