/*
 * Walks the app's start screen by screen. It resolves the launcher activity from the manifest,
 * builds each activity with Robolectric, saves its decor view as a PNG and prints its visible
 * texts. It then follows the next started activity that names a component. The loop ends after
 * MAX_STEPS screens or when no followable intent was started; intents without a component are
 * printed and skipped. A dialog shown at that step is printed but not saved.
 */
package sk.galsato.esocrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * The start: runs the program from the manifest's launcher activity and follows each activity it
 * starts (a bounded number of steps). Each screen is saved as target/screens/&lt;n&gt;-&lt;Activity&gt;.png
 * and its texts are printed. Run: mvn -B -ntp test -Dtest=StartRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	/**
	 * The bound stops the walk when activities keep starting each other.
	 */
	private static final int MAX_STEPS = 10;

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
		// The first launcher match is taken; an app with none would make get(0) throw.
		intent.setClassName(context, launchers.get(0).activityInfo.name);

		// The build.dir system property chooses the output root, with "target" when it is unset.
		File dir = new File(System.getProperty("build.dir", "target"), "screens");
		dir.mkdirs();
		for (int step = 1; intent != null && step <= MAX_STEPS; step++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Idling runs work posted during setup, so the saved screen and the started intents
			// are those after start-up.
			shadowOf(activity.getMainLooper()).idle();
			String name = step + "-" + type.getSimpleName();
			System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
			save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
			print(activity.getWindow().getDecorView());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("-- dialog");
				print(dialog.getWindow().getDecorView());
			}
			// getNextStartedActivity takes each intent off the queue, so the inner loop moves past
			// skipped intents to the next one.
			intent = shadowOf(activity).getNextStartedActivity();
			// intents to other apps or the system (e.g. the permission request) are not followed
			while (intent != null && intent.getComponent() == null) {
				System.out.println("(not followed: " + intent.getAction() + ")");
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	private static void save(View root, File file) throws IOException {
		// A view that was never laid out has zero size, and Bitmap.createBitmap throws for a zero
		// width or height, so nothing is saved.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				System.out.println(tv.getText());
			} else if (view instanceof EditText && tv.getHint() != null) {
				// An empty EditText prints its hint in brackets, so empty fields still show what
				// they ask for.
				System.out.println("[" + tv.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
