/*
 * File and image-cache helpers. The cache, upload, category-image and persist directories all
 * resolve through getSpecialDir, which roots them on external storage when it is mounted and on
 * the app cache dir otherwise, creating them on demand. The image paths come from IMAGECACHE
 * entries. Bitmaps are written in an IMAGECACHE entry's format and quality, and read back by
 * decoding the smallest cached file matched for a URL's file name. removeCache deletes files in
 * two of those directories, then has LoaderConstant drop its file cache.
 */
package com.lorvenia.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorvenia.activity.base.LoaderConstant;
import com.lorvenia.enums.IMAGECACHE;
import com.lorvenia.util.base.KeywordFileFilter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {
	
	private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * persist info dir path: lorvenia/.data under the external storage or the app cache dir
     */
    private static final String PERSIST_INFO_PATH = String.format("%smeishixing%s.data", File.separator, File.separator);
	
	/**
	 * Reads at most the first 1024 bytes, in one read call, into an in-memory stream. A missing
	 * file or read error returns null. Closing a ByteArrayInputStream has no effect, so the
	 * returned stream stays readable.
	 */
	public static ByteArrayInputStream getBisFromFile(String filepath) {
		final byte[] bs = new byte[1024];
		ByteArrayInputStream bais = null;
        FileInputStream fins = null;
		try {
			fins = new FileInputStream(filepath);
			final int count = fins.read(bs);
			bais = new ByteArrayInputStream(bs, 0, count);
		} catch (final FileNotFoundException e) {
						
		} catch (final IOException e) {
            
        }

        CommonUtil.closeStream(fins);
        CommonUtil.closeStream(bais);
		return bais;
	}

	/**
	 * 通过Uri找到相应的 Image
     *
     * load the smallest file from image url
     *
	 * @param uri
	 * @param context
	 * @return
	 */
	public static Bitmap getLeastBitmapByUrl(String uri, Context context) {
		final String urlName = CommonUtil.splitFileName(uri);
		final File dir = getCacheDir(context);
		// Only the URL's last path segment is used for matching. If the directory cannot be
		// listed, listFiles gives null; that case and an empty match both return a null bitmap.
		final File[] list = dir.listFiles(new KeywordFileFilter(urlName));

        Bitmap bitmap = null;
		if (list != null && list.length > 0) {
            final List<File> listfile = Arrays.asList(list);

            // Ascending byte length puts the smallest match first. Arrays.asList writes through to
            // the array, so list[0] in the log below is the same file.
            Collections.sort(listfile, new Comparator<File>() {
				@Override
				public int compare(File lhs, File rhs) {
                    return Long.compare(lhs.length(), rhs.length());
                }
			});
            
            // Running out of memory while decoding is caught and leaves the result null.
            try {
                bitmap = BitmapFactory.decodeFile(listfile.get(0).getAbsolutePath());
				MSX.print(TAG, "load bitmap from uri: " + list[0].getAbsolutePath());
            }catch (OutOfMemoryError e) {
                MSX.print(TAG, "out of memory error: " + uri);
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
		}

        
        return bitmap;
	}

	/**
	 * path is appended directly, so it must begin with a separator, e.g. "/lorvenia/.data". The
	 * base is external storage when it is mounted, otherwise the app cache dir. The directory is
	 * created if it is absent.
	 */
	private static File getSpecialDir(String path, Context context) {
		final File file;
		if (isHasSd()) {
			file = new File(Environment.getExternalStorageDirectory() + path);
		} else {
			file = new File(context.getCacheDir() + path);
		}

		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getPLaceCategoryImgDir(Context context) {
		return getSpecialDir(IMAGECACHE.PLACE_CATEGORY.image_dir, context);
	}

	public static File getPersistInfoDir(final Context context) {
		return getSpecialDir(PERSIST_INFO_PATH, context);
	}

	public static File getUploadDir(Context context) {
		return getSpecialDir(IMAGECACHE.UPLOAD.image_dir, context);
	}

	public static File getCacheDir(final Context context) {
		return FileUtil.getSpecialDir(IMAGECACHE.COMMON.image_dir, context);
	}

    /**
     * Writes in enumCache's image_type and image_quality, creating the file if needed. A null or
     * recycled bitmap and any write error are only logged, never thrown.
     */
    public static void saveBmpToSd(final Bitmap bm, final File file, final IMAGECACHE enumCache) {
		if ((null != bm) && (!bm.isRecycled())) {
			boolean isSaved = true;

			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				final OutputStream outStream = new FileOutputStream(file);
				try {
					bm.compress(enumCache.image_type,
							enumCache.image_quality, outStream);
					outStream.flush();
				} finally {
					// Closing in finally releases the file even when compress or flush throws; the
					// outer catches then mark the save as failed.
					outStream.close();
				}
			} catch (final FileNotFoundException e) {
				isSaved = false;
				MSX.print(TAG, "saveBmpToSd-FileNotFoundException: "
						+ e.toString());
			} catch (final IllegalStateException e) {
				isSaved = false;
				MSX.print(TAG, "saveBmpToSd-IllegalStateException: "
						+ e.toString());
			} catch (final IOException e) {
				isSaved = false;
				MSX.print(TAG, "saveBmpToSd-IOException: "
						+ e.toString());
			}

			if (isSaved) {
				MSX.print(TAG, "Image saved tosd: "
						+ file.getAbsolutePath());
			}
		} else {
			MSX.print(TAG, " trying to save null or recycle bitmap");
		}
	}
	
	/**
	 * Deletes the entries listed directly in the common cache and place-category dirs. File.delete
	 * fails on a non-empty subdirectory, so nested contents remain.
	 */
	public static void removeCache(Context context) {
		final ArrayList<File> files = new ArrayList<File>();
		Collections.addAll(files, getCacheDir(context).listFiles());
		Collections.addAll(files, getPLaceCategoryImgDir(context).listFiles());

		for (File file : files) {
			file.delete();
		}
		
		LoaderConstant.getInstance(context).removeFileCache();
		
		MSX.print(TAG, "Clear Image cache-files ");
	}

	/**
	 * Only the MEDIA_MOUNTED state counts, so read-only media falls back to the cache dir.
	 */
	private static boolean isHasSd() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 将content uri转换为传统的图片文件路径
	 * 
	 * @param imageUri
	 * @return
	 */
	public static File convertFileFromConentUri(Uri imageUri, Context context) {
		// Reads the file path from the MediaStore DATA column of the first row; null when there is
		// no cursor, no row or no path.
		File file = null;

		String[] imgs = { MediaStore.Images.Media.DATA }; 
        Cursor actualimagecursor = context.getContentResolver().query(imageUri,imgs, null, null, null);
        if (actualimagecursor == null) {
            return null;
        }
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks the
            // column; the finally still closes the cursor.
            int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (actualimagecursor.moveToFirst()) {
                String img_path = actualimagecursor.getString(actual_image_column_index);
                if (img_path != null) {
                    file = new File(img_path);
                }
            }
        } finally {
            actualimagecursor.close();
        }

		return file;
	}

	
	/**
	 * 文件拷贝
	 */
	public static void copyFile(String fileFromPath, String fileToPath) throws Exception {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fileFromPath);
			out = new FileOutputStream(fileToPath);

			// The number of 1024-byte reads is the ceiling of available / 1024: 2500 bytes gives 2
			// + 1 = 3 loops, and 2048 gives exactly 2.
			int length = in.available();
			int len = 0;
			if (length % 1024 == 0) {
				len = length / 1024;
			} else {
				len = length / 1024 + 1;
			}
			byte[] temp = new byte[1024];
			for (int i = 0; i < len; i++) {
				int read = in.read(temp);
				// only the bytes actually read belong to the file
				if (read > 0) {
					out.write(temp, 0, read);
				}
			}
		} finally {
			// Both streams are closed here, and any exception still propagates through the throws
			// clause.
			if (in != null) {
			    in.close();
			}
			
			if (out != null) {
			    out.close();
			}
		}
	}
	
	public static void updateMedia(String filepath, Context context) {
        // Asks the media scanner to index this one path with no MIME hint and no completion
        // callback, so it appears in MediaStore queries.
        MediaScannerConnection.scanFile(context, new String[]{filepath}, null, null);
	}
}
