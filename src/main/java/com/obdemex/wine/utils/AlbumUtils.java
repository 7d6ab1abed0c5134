/*
 * Wraps picking, cropping and path lookup for one Activity, which receives each result in
 * onActivityResult under the given request code. A caller opens the album, passes the returned Uri
 * to cutPhoto, then reads the crop from getTempPicUri, or turns any picked Uri into a file path
 * with getImageRealPath. Every file goes to the external cache directory, or to the internal one
 * when there is no external one.
 */
package com.obdemex.wine.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册：选取图片、把选中的图片裁剪到一个临时文件、取得图片Uri对应的本地文件路径
 */
public class AlbumUtils {

	/**
	 * 裁剪结果的临时文件名（固定，另建的AlbumUtils也读得到同一个文件）
	 */
	private static final String TEMP_PIC_NAME = "album_crop_temp.jpg";

	private Activity mActivity;

	public AlbumUtils(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 打开相册选取图片，结果在onActivityResult中以requestCode返回
	 */
	public void openAlbum(int requestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		mActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪图片，裁剪后的图片写到getTempPicUri()
	 */
	public void cutPhoto(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values ask for a square crop.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The crop is written to the file at getTempPicUri instead of coming back as data in the
		// result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempPicUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		mActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁剪后图片的临时文件Uri
	 */
	public Uri getTempPicUri() {
		// Each crop overwrites the previous one, so a caller must read the file before starting
		// another crop.
		return Uri.fromFile(new File(getCacheDir(), TEMP_PIC_NAME));
	}

	/**
	 * 取得图片的本地路径：file的Uri为其路径；content的Uri查询MediaStore的DATA列，没有时把图片复制到缓存目录并返回复制后的路径
	 */
	public String getImageRealPath(Uri uri) {
		// A file Uri already holds the path, so no query is needed.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String imagePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = mActivity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// columnIndex is -1 when the provider has no DATA column, and moveToFirst is false on
			// an empty cursor; either case leaves imagePath null.
			if (columnIndex >= 0 && cursor.moveToFirst()) {
				imagePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		// An empty path counts as missing too. When the copy fails, copyToCache returns an empty
		// string, and this method returns it.
		if (imagePath == null || imagePath.length() == 0) {
			imagePath = copyToCache(uri);
		}
		return imagePath;
	}

	private String copyToCache(Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = mActivity.getContentResolver().openInputStream(uri);
			// createTempFile picks a fresh name on each call, so copies pile up in the cache
			// directory instead of overwriting each other.
			File file = File.createTempFile("album", ".jpg", getCacheDir());
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// Both streams are closed whatever happened; a failure to close is only logged and
			// does not change the returned path.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private File getCacheDir() {
		// getExternalCacheDir gives null when external storage is not available, hence the
		// internal fallback.
		File dir = mActivity.getExternalCacheDir();
		if (dir == null) {
			dir = mActivity.getCacheDir();
		}
		return dir;
	}
}
