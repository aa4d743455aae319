/*
 * Robolectric tests of AgreementDialog. Its agree and disagree buttons reach the listeners given
 * to the Builder with the matching which value. The window is sized from the screen by
 * orientation, and sized again after Builder.refresh.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void buttonsCallTheirListeners() {
		final List<String> clicks = new ArrayList<String>();
		AgreementDialog dialog = new AgreementDialog.Builder(activity).setTitle("用户协议").setMessage("<b>请阅读</b>")
				.setPositiveButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) { clicks.add("agree " + which); }
				}).setNegativeButton(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) { clicks.add("disagree " + which); }
				}).create();
		// The buttons are found by their text, 同意 for agree and 不同意 for disagree, anywhere in the
		// dialog's view tree.
		ChannelFixtures.findButton(dialog.getWindow().getDecorView(), "同意").performClick();
		ChannelFixtures.findButton(dialog.getWindow().getDecorView(), "不同意").performClick();
		assertEquals(List.of("agree " + DialogInterface.BUTTON_POSITIVE, "disagree " + DialogInterface.BUTTON_NEGATIVE), clicks);
	}

	@Test
	public void refreshSizesByOrientation() {
		AgreementDialog.Builder builder = new AgreementDialog.Builder(activity).setTitle("t").setMessage("m");
		WindowManager.LayoutParams lp = builder.create().getWindow().getAttributes();
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		// In portrait the window is two thirds of the width and half of the height. The product is
		// taken before dividing, so a 1000-pixel width gives 666.
		assertEquals(2 * metric.widthPixels / 3, lp.width);
		assertEquals(metric.heightPixels / 2, lp.height);

		// Switching to landscape and calling refresh resizes the dialog the builder already made
		// to half the width and two thirds of the height. The metrics are read again after the
		// switch.
		RuntimeEnvironment.setQualifiers("+land");
		builder.refresh();
		lp = builder.dialog.getWindow().getAttributes();
		metric = activity.getResources().getDisplayMetrics();
		assertEquals(metric.widthPixels / 2, lp.width);
		assertEquals(2 * metric.heightPixels / 3, lp.height);
	}
}
