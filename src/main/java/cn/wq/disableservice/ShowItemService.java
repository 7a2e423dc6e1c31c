/*
 * Screen listing one package's services, taken from the "packageName" and "appName" extras. Two
 * action-bar tabs switch between short and full class names. Tapping a row or using the
 * multi-select menu hands positions to disableServices, which shows a wait dialog, installs a
 * fresh ShowResultHandler and runs DisableTask on a new thread. That task calls
 * applyComponentStates to toggle each service with pm commands and reload the list. The list
 * itself is built on the first tab selection.
 */
package cn.wq.disableservice;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.widget.AbsListView;

import cn.wq.disableservice.adapter.ServiceAdapter;
import cn.wq.disableservice.model.ServiceInfo;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.regex.Matcher;

public class ShowItemService extends SherlockActivity implements TabListener {
	private String packageName;
	Handler handler;
	SherlockListView listView;
	ServiceAdapter adapter;
	/**
	 * onTabSelected flips this before use, so starting at true makes the first selection show
	 * short names and build the list.
	 */
	private boolean fullNameMode;
	private ServiceMultiSelectCallback multiChoiceCallback;

	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on the stack instead of adding a new
	 * one. It passes back the "line" extra this screen was opened with, or -1.
	 */
	final private void openMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("line", getIntent().getIntExtra("line", -1));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		openMainActivity();
		// Going back both restarts MainActivity and, through super, finishes this screen.
		super.onBackPressed();
	}

	final void searchWeb(String query) {
		try {
			// The query is URL-encoded as UTF-8, so spaces between names become '+'. An encoding
			// error is only logged.
			String url = ServiceUtils.WEB_SEARCH_URI + URLEncoder.encode(query,
					ServiceUtils.utf8);
			Intent search = new Intent(Intent.ACTION_VIEW).setData(Uri
					.parse(url));
			startActivity(search);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	final void disableServices(HashSet<Integer> items) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.wait));
		pd.setCancelable(false);
		pd.show();
		// The handler is replaced before the thread starts because DisableTask posts its result to
		// this field. It is created here on the UI thread, so its messages are handled there.
		handler = new ShowResultHandler(this, pd);
		Runnable task = new DisableTask(this, items);
		new Thread(task).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		packageName = getIntent().getStringExtra("packageName");
		bar.setDisplayUseLogoEnabled(true);
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			bar.setIcon(info.loadIcon(pm));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		fullNameMode = true;
		bar.addTab(bar.newTab().setText(R.string.showShortName)
				.setTabListener(this));
		bar.addTab(bar.newTab().setText(R.string.showFullName)
				.setTabListener(this));
	}

	/**
	 * Builds one shell script for all selected positions. The library path line comes first. Then
	 * each service gets "pm disable" if its state is DEFAULT or ENABLED, else "pm enable", with
	 * the class name escaped by quoteReplacement. For example, one enabled service in state 0
	 * yields "pm disable pkg/cls"; if its state then reads 2, the method returns true and the list
	 * reloads.
	 */
	final boolean applyComponentStates(HashSet<Integer> selectedItems) {
		String pkg = null, cls = null;
		int enableState = -1;
		StringBuilder buffer = new StringBuilder(ServiceUtils.libPath);
		buffer.append("\n");
		PackageManager pm = getPackageManager();
		// pkg, cls and enableState keep the values of the last position iterated, which the check
		// after the script runs relies on.
		for (int idx : selectedItems) {
			ServiceInfo service = adapter.getService(idx);
			cls = service.name;
			pkg = service.packageName;
			ComponentName component = new ComponentName(pkg, cls);
			enableState = pm.getComponentEnabledSetting(component);
			if (enableState <= PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
				buffer.append(ServiceUtils.disable);
			else
				buffer.append(ServiceUtils.enable);
			buffer.append(component.getPackageName());
			buffer.append("/");
			buffer.append(Matcher.quoteReplacement(component.getClassName()));
			buffer.append("\n");
		}
		boolean applySuccess = false;
		String cmd = buffer.toString();
		if (ServiceUtils.runAsRoot(cmd)) {
			// the last component's state must differ from the one read before the commands ran
			boolean changed = enableState != pm
					.getComponentEnabledSetting(new ComponentName(pkg, cls));
			if (changed) {
				applySuccess = true;
				// Every row belongs to the same package, so reloading pkg refreshes the whole list
				// with the new states.
				adapter.setServices(ServiceUtils.getServiceInfos(pkg, this));
			}
		}
		return applySuccess;
	}

	/**
	 * Runs only while adapter is still null. It needs packageName and fullNameMode, which onCreate
	 * and onTabSelected have already set.
	 */
	private void setupList() {
		setTitle(getIntent().getStringExtra("appName"));
		setContentView(R.layout.list_service);
		listView = (SherlockListView) findViewById(R.id.list_service);
		adapter = new ServiceAdapter(this, ServiceUtils.getServiceInfos(
				packageName, this), fullNameMode);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		// Modal multiple choice lets a long press open the contextual action mode, with
		// ServiceMultiSelectCallback handling the selection.
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(getMultiChoiceCallback());
		listView.setEmptyView(findViewById(R.id.emptyText));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.item_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_more:
			// Starts selection mode from this menu item as an alternative to the long press.
			listView.startChoiceMode();
			break;
		case android.R.id.home:
			openMainActivity();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// With exactly two tabs, every selection switches modes, since picking the current tab
		// again calls onTabReselected instead.
		fullNameMode = !fullNameMode;
		if (adapter == null) {
			setupList();
		} else {
			adapter.setShowFullName(fullNameMode);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Joins the names at the given positions, each followed by a space, as full class names or as
	 * the part after the last dot. For example, "com.ex.SyncService" gives "SyncService"; a name
	 * without a dot stays whole because lastIndexOf returns -1.
	 */
	final String buildNameList(HashSet<Integer> items) {
		StringBuilder nameList = new StringBuilder();
		if (adapter.isShowFullName())
			for (int idx : items) {
				nameList.append(adapter.getService(idx).name);
				nameList.append(ServiceUtils.SPACE);
			}
		else {
			for (int idx : items) {
				String fullName = adapter.getService(idx).name;
				nameList.append(fullName.substring(fullName.lastIndexOf(".") + 1));
				nameList.append(ServiceUtils.SPACE);
			}
		}
		return nameList.toString();
	}

	/**
	 * Creates the callback once and returns that same instance afterwards.
	 */
	private ServiceMultiSelectCallback getMultiChoiceCallback() {
		if (multiChoiceCallback == null)
			multiChoiceCallback = new ServiceMultiSelectCallback(this);
		return multiChoiceCallback;
	}
}
