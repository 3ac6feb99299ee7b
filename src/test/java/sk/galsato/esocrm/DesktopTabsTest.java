/*
 * Drives Desktop's tabs through the shared job steps from JobsTestSupport. Tests open lists from
 * Menu and add a tab through the action bar. They switch tabs by clicking the strip's indicators
 * and close tabs with back. Each step checks the strip's visibility and labels, the current tab
 * index and the action bar subtitle. The second test saves an order and checks which tab becomes
 * current.
 */
package sk.galsato.esocrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.galsato.esocrm.JobsTestSupport.*;

import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sk.galsato.esocrm.views.DetailView;
import sk.galsato.esocrm.views.SubfileView;

/**
 * Desktop's tabs as a user sees them: a list added through the action bar beside the first one, the
 * tab strip to switch between them, back closing a tab; a saved order's Položky tab beside Objednávky.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopTabsTest {

	@Test
	public void tabAddedFromActionBarShowsSwitchesAndClosesOnBack() {
		Desktop desktop = desktop("kpo");
		SubfileView customers = tab(desktop, "kpo");
		// The action bar item starts Menu from the Desktop; next picks that Menu up, and back
		// hands its result to the Desktop, which then holds a second tab for mena.
		shadowOf(desktop).clickMenuItem(R.id.action_new_tab);
		Menu menu = next(desktop);
		entry(menu, "mena");
		back(menu, desktop);
		SubfileView currencies = tab(desktop, "mena");

		TabWidget strip = desktop.getTabWidget();
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals("Zákazníci", label(strip, 0));
		assertEquals("Meny", label(strip, 1));
		// The added tab becomes current, at index 1.
		assertEquals(1, desktop.getTabHost().getCurrentTab());
		screen(desktop, "desktop-two-tabs");
		strip.getChildTabViewAt(0).performClick();
		assertEquals(0, desktop.getTabHost().getCurrentTab());
		assertEquals("Zákazníci", desktop.getActionBar().getSubtitle());

		// Closing the second tab leaves one tab, the strip hides, and the Desktop stays open.
		currencies.onBackPressed();
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(1, strip.getTabCount());
		assertEquals("Zákazníci", label(strip, 0));
		assertFalse(desktop.isFinishing());
		// Back on the only remaining tab finishes the Desktop itself.
		customers.onBackPressed();
		assertTrue(desktop.isFinishing());
	}

	@Test
	public void savedOrderShowsItsItemsTabAndTheOrdersTabTakesBack() {
		// This customer row gives the order form's fetch picker a row 0 to pick.
		exec("insert into CRM_KPO (_ID, ICI, NAZ, STAV) values (1, '12345678', 'Potraviny Novák', 'N')");
		SubfileView orders = list("obj");
		DetailView form = open(orders, "$insert");
		pick(form, R.id.fetch_kponaz, 0);
		save(form);
		// Once the saved form's result reaches the orders list, its Desktop shows Položky as the
		// current tab.
		back(form, orders);
		Desktop desktop = orders.getDesktop();
		TabWidget strip = desktop.getTabWidget();
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals("Položky", label(strip, desktop.getTabHost().getCurrentTab()));
		// Tab 0 is the orders list, and the subtitle follows the tab switched to.
		strip.getChildTabViewAt(0).performClick();
		assertEquals("Objednávky", desktop.getActionBar().getSubtitle());
	}

	/**
	 * Reads the title TextView of the indicator at index, which must be below strip.getTabCount().
	 */
	private static String label(TabWidget strip, int index) {
		return ((TextView) strip.getChildTabViewAt(index).findViewById(android.R.id.title)).getText().toString();
	}
}
