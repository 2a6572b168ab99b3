/*
 * Robolectric tests of DiabloLOL and BLHelper outside Bluetooth and billing: the start-up screen,
 * background music states, the back key, device facts reported to the game, the purchase-point
 * table and the feedback page. Several calls take effect only once the main looper runs, so tests
 * idle it before asserting. Each test starts its own activity through Host.start.
 */
package com.JalroNex.speedDiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.superstickhero.speedDiabloLOL.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * One ACTION_DOWN back-key event shared by the back-key checks of the game and of the feedback
	 * page.
	 */
	private final KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void startShowsTheGameWithGooglePayOff() {
		DiabloLOL game = Host.start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		assertEquals(0, DiabloLOL.getGooglePay());
		assertEquals("1.0.0", BLHelper.getVersion());
	}

	@Test
	public void backgroundMusicPlaysPausesResumesAndStops() {
		DiabloLOL game = Host.start();
		DiabloLOL.playBgMusic(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Without registered media info Robolectric's MediaPlayer cannot load the source, so no
		// player is kept.
		assertNull(game.mediaBg);
		// MediaInfo(1000, 0) describes a 1000 ms track with no preparation delay, so the second
		// call ends with a started player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		DiabloLOL.playBgMusic(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, shadowOf(game.mediaBg).getState());
		DiabloLOL.setBgVolume(1);
		DiabloLOL.pauseBgMusic();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PAUSED, shadowOf(game.mediaBg).getState());
		// setBgVolume(1) shows up as a left volume of 1.0 on the paused player.
		assertEquals(1f, shadowOf(game.mediaBg).getLeftVolume(), 0f);
		DiabloLOL.resumeBgMusic();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.mediaBg.isPlaying());
		DiabloLOL.stopBgMusic();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STOPPED, shadowOf(game.mediaBg).getState());
	}

	@Test
	public void backKeyIsKeptAndPromptIsShown() {
		DiabloLOL game = Host.start();
		// true means the game kept the key; the activity stays open, and the prompt appears only
		// when backButtonPrompt is called.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(game.isFinishing());
		BLHelper.backButtonPrompt();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getString(R.string.back), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceFactsForTheGame() {
		DiabloLOL game = Host.start();
		// 1 while an active network is reported, 0 once the active network info is null.
		assertEquals(1, BLHelper.CheckNetWork());
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, BLHelper.CheckNetWork());
		assertEquals("StickGame", BLHelper.getDeviceID());
		assertEquals("APP_KEY_PLACEHOLDER", BLHelper.getAppKey());
		assertFalse(BLHelper.getIsCrack());
		ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo();
		cheat.processName = "gamekiller";
		ActivityManager activityManager = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Collections.singletonList(cheat));
		// The process-name match is case-sensitive: lower-case gamekiller is not found.
		assertFalse(BLHelper.getIsCrack());
		// The same RunningAppProcessInfo is renamed in place, so the shadow's list reflects the
		// change without being set again.
		cheat.processName = "GameKiller";
		assertTrue(BLHelper.getIsCrack());
	}

	@Test
	public void purchasePointTable() {
		DiabloLOL game = Host.start();
		// The table maps both ways, point id to key and key to point id; unknown entries give null
		// in either direction.
		assertEquals("buyid_1", game.getParchaseKeyById("COM_LOL_2_2"));
		assertEquals("COM_LOL_VIP", game.getParchaseIdByKey("buyid_21"));
		assertNull(game.getParchaseKeyById("COM_LOL_NONE"));
		assertNull(game.getParchaseIdByKey("buyid_22"));
	}

	@Test
	public void feedbackPageLoadsAndLeavingItTellsTheGame() throws Exception {
		DiabloLOL game = Host.start();
		// This device id is what the feedback URL carries as did and, in the longer form, as imei.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("867530");
		BLHelper.openUrlFanKui(0);
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra("url");
		assertTrue(url, url.startsWith("http://feedback.game.example/web/feedback/form?did=867530&appkey=APP_KEY_PLACEHOLDER&package=com.superstickhero.speedDiabloLOL&ver=1.0.0&"));
		BLHelper.openUrlFanKui(1);
		// Mode 1 appends sdkversion, imei and ch to the same URL that mode 0 gives, so that URL
		// must not vary between calls.
		assertEquals(url + "&sdkversion=1.0&imei=867530&ch=0", shadowOf(game).getNextStartedActivity().getStringExtra("url"));

		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		ViewGroup content = web.findViewById(android.R.id.content);
		// The page was built from the first intent, so its WebView must have loaded exactly that
		// URL.
		assertEquals(url, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(web.isFinishing());
		// Waited for, not asserted, since webout() is logged only after the game has handled
		// message 998.
		Host.await(() -> Host.reached("webout()"));
	}
}
