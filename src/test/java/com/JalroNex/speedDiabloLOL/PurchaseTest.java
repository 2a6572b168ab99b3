/*
 * Robolectric tests of DiabloLOL's purchase flow with PlayStoreBillingService bound as the Play
 * Store's billing service: buying with no billing set up, an unpaid purchase, a paid one that is
 * consumed and granted, an item already owned at start, and setup when nothing answers the bind.
 * The store keeps what is owned, so owned() asks it directly to check that granted items were
 * consumed.
 */
package com.JalroNex.speedDiabloLOL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.example.bluetoothdemo.util.IabHelper;
import com.example.bluetoothdemo.util.IabResult;
import com.superstickhero.speedDiabloLOL.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private DiabloLOL game = Host.start();
	private PlayStoreBillingService store = new PlayStoreBillingService(game);

	/** DiabloLOL's own billing setup, run against the store stand-in. */
	private void setUpBilling() throws Exception {
		// Makes binding com.android.vending's billing service connect to the store object in this
		// process.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		// Runs the game's own billing setup and first inventory query; the wait ends at the log
		// line written when that query finishes.
		ReflectionHelpers.callInstanceMethod(game, "initPurchase");
		Host.await(() -> Host.logged(DiabloLOL.TAG, "Initial inventory query finished; enabling main UI."));
	}

	private boolean owned() {
		// An empty INAPP_PURCHASE_DATA_LIST means every paid item has been consumed.
		return !store.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
	}

	@Test
	public void buyOnThisHost() {
		// An unknown point id is answered at once with closeShieldLayer().
		BLHelper.purchase("COM_LOL_NONE");
		assertTrue(Host.reached("closeShieldLayer()"));
		BLHelper.purchase("COM_LOL_2_2");
		// With billing never set up, the game shows the nogoogle toast after a short idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(game.getString(R.string.nogoogle), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		setUpBilling();
		game.mHelper.launchPurchaseFlow(game, "buyid_1", DiabloLOL.RC_REQUEST, game.mPurchaseFinishedListener, "");
		// The store is not paying, so the result carries RESPONSE_CODE 1; handleActivityResult
		// reports a cancel, which the game toasts as a failure and grants nothing.
		game.onActivityResult(DiabloLOL.RC_REQUEST, Activity.RESULT_OK, store.purchaseResult());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fail purchasing"));
		assertFalse(owned());
		assertFalse(Host.reached("buyComplete(COM_LOL_2_2)"));
	}

	@Test
	public void paidPurchaseIsConsumedAndGranted() throws Exception {
		setUpBilling();
		store.setPaying(true);
		game.mHelper.launchPurchaseFlow(game, "buyid_1", DiabloLOL.RC_REQUEST, game.mPurchaseFinishedListener, "");
		// The buy intent was started under RC_REQUEST, the code handleActivityResult will claim.
		assertEquals(DiabloLOL.RC_REQUEST, shadowOf(game).getLastIntentSenderRequest().requestCode);
		game.onActivityResult(DiabloLOL.RC_REQUEST, Activity.RESULT_OK, store.purchaseResult());
		// buyid_1 is the key of point COM_LOL_2_2, so granting it logs buyComplete(COM_LOL_2_2).
		Host.await(() -> Host.reached("buyComplete(COM_LOL_2_2)") && Host.reached("closeShieldLayer()"));
		assertFalse(owned());
	}

	@Test
	public void ownedItemIsGrantedAtStart() throws Exception {
		store.setPaying(true);
		// Bought before setup, so the first inventory query finds buyid_3 owned and the game
		// grants it as COM_LOL_8_2 and consumes it.
		store.getBuyIntent(3, game.getPackageName(), "buyid_3", "inapp", "");
		store.purchaseResult();
		setUpBilling();
		Host.await(() -> Host.reached("buyComplete(COM_LOL_8_2)"));
		assertFalse(owned());
	}

	@Test
	public void setupWithoutBillingServiceFails() {
		IabResult[] setup = new IabResult[1];
		new IabHelper(game, "key").startSetup(result -> setup[0] = result);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setup[0].isFailure());
	}
}
