/*
 * Registers itself for ServiceUtils.REFRESH_ACTION broadcasts on the loader's context as soon as
 * it is built. Each broadcast marks the loader's content as changed, which triggers a reload;
 * AppLoader.onReset unregisters it.
 */
package cn.wq.disableservice.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.wq.disableservice.ServiceUtils;

class PackageChangeReceiver extends BroadcastReceiver {
	final AppLoader loader;
	
	PackageChangeReceiver(AppLoader loader) {
		this.loader = loader;
		// 接收自己的数据改变广播
		IntentFilter filter = new IntentFilter(ServiceUtils.REFRESH_ACTION);
		loader.getContext().registerReceiver(this, filter);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// 因为数据改变，所以重新加载
		loader.onContentChanged();
	}

}
