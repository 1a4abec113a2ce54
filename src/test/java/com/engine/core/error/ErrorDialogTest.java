/*
 * Shows the engine's error dialog on a bare engine activity and checks its title and message.
 * Pressing the positive button must kill the process. Robolectric's ShadowProcess only records the
 * kill, so the check can run after the click.
 */
package com.engine.core.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.quabevex.xengine.Scene;
import com.quabevex.xengine.XEngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {
	/** The engine activity alone; exitApp is the engine's own. */
	public static class Host extends XEngineActivity {
		@Override
		public Scene createFirstScene() {
			// The test draws no scene, so none is returned.
			return null;
		}
		@Override
		public void initGame() {
		}
	}

	@Test
	public void exitButtonEndsTheApp() {
		Host activity = Robolectric.buildActivity(Host.class).get();
		ErrorDialog.showError(activity, "Unexpected error occurred!");
		// Idling runs any work that showError posted to the main looper before the dialog is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Error!", shadowOf(dialog).getTitle().toString());
		assertEquals("Unexpected error occurred!", shadowOf(dialog).getMessage().toString());
		// The process must still be alive before the click, so the kill can only come from the
		// button.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is idled again because the click's effect may also be posted rather than run
		// at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
