package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaralia.frame.core.db.FrmDBOpenHelper;
import com.quaralia.mobileoa.action.MOACommonAction;
import com.quaralia.mobileoa.actys.MOAChoosePersonActivity;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.actys.MOAMailListActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.Supplier;

import standin.OfficeServer;

/** The mail tests' steps: open the mail module, read its rows, tap by text, choose people. */
final class MailSupport {

	private MailSupport() {
	}

	/** Logs out (as 退出 in the settings does: the login screen would log the stored user in again) and logs in. */
	static Intent switchUser(String loginId, String password) {
		MOACommonAction.quitLogin();
		return TestSupport.logIn(loginId, password);
	}

	/** Logs in and opens the mail module as the app grid does; waits for the inbox. */
	static MOAMailListActivity openMail(String loginId, String password) {
		switchUser(loginId, password);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MOAMailListActivity.class).putExtra("viewtitle", "电子邮件");
		MOAMailListActivity list = Robolectric.buildActivity(MOAMailListActivity.class, intent).setup().get();
		ListView lv = list.findViewById(R.id.lv);
		TestSupport.waitFor(() -> lv.getFooterViewsCount() == 0);
		return list;
	}

	/** Logs in and opens the main screen until the first contacts sync is done (the people chooser reads it). */
	static void logInWithContacts(String loginId, String password) {
		Robolectric.buildActivity(MOAMainActivity.class, switchUser(loginId, password)).setup();
		TestSupport.waitFor(() -> {
			try (Cursor c = FrmDBOpenHelper.getInstance().getReadableDatabase().rawQuery("select * from MOA_User", null)) {
				return c.getCount() == 3;
			}
		});
	}

	/** The rows of a list as the user sees their first lines, "*" before a red one, "+" after one with the attach icon. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		int count = lv.getAdapter().getCount() - lv.getFooterViewsCount();
		for (int i = 0; i < count; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView title = row.findViewById(R.id.tvTitle);
			sb.append(title.getCurrentTextColor() == Color.RED ? "*" : "").append(title.getText())
					.append(row.findViewById(R.id.ivAttach).getVisibility() == View.VISIBLE ? "+" : "").append(';');
		}
		return sb.toString();
	}

	/** The text a view under the screen or row shows. */
	static String text(Object root, int id) {
		View v = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static ListView lv(Activity activity) {
		return activity.findViewById(R.id.lv);
	}

	/** Waits until the list shows these rows (see rows). */
	static void awaitRows(Activity list, String expected) {
		await(expected, () -> rows(lv(list)));
	}

	/** Waits until the text comes, then asserts it (so a failure shows what came instead). */
	static void await(String expected, Supplier<String> actual) {
		try {
			TestSupport.waitFor(() -> expected.equals(actual.get()));
		} catch (AssertionError e) {
			assertEquals(expected, actual.get());
		}
	}

	/** The first view under root showing exactly the text, or null. */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps what shows the text on the screen. */
	static void tap(Activity activity, String text) {
		find(activity.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the button of the latest dialog (an action sheet item, 确定 of a confirmation). */
	static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		find(dialog.getWindow().getDecorView(), text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the list that shows the text somewhere. */
	static void tapRow(ListView lv, String text) {
		int i = row(lv, text);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the row long, as AbsListView hands a long press on. */
	static void longPress(ListView lv, String text) {
		int i = row(lv, text);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (find(lv.getAdapter().getView(i, null, lv), text) != null) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens the people chooser the activity started and picks the people along their paths ("总公司/办公室/李四"), then 确定. */
	static void choose(Activity caller, String... paths) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(MOAChoosePersonActivity.class.getName(), intent.getComponent().getClassName());
		MOAChoosePersonActivity chooser = Robolectric.buildActivity(MOAChoosePersonActivity.class, intent).setup().get();
		ListView lv = chooser.findViewById(R.id.lvChoosePerson);
		for (String path : paths) {
			String[] steps = path.split("/");
			for (String step : steps) {
				tapRow(lv, step);
			}
			for (int i = 1; i < steps.length; i++) {
				chooser.onBackPressed();
			}
		}
		chooser.getNbBar().nbRightText.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the mail of the row as the list does; waits until its page is shown. */
	static MOAMailDetailActivity openRow(MOAMailListActivity list, String subject) {
		tapRow(list.findViewById(R.id.lv), subject);
		Intent intent = shadowOf(list).getNextStartedActivity();
		MOAMailDetailActivity detail = Robolectric.buildActivity(MOAMailDetailActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> page(detail) != null);
		return detail;
	}

	/** The page the detail shows (body and feedback), or null. */
	static String page(MOAMailDetailActivity detail) {
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) detail.findViewById(R.id.mail_detail_webview))
				.getLastLoadDataWithBaseURL();
		return loaded == null ? null : loaded.data;
	}

	/** The stored mail of that subject (the newest when several). */
	static JsonObject mail(OfficeServer server, String subject) {
		JsonObject found = null;
		for (JsonElement e : server.snapshot().getAsJsonArray("mails")) {
			if (e.getAsJsonObject().get("Subject").getAsString().equals(subject)) {
				found = e.getAsJsonObject();
			}
		}
		return found;
	}
}
