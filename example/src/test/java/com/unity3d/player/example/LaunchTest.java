package com.unity3d.player.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import brasaria.android.account.prompt.Brasaria_Prompt_Protocol_Activity;
import brasaria.android.logo.Brasaria_LogoScreen_Activity;

/** Issue 9: the privacy-protocol page as the launcher, the logo screen, and the permissions asked afterwards. */
public class LaunchTest extends HostTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theFirstStartAsksForAgreementAndTheGameFollowsWithoutAskingAgain() throws Exception {
		Activity launcher = launch(Brasaria_Prompt_Protocol_Activity.class);
		// Nothing starts until the player answers the protocol page.
		assertNull(shadowOf(app).getNextStartedActivity());
		Host.click("brasaria_tip_confirm_btn");
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		// The stored flag is what lets the second launch go straight to the game.
		assertEquals("showed", Brasaria_Prompt_Protocol_Activity.getProtocolFlag(app));

		launcher = launch(Brasaria_Prompt_Protocol_Activity.class);
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void refusingClosesTheLauncherAndTheNextStartAsksAgain() throws Exception {
		Activity launcher = launch(Brasaria_Prompt_Protocol_Activity.class);
		// Cancel finishes the launcher without saving the flag, so the next launch asks again.
		Host.click("brasaria_tip_cancel_btn");
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		launch(Brasaria_Prompt_Protocol_Activity.class);
		Host.click("brasaria_tip_confirm_btn");
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withTheLogoFlagTheLogoScreenShowsThenStartsTheGameAndCanBeClosed() throws Exception {
		// With ourplam_logo_flag 1, confirming routes to the logo screen instead of the game.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putInt("ourplam_logo_flag", 1);
		launch(Brasaria_Prompt_Protocol_Activity.class);
		Host.click("brasaria_tip_confirm_btn");
		assertEquals(Brasaria_LogoScreen_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Activity logo = launch(Brasaria_LogoScreen_Activity.class);
		assertNotNull(((ImageView) ((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
		// The logo stays 2 s before it starts the game and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(GameActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(logo.isFinishing());

		logo = launch(Brasaria_LogoScreen_Activity.class);
		// The static close finishes a logo screen that is still showing.
		Brasaria_LogoScreen_Activity.closeLogoActivity();
		assertTrue(logo.isFinishing());
	}

	@Test
	public void permissionsNotYetGrantedAreAskedOnceTheProtocolWasShown() throws Exception {
		call("BrasariaInit 1 1.0.0 1.0.0");
		// Before the protocol flag is stored, init requests no permission.
		assertNull(shadowOf(game).getLastRequestedPermission());
		Brasaria_Prompt_Protocol_Activity.saveProtocolFlag(app, "showed");
		// With READ_PHONE_STATE granted, only the ungranted WRITE_EXTERNAL_STORAGE is requested.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		call("BrasariaInit 1 1.0.0 1.0.0");
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(game).getLastRequestedPermission().requestedPermissions);
	}

	/** Android starts an activity as the launcher does, and runs its first frames. */
	private Activity launch(Class<? extends Activity> c) {
		// ACTION_MAIN with CATEGORY_LAUNCHER, as a launcher sends it.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, c);
		// setup() runs create, start and resume. The idle below runs what they posted.
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}
}
