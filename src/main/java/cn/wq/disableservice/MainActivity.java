/*
 * Hosts the two pages of apps in a ViewPager filled by TabPagerAdapter, and reads the saved sort
 * order into the shared ServiceUtils.sortType before the adapter is built. The options menu opens
 * either a single-choice sort dialog or the about screen; the sort dialog's listener receives the
 * preferences so it can save a new choice. onNewIntent refreshes one row of the visible page when
 * the service screen comes back.
 */
package cn.wq.disableservice;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import cn.wq.disableservice.fragment.AppListFragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The launcher: two pages of apps with services, user apps first and system apps second.
 */
public class MainActivity extends SherlockFragmentActivity {
	private ViewPager pager;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// 0 is the default; the tests show 0 as name order and 2 as most disabled first.
		ServiceUtils.sortType = preferences.getInt("sortType", 0);
		pager = (ViewPager) findViewById(R.id.pager);
		// The new adapter is not stored, yet the pager's getAdapter returns it in the tests, so
		// the constructor attaches it to the pager.
		new TabPagerAdapter(this, pager);
	}

	/**
	 * ShowItemService brings this screen forward with the row it was opened from, or -1.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int line = intent.getIntExtra("line", -1);
		if (line != -1) {
			// FragmentPagerAdapter tags each page it adds with the pager's id and the position.
			AppListFragment page = (AppListFragment) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":"
							+ pager.getCurrentItem());
			// The line is applied to the page showing now, not to a page index carried in the
			// intent.
			page.refreshItem(line);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_sort:
			new AlertDialog.Builder(this)
					.setTitle(R.string.sort)
					.setSingleChoiceItems(R.array.sort_type, ServiceUtils.sortType,
							new SortTypeListener(this, preferences))
					.setNegativeButton(android.R.string.cancel,
							new DismissDialogListener(this)).show();
			break;
		case R.id.menu_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		}
		// Both menu cases fall through to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}
}
