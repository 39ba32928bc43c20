package com.renmenia.pediatrics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.activity.DialogActivity;
import com.renmenia.pediatrics.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the alarm jobs: the account with its child on MainActivity_, the stand-in thermometer
 * (an MH80N: the quilt and wet monitors refuse an MH70N) connected by a pull-down, and every
 * sound the app plays.
 */
public abstract class AlarmJob extends ThermometerJob {

	private final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();

	@Before
	public void hearSounds() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * The app's dialogs keep their callbacks on a static stack that only a destroyed dialog pops:
	 * those of this test's dialogs go with it.
	 */
	@After
	public void forgetDialogs() {
		DialogActivity.onInputClicks.clear();
	}

	/** Logs in with a child and connects the thermometer from the pull-down of MainActivity_. */
	protected MainActivity connected(String phone) {
		MainActivity main = homeWithChild(phone, "pass2326", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		pullDownAndConnect(main);
		return main;
	}

	/**
	 * Sends the readings count times, each reaching the app before the next. The thermometer
	 * stamps them with its clock (whole seconds), so quick readings may share a stamp: the alarms
	 * look only for stamps less than a minute apart.
	 */
	protected void readings(double temperature, double humidity, double envTemp, int count) {
		List<ISamplingData> samples = App.getInstance().lastRealtimeDatas;
		for (int i = 0; i < count; i++) {
			Object last = samples.isEmpty() ? null : samples.get(samples.size() - 1);
			thermometer.sendSample(temperature, humidity, envTemp);
			await(() -> !samples.isEmpty() && samples.get(samples.size() - 1) != last);
		}
	}

	/** The raw sounds the app has played, in order. */
	protected List<Integer> sounds() {
		List<Integer> sounds = new ArrayList<Integer>();
		for (MediaPlayer player : players) {
			ShadowMediaPlayer shadow = shadowOf(player);
			if (!EnumSet.of(ShadowMediaPlayer.State.IDLE, ShadowMediaPlayer.State.INITIALIZED,
					ShadowMediaPlayer.State.PREPARED, ShadowMediaPlayer.State.ERROR).contains(shadow.getState())) {
				sounds.add(shadow.getSourceResId());
			}
		}
		return sounds;
	}

	/** Whether the app is playing a sound now. */
	protected boolean playing() {
		for (MediaPlayer player : players) {
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	/** Waits for the app to start this screen, passing over the others it starts meanwhile. */
	protected static Intent started(Class<? extends Activity> screen) {
		Intent[] found = new Intent[1];
		await(() -> {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent().getClassName().equals(screen.getName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Waits for the app to start this screen and opens it. */
	protected static <T extends Activity> T next(Class<T> screen) {
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	/**
	 * Opens the monitor screen the app starts and confirms its intro. A monitor counts the
	 * minutes since its startTime extra by the wall clock before it looks for a stable spell; the
	 * screen is opened as it is five minutes (the server's param1) after that start, so that
	 * readings sent now can make the spell.
	 */
	protected static <T extends Activity> T monitor(Class<T> screen) {
		Intent intent = started(screen);
		Date start = (Date) intent.getSerializableExtra("startTime");
		intent.putExtra("startTime", new Date(start.getTime() - 5 * 60000));
		T monitor = Robolectric.buildActivity(screen, intent).setup().get();
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		return monitor;
	}

	/** The first view of this class under view. */
	protected static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper's clock on (SystemClock), for the monitors' 5 s loops. */
	protected static void idleFor(Duration time) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(time);
	}
}
