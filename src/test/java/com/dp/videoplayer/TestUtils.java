package com.dp.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dp.videoplayer.media_controller.MusicNotifcationController;
import com.dp.videoplayer.utils.FileFilterHelper;
import com.dp.videoplayer.utils.MyDatabaseHelper;
import com.zenvinia.utility.adshelper.AdConfigPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the tests share: the app's singletons outlive a test in Robolectric's sandbox, and
 * FileFilterHelper keeps the external storage folder of the first test that loaded it.
 */
public class TestUtils {

	/** Drops the singletons that hold an earlier test's context, so each test starts afresh. */
	public static void resetSingletons() throws Exception {
		setStatic(MyDatabaseHelper.class, "mInstance", null);
		setStatic(AdConfigPreferences.class, "adConfigPreferences", null);
		setStatic(MusicNotifcationController.class, "notifcationController", null);
	}

	/** The storage folder FileFilterHelper scans, made empty. */
	public static File storage() throws Exception {
		Field field = FileFilterHelper.class.getDeclaredField("MEDIA_PATH");
		field.setAccessible(true);
		File dir = new File((String) field.get(null));
		delete(dir);
		dir.mkdirs();
		return dir;
	}

	/** Creates the file with its folders and returns it. */
	public static File file(File dir, String path) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/** Idles the main looper until the condition holds, giving worker threads up to 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in 10 s");
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
