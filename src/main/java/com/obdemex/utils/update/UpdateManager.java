/*
 * Checks a remote XML descriptor for a newer app version, asks the user, downloads the package to
 * external storage and opens the system installer. checkUpdate fetches and parses on a worker
 * thread, then posts PARSE_XML to mHandler, which compares version codes and shows the notice
 * dialog. Accepting the dialog opens a progress dialog and starts downloadApkThread, which posts
 * DOWNLOAD while bytes arrive and DOWNLOAD_FINISH at end of stream. mHashMap, mSavePath, count,
 * progress and cancelUpdate are shared across these threads.
 */
package com.obdemex.utils.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.tea.android.activity.R;
import com.obdemex.utils.app.AppUtils;
import com.obdemex.utils.common.FileConnectionUtils;
import com.obdemex.utils.common.FileUtils;
import com.obdemex.utils.common.StringUtils;
import com.obdemex.utils.update.broadcast.PkInstallReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UpdateManager {
	/* 下载包安装路径 */
	private String mSavePath;
	/* 记录进度条数量 */
	private int progress;
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	private Context mContext;

	/**
	 * Parsed descriptor fields. The keys read here are version, size, versiondesc, description,
	 * url and name; the map is written by the check thread and read later by the dialogs and the
	 * download thread.
	 */
	private Map<String, String> mHashMap;
	private ProgressDialog mProgressDialog = null;

	/**
	 * Message codes that mHandler switches on.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int PARSE_XML = 3;
	private static final String VERSION = "version";
	private static final String LENGTH = "length";
	/**
	 * Running total of bytes read; it is shown against the progress maximum set from the
	 * descriptor's size.
	 */
	private int count;

	private PkInstallReceiver pkInstallReceiver;

	/**
	 * The package add/remove receiver is registered here and stays registered until mHandler
	 * handles a no-update result or a finished download.
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
		pkInstallReceiver = new PkInstallReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		mContext.registerReceiver(pkInstallReceiver, intentFilter);
	}

	/**
	 * Network and parsing run off the calling thread. Only a non-null parse result is posted; any
	 * exception, such as a missing or non-numeric version, is printed and ends the check silently.
	 */
	public void checkUpdate() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream inStream = FileUtils.getInputStreamFromUrl(
							"http://www.update-server.example:10000/Wine/app/get-android-version/android.xml");
					mHashMap = ParseXmlUtils.parseXml(inStream);
					if (null != mHashMap) {
						String sizeStr = mHashMap.get("size");
						// An empty size becomes 0, which is then used as both the displayed size
						// and the progress maximum.
						int size = StringUtils.isEmpty(sizeStr) ? 0 : Integer
								.parseInt(sizeStr);
						Map<String, Integer> map = new HashMap<String, Integer>();
						map.put(VERSION,
								Integer.valueOf(mHashMap.get(VERSION)));
						map.put(LENGTH, size);
						Message msg = new Message();
						msg.what = PARSE_XML;
						msg.obj = map;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds
	 * UpdateManager; dialogs and toasts are shown there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// 设置进度条
				mProgressDialog.incrementProgressBy(progress);
				// Sets the bar to the absolute byte count, which matches the byte-based maximum.
				mProgressDialog.setProgress(count);
				break;
			case DOWNLOAD_FINISH:
				installApk();
				if (null != pkInstallReceiver) {
					mContext.unregisterReceiver(pkInstallReceiver);
				}
				break;
			case PARSE_XML:
				Map<String, Integer> map = (Map<String, Integer>) msg.obj;
				int newVersionCode = map.get(VERSION);
				int length = map.get(LENGTH);
				int currentVersionCode = AppUtils.getVersionCode(mContext);

				// An update is offered only when the remote version code is strictly greater; an
				// equal or lower one shows a toast and unregisters the receiver.
				if (newVersionCode > currentVersionCode) {
					showNoticeDialog(length);
				} else {
					Toast.makeText(mContext, R.string.soft_update_no,
							Toast.LENGTH_LONG).show();
					if (null != pkInstallReceiver) {
						mContext.unregisterReceiver(pkInstallReceiver);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private void showNoticeDialog(final int length) {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.softupdate_progress, null);
		TextView tvVersion = (TextView) view
				.findViewById(R.id.vesion_num_textview);
		TextView tvSize = (TextView) view.findViewById(R.id.file_size_textview);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.update_content_layout);
		tvVersion.setText(mHashMap.get("versiondesc"));
		// Converts bytes to megabytes and keeps at most two decimals. For example, 2345678 gives
		// "2.345678", which is cut at index 4 to "2.34M", while 5000000 gives "5.0", which
		// Math.min keeps whole as "5.0M".
		String sizeStr = Double.toString(length / 1000000.0);
		// 保留两位小数，小数位不足时取整个字符串
		String desc = sizeStr.substring(0,
				Math.min(sizeStr.length(), sizeStr.indexOf(".") + 3)) + "M";
		tvSize.setText(desc);
		// Semicolon-separated change notes each become a numbered line; "a;b" shows "1.a" and
		// "2.b".
		String[] updateContetnts = mHashMap.get("description").split(";");
		for (int i = 0; i < updateContetnts.length; i++) {
			TextView tv = new TextView(mContext);
			tv.setText((i + 1) + "." + updateContetnts[i]);
			tv.setTextSize(16);
			layout.addView(tv);
		}
		builder.setView(view);

		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						showDownloadDialog(length);
					}
				});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	public void showDownloadDialog(int length) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.soft_updating);
		// The back key cannot close the dialog; only the cancel button sets cancelUpdate, which
		// the download loop checks after each write.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(length);
		mProgressDialog.setButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						mProgressDialog.dismiss();
						// 设置取消状态
						cancelUpdate = true;
					}
				});
		mProgressDialog.show();
		// 下载文件
		downloadApk();
	}

	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					StringBuffer sb = new StringBuffer();
					sb.append(Environment.getExternalStorageDirectory() + "/")
							.append("download");
					mSavePath = sb.toString();
					// The length reported by the response is the base for the percentage; 512000
					// of 1024000 bytes gives 50.
					UpdateDatas datas = FileConnectionUtils
							.getDatasFromUrl(mHashMap.get("url"));
					int length = datas.getLength();
					InputStream is = datas.getIn();
					// 创建文件
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdir();
					}
					// 只取文件名，安装包只写在下载目录内
					File apkFile = new File(mSavePath, new File(mHashMap.get("name")).getName());
					FileOutputStream fos = new FileOutputStream(apkFile);
					int numread;
					byte buf[] = new byte[1024];
					// 写入到SD
					while (true) {
						numread = is.read(buf);
						count += numread;
						// 计算进度
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A read of zero or less ends the loop and posts DOWNLOAD_FINISH; a cancel
						// exits without that message, so no install starts.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
						if (cancelUpdate) {
							break;
						}
					}
					fos.close();
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mProgressDialog.dismiss();
		}
	};

	/**
	 * Rebuilds the download path and returns quietly if the file is absent, for example when
	 * storage was not mounted. Otherwise it sends ACTION_VIEW with a file URI and the APK MIME
	 * type to hand the package to the system installer.
	 */
	private void installApk() {
		File apkfile = new File(mSavePath, new File(mHashMap.get("name")).getName());
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
