/*
 * Static helpers for the app's storage: they read and write the default SharedPreferences, build
 * paths under the internal files directory, check free space, test whether a directory tree holds
 * only zero-length files, delete the cache directory, copy files, and move the monster SAC tree
 * from internal files to the cache. Most methods take their Context from
 * MainActivity.getInstance(), so that instance must exist before they run. The path builders store
 * their result in the static sFilePath, and each call overwrites what the previous one left there.
 */
package jp.cytatix.pocolondungeons;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * パス取得やファイル変更（コピーや削除）、設定値の読み書きなどの周辺処理を行うクラス。
 */
public class GRFileUtility {
	/**
	 * Last path returned by getFullPathFileName or getFullPathFileNameExt; each call replaces it.
	 */
	private static String sFilePath;
	public static final String ASSERT_MSG = "";
	
    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * no write result is reported.
     */
    public static void setPreferenceValue(String aKey, String aValue) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
    	Editor editor = pref.edit();
    	editor.putString(aKey, aValue).apply();
    }

    public static void setPreferenceValue(String aKey, int value) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
    	Editor editor = pref.edit();
    	editor.putInt(aKey, value).apply();
    }

    /**
     * The result is the files directory's absolute path plus File.separator, so a directory
     * /x/files gives /x/files/.
     */
    private static String caseInternal( MainActivity mainActivity, String aFileName ){

		mainActivity.getFileStreamPath(aFileName);
		
		// android.content.Context#getFilesDir
		File dir = mainActivity.getFilesDir();
		// java.io.File#getAbsolutePath
		String absolutePath = dir.getAbsolutePath();
		
		sFilePath = absolutePath + File.separator;
		
		return sFilePath;
	}

    /**
     * The comparison is strict: with 100 bytes free, a 100-byte download gives false and a 99-byte
     * one gives true.
     */
    public static boolean checkDownloadable(long downloadFileSize) {
    	boolean downloadFlag ;
    	
    	File filesDir = MainActivity.getInstance().getFilesDir();
    	long freeSpace = filesDir.getFreeSpace();
    	if(freeSpace > downloadFileSize) {
    		downloadFlag = true;
    	}else {
    		downloadFlag = false;
    	}
    	return downloadFlag;
	}

    /**
     * Returns true when every regular file in the tree, at any depth, has length 0, and an empty
     * directory also counts as empty. dir must be a directory, because listFiles returns null
     * otherwise.
     */
    public static boolean checkEmpty( File dir ){
		boolean checkEmpty = true;
		// dirそのものの中身をチェック
		for (File file : dir.listFiles())
		{
			// 前のをチェックしてfalseならもうチェックする必要なし。
			if( !checkEmpty ) break;

			if( file.isFile()){
				checkEmpty = checkEmpty && (file.length() == 0);
			}
			else if ( file.isDirectory() ) {
				checkEmpty = checkEmpty && checkEmpty( file );
			}
			// MEMO ここにisDirectoryがあるので、isFileと排他的な関係。
		}
		
		return checkEmpty;
	}

    /**
     * The cache directory itself is removed as well as its contents.
     */
    public static boolean clearCacheFiles() {
    	return deleteDir( MainActivity.getInstance().getCacheDir() );
	}

	/**
	 * 全ての設定値を元に戻す。
	 */
    public static void clearPreferenceValue() {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
    	Editor editor = pref.edit();
    	editor.clear().apply();
    }

    public static void copyFile(File src, File dst) throws IOException {
        // dst is opened inside the try, so the input channel is closed even if that fails.
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            // Creates dst, or truncates an existing dst, before copying from position 0.
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

	/**
	 * Deletes depth-first, and a plain file skips the loop and is deleted directly. At the first
	 * child that fails it returns false and leaves the remaining children in place.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String child : children) {
				File file = new File(dir, child);
				boolean deleteDir = deleteDir(file);

				// 削除失敗したらもう終わり。
				if (!deleteDir) {
					return false;
				}
			}
		}

		// This runs after the children are gone, because File.delete cannot remove a non-empty
		// directory.
		return dir.delete();
	}

    public static String getFullPathFileName( String aFileName ) {
		return sFilePath = caseInternal( MainActivity.getInstance(), aFileName );
	}
    
    /**
     * Plain concatenation, so path must carry its own trailing separator: ("/a/", "b", "png")
     * gives /a/b.png.
     */
    public static String getFullPathFileNameExt(String path, String fileName, String ext) {
    	sFilePath = path + fileName + "." + ext;
    	
    	return sFilePath;
    }

	/**
	 * HighArch済みの端末かハイスペック端末か
	 */
    public static boolean getHighSpecFlag() {
		return true;
	}

    public static boolean getPreferenceBooleanValue(String aKey, boolean defaultValue) {
    	Log.d("GRFileUtilityJNI", "getPreferenceBooleanValue: "+aKey + ", defaultValue " + defaultValue);
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
    	boolean retValue = pref.getBoolean(aKey, defaultValue);
    	Log.d("GRFileUtilityJNI", "getValue: " + retValue);
    	return retValue;
    }

    public static int getPreferenceIntValue(String aKey) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
		// Returns -1 when the key is missing.
		return pref.getInt(aKey, -1);
    }

    public static String getPreferenceStringValue(String aKey){
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
    	return pref.getString(aKey, "");
    }

    public static String getTitleMovieFileFullPath() {
    	return "";
	}

	/**
	 * Copies each entry into destFile, recursing into directories, then deletes the source entry.
	 * The filter tests the whole destination path, so if the destFile path already contains
	 * timing, /share or /BMN, every entry is skipped, and skipped entries stay in srcFile.
	 */
	public static void moveDirectoryForMonsterSAC(File srcFile, File destFile) throws IOException {
		for (File element : srcFile.listFiles()) {
			String destPath = destFile.getAbsolutePath() + File.separator + element.getName();

			if(destPath.indexOf("timing")== -1 && destPath.indexOf("/share")== -1 && destPath.indexOf("/BMN")== -1){//timing・share・BMNを含むパスは対象外

				File elm = new File(destPath);


				if (element.isFile()) {
					copyFile(element, elm);
				} else if (element.isDirectory()) {
					elm.mkdir();
					moveDirectoryForMonsterSAC(element, elm);
				}

				// For a directory this succeeds only if the recursion emptied it, so a directory
				// that still holds skipped entries stays.
				element.delete();
			}
		}
	}

	/**
	 * モンスターSACファイルをファイルキャッシュに移動する処理
	 */
	public static void moveMonsterSACToCache() {
		System.out.println("monster sac move");

		Context lContect = MainActivity.getInstance();
		String sac_dir = lContect.getFilesDir().getAbsolutePath() + "/Download/common/sac/monster";
		try {
			//sacデータの移動
			File srcFile = new File(sac_dir);
			if (srcFile.exists()) {
				String sac_dir_cache = lContect.getCacheDir().getAbsolutePath() + "/Download/common/sac/monster";
				File destFile = new File(sac_dir_cache);
				if (!destFile.exists()) {
					destFile.mkdirs();
				}
				moveDirectoryForMonsterSAC(srcFile, destFile);
				//古いモンスファイル消す
				if (srcFile.exists()) {
					srcFile.delete();
				}
			} else {
				System.out.println("monster sac not exist in internal");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void setPreferenceBooleanValue(String aKey, boolean value) {
    	Log.d("GRFileUtilityJNI", "setPreferenceBooleanValue: "+aKey + ", value " + value);
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.getInstance());
    	Editor editor = pref.edit();
    	editor.putBoolean(aKey, value).apply();
    }
}
