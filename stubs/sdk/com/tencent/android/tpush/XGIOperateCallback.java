/*
 * Stand-in for the XG push SDK's XGIOperateCallback: receives the outcome of a push
 * registration or unregistration.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
