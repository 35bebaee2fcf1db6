/*
 * Before each test a platform server is started, and after it the server is stopped. openGrid logs
 * in, builds the main activity under Robolectric and waits until the grid has both adapter entries
 * and laid-out children before any cell is read. The assertions go by grid position, so they
 * depend on the order of the module config the server returns. One test writes a per-user config
 * value before opening the grid and shows the module it names left out.
 */
package com.quaralia.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.frame.core.db.service.FrmDBService;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOAScheduleActivity;
import com.quaralia.mobileoa.actys.MOAScheduleEditActivity;
import com.quaralia.mobileoa.frgs.FrmMainAppFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OfficeServer;

/** The app grid of the main screen: the configured modules, their icons and badges, opening them, the nav-right popup. */
@RunWith(RobolectricTestRunner.class)
public class AppGridTest {

	private OfficeServer server;
	/**
	 * Set by openGrid, which each test must call before it uses main or grid.
	 */
	private MOAMainActivity main;
	private GridView grid;

	@Before
	public void startServer() throws Exception {
		server = TestSupport.startPlatform();
	}

	@After
	public void stopServer() {
		TestSupport.stop(server);
	}

	/** Logs in and waits until the grid shows the app config the server sent. */
	private void openGrid() {
		main = Robolectric.buildActivity(MOAMainActivity.class, TestSupport.logIn("zhangsan", "111111")).setup().get();
		grid = main.findViewById(R.id.gv);
		// Both conditions are needed: the adapter count becomes non-zero once the config is in,
		// but cell() reads laid-out child views, and those exist only after the grid has drawn
		// them.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0);
	}

	private TextView cell(int position, int id) {
		// Reads from the laid-out child at that position; the id picks the title or the badge text
		// inside the cell.
		return grid.getChildAt(position).findViewById(id);
	}

	@Test
	public void gridShowsTheModulesWithIconsAndBadges() {
		openGrid();
		assertEquals(18, grid.getAdapter().getCount());
		assertEquals("待办事宜", cell(0, R.id.tvIcoTitle).getText().toString());
		assertEquals("电子邮件", cell(1, R.id.tvIcoTitle).getText().toString());
		assertEquals("日程安排", cell(2, R.id.tvIcoTitle).getText().toString());
		// the badges: zhangsan's 3 unhandled todos and 2 unread mails
		TestSupport.waitFor(() -> cell(0, R.id.tvTips).isShown());
		assertEquals("3", cell(0, R.id.tvTips).getText().toString());
		assertEquals("2", cell(1, R.id.tvTips).getText().toString());
		// The schedule cell has no count, and its badge is expected to stay hidden.
		assertFalse(cell(2, R.id.tvTips).isShown());
		// the stand-in's icons are 72 px wide
		ImageView icon = grid.getChildAt(2).findViewById(R.id.ivIcoImg);
		TestSupport.waitFor(() -> icon.getDrawable() != null && icon.getDrawable().getIntrinsicWidth() == 72);
	}

	@Test
	public void tappingAModuleOpensItsScreenWithItsName() {
		openGrid();
		// Position 2 is the schedule module, as the first test's titles show, and the started
		// intent carries the module's title as viewtitle.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(MOAScheduleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("日程安排", next.getStringExtra("viewtitle"));
	}

	@Test
	public void moduleTheUserSwitchedOffIsNotShown() {
		// The key joins the user guid and the module code, and "0" switches the module off for
		// that user: the grid drops from 18 to 17 entries, and the next module moves up to
		// position 2.
		FrmDBService.setConfigValue("u-0001-zhangsanschedule", "0");
		openGrid();
		assertEquals(17, grid.getAdapter().getCount());
		assertEquals("网络硬盘", cell(2, R.id.tvIcoTitle).getText().toString());
	}

	@Test
	public void navRightPopupWritesMailOrCreatesSchedule() {
		openGrid();
		// item, the screen it opens, that screen's title
		String[][] items = {{"写邮件", MOAMailEditActivity.class.getName(), "写邮件"},
				{"创建日程", MOAScheduleEditActivity.class.getName(), "添加日程"}};
		FrmMainAppFragment apps = (FrmMainAppFragment) main.getFragmentManager().findFragmentByTag(FrmMainAppFragment.class.getName());
		for (int i = 0; i < items.length; i++) {
			// Picking an item closes the popup, so each round reopens it from the right-hand
			// button before item i is read.
			apps.getNbBar().nbRight.performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			GridView icons = popup.getContentView().findViewById(R.id.gvIcon);
			View item = icons.getAdapter().getView(i, null, icons);
			assertEquals(items[i][0], ((TextView) item.findViewById(R.id.tvIcon)).getText().toString());
			icons.performItemClick(item, i, 0);
			// The popup must already be closed when the next screen is checked.
			assertFalse(popup.isShowing());
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(items[i][1], next.getComponent().getClassName());
			assertEquals(items[i][2], next.getStringExtra("viewtitle"));
		}
	}
}
