package com.velnovel.android.da.common.utilities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Telephony;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.google.i18n.phonenumbers.Phonenumber;
import com.velnovel.android.da.common.BuildConfig;
import com.velnovel.android.da.common.sdk.entities.CheckInReasonEnum;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utility functions used for various purposes
 */
public class Util {
	private static final String TAG = "Util";

	//region Constants
	private static final String DEFAULT_SHA_SALT = Long.valueOf((long) (Math.E * Math.pow(10, 15))).toString();
	private static final byte[] AUTH_HEADER_FORMAT = {};
	private static final String DEFAULT_XOR_KEY = "";
	private static final String FLAVOR_INTEGRATION = "integration";
	private static final String FLAVOR_STAGING = "staging";
	//endregion

	/**
	 * Returns a GUID (globally unique identifier)
	 *
	 * @return String guid
	 */
	public static String getGuid() {
		return String.valueOf(UUID.randomUUID());
	}

	/**
	 * Checks if a file exists at a specified full path
	 *
	 * @param fullPath {@link String}
	 * @return boolean true if the file is found, otherwise false
	 */
	public static boolean fileExists(String fullPath) {
		boolean value = false;
		try {
			File file = new File(fullPath);
			if (file.isFile() && file.canRead()) {
				value = true;
			}
		} catch (Exception ex) {
			value = false;
		}
		return value;
	}

	/**
	 * Checks if an email address is valid
	 *
	 * @param email {@link String}
	 * @return boolean true if the email address is valid, otherwise false
	 */
	public static boolean isEmailValid(String email) {
		String emailPattern = "";
		return Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE).matcher(email).matches();
	}

	public static String xOrString(byte[] str) {
		return xOrString(DEFAULT_XOR_KEY, str);
	}

	public static String xOrString(String key, byte[] str) {
		// A blanked key decodes nothing.
		if (key.isEmpty())
			return "";
		StringBuilder built = new StringBuilder();
		for (int current = 0; current < str.length; current++) {
			char s = (char) str[current];
			char k = key.charAt(current % key.length());
			built.append((char) (s ^ k));
		}
		return built.toString();
	}

	public static String generateAuthSecret(String URI) {
		String AppId = xOrString(BuildConfig.API_APP_ID);
		String SHASum1 = xOrString(BuildConfig.API_PACKAGE_NAME);
		SHASum1 = sha256WithSalt(SHASum1);

		String SaltKey2 = Long.valueOf((long) (Math.PI * Math.pow(10, 15))).toString();
		SHASum1 = sha256WithSalt(SHASum1, SaltKey2);

		int SaltKey3 = -1;
		Random rand = new SecureRandom();
		while (SaltKey3 < 0) {
			SaltKey3 = rand.nextInt();
		}

		String AppendedString = AppId + URI + SHASum1 + SaltKey3;

		String FinalSHA = null;
		try {
			MessageDigest SHA256 = MessageDigest.getInstance("SHA-256");  // 256 is 32 bytes
			SHA256.update(AppendedString.getBytes());
			byte[] SHABytes = SHA256.digest();
			StringBuilder SHASum2 = new StringBuilder();
			for (byte SHAByte : SHABytes) {
				SHASum2.append(Integer.toString((SHAByte & 0xFF) + 0x100, 16).substring(1));
			}
			String FinalShaString = SHASum2.toString();
			String FinalHeader = xOrString(AUTH_HEADER_FORMAT);
			FinalSHA = String.format(FinalHeader, AppId, URI, FinalShaString, SaltKey3);

		} catch (NoSuchAlgorithmException ignore) {
		}

		return FinalSHA;
	}


	private static String sha256WithSalt(String String1) {
		return sha256(String1 + DEFAULT_SHA_SALT);
	}

	private static String sha256WithSalt(String String1, String SaltKey) {
		return sha256(String1 + SaltKey);
	}

	public static String sha256(String value) {
		String SHA256 = null;
		try {
			StringBuffer hexString = new StringBuffer();
			byte betterthanSHA256[] = MessageDigest.getInstance("SHA-256").digest(value.getBytes());

			for (byte b : betterthanSHA256) {
				hexString.append(String.format("", b));
			}
			SHA256 = hexString.toString();

		} catch (NoSuchAlgorithmException e) {

		} catch (Exception e) {
		}
		return SHA256;
	}

	/**
	 * Function to MD5-hash a string and return the result.
	 *
	 * @param value {@link String} value to hash
	 * @return {@link String} hashed value
	 */
	public static String md5(String value) {
		String MD5 = null;
		try {
			StringBuffer hexString = new StringBuffer();
			byte betterthanMD5[] = MessageDigest.getInstance("").digest(value.getBytes());

			for (byte b : betterthanMD5) {
				hexString.append(String.format("", b));
			}
			MD5 = hexString.toString();

		} catch (NoSuchAlgorithmException e) {

		} catch (Exception e) {
		}
		return MD5;
	}

	/**
	 * Get the first time that the app was installed.
	 *
	 * @return the original install time in milliseconds.
	 */
	public static long getOriginalInstallTime(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(getAppPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, "PackageManager - NameNotFound Exception");
		}

		long firstInstallTimeInMilliseconds = packageInfo != null ? packageInfo.firstInstallTime : 0;
		if (firstInstallTimeInMilliseconds == 0) {
			firstInstallTimeInMilliseconds = new Date().getTime();
		}

		new StringBuilder("OriginalInstallTime: ").append(new Date(firstInstallTimeInMilliseconds).toString());

		return firstInstallTimeInMilliseconds;
	}

	/**
	 * Function to do a FileChannel copy from sourceFile to destinationFile provided.
	 *
	 * @param sourceFile      {@link File} source
	 * @param destinationFile {@link File} destination
	 * @return boolean, success or failure
	 */
	public static boolean copyFile(File sourceFile, File destinationFile) {
		Log.format("--> copyFile([%s] -> [%s])", sourceFile, destinationFile);
		boolean bReturn = false;
		FileChannel srcChannel = null, dstChannel = null;
		try {
			srcChannel = new FileInputStream(sourceFile).getChannel();
			if (!destinationFile.exists()) {
				destinationFile.createNewFile();
			}
			dstChannel = new FileOutputStream(destinationFile).getChannel();
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
			bReturn = true;
		} catch (Exception ex) {
		} finally {
			try {
				if (srcChannel != null) {
					srcChannel.close();
				}
				if (dstChannel != null) {
					dstChannel.close();
				}
			} catch (IOException ex) {
			}
			Log.format("<-- copyFile(%s)", bReturn);
		}
		return bReturn;
	}

	public static boolean copyFileCompressed(File sourceFile, File destinationFile) {
		Log.format("--> copyFileCompressed([%s] -> [%s])", sourceFile, destinationFile);
		boolean bReturn = false;
		FileOutputStream fos = null;
		FileInputStream srcChannel = null;
		try {
			srcChannel = new FileInputStream(sourceFile);
			if (!destinationFile.exists()) {
				destinationFile.createNewFile();
			}
			fos = new FileOutputStream(destinationFile);
			DeflaterOutputStream dos = new DeflaterOutputStream(fos);
			int len;
			byte[] buf = new byte[1024];
			do {
				len = srcChannel.read(buf);
				if (len > 0) {
					dos.write(buf, 0, len);
				}
			} while (len >= 0);
			srcChannel.close();
			dos.flush();
			dos.close();
			bReturn = true;
		} catch (Exception ex) {
		} finally {
			try {
				if (srcChannel != null) {
					srcChannel.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ex) {
			}
			Log.format("<-- copyFileCompressed(%s)", bReturn);
		}
		return bReturn;
	}

	/**
	 * Function to output the path of the default data directory for this application
	 */
	public static String getAppDataDir(Context Context) {
		String Path = null;
		try {
			String PackageName = Context.getPackageName();
			PackageInfo PackageInfo = Context.getPackageManager().getPackageInfo(PackageName, 0);
			Path = PackageInfo.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException ex) {
			Log.e(TAG, Log.format("Error [%s]", ex.getMessage()));
		}
		return Path;
	}

	/**
	 * Function to dump the data string to a file with the name tempFile
	 *
	 * @param tempFile {@link String} filename to dump to
	 * @param data     {@link String} data to dump
	 */
	public static void dumpToFile(String tempFile, String data) {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + "/mdm/backup/" + tempFile);
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write(data);
			out.close();
		} catch (Exception ex) {
			Log.format("<--> writeTempFile(%s)", ex.getMessage());
		}
	}

	public static void dumpToFileCompressed(String filePath, String tempFile, String data) {
		try {
			File file = new File(filePath, tempFile);
			OutputStreamWriter out = new OutputStreamWriter(new DeflaterOutputStream(new FileOutputStream(file)));
			out.write(data);
			out.flush();
			out.close();
		} catch (Exception ex) {
			Log.format("<--> writeTempFile(%s)", ex.getMessage());
		}
	}

	/**
	 * Function to recursively delete a directory no matter how nested it is
	 *
	 * @param dir {@link File} directory to delete
	 * @return boolean true if successful
	 */
	public static boolean deleteDirectory(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						deleteDirectory(file);
					} else {
						file.delete();
					}
				}
			}
		}
		return (dir.delete());
	}

	public static boolean zipDir(File ApplicationDirectory, File Zip) {
		boolean Success = false;
		if (!ApplicationDirectory.isDirectory()) {
			ApplicationDirectory.getAbsolutePath();
		} else {
			byte[] Buffer = new byte[1024];
			ZipOutputStream OutputStream = null;
			try {
				FileOutputStream FileOutputStream = new FileOutputStream(Zip);
				OutputStream = new ZipOutputStream(FileOutputStream);
				FileInputStream FileInputStream = null;
				File[] files = ApplicationDirectory.listFiles();

				for (File file : files) {
					OutputStream.putNextEntry(new ZipEntry(file.getName()));

					int len;
					try {
						FileInputStream = new FileInputStream(ApplicationDirectory.getAbsolutePath() + File.separator + file.getName());
						while ((len = FileInputStream.read(Buffer)) > 0) {
							OutputStream.write(Buffer, 0, len);
						}
					} finally {
						if (FileInputStream != null) {
							FileInputStream.close();
						}
					}
				}
				OutputStream.closeEntry();
				Success = true;
			} catch (IOException ex) {
			} finally {
				try {
					if (OutputStream != null) {
						OutputStream.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return Success;

	}

	public static void zipDirRecursively(final String RelativeParentPath, final ZipOutputStream Stream) {

		try {
			File FolderToZip = new File(RelativeParentPath);
			String[] files;

			files = FolderToZip.list();

			byte[] bytesIn = new byte[1024];

			for (String file : files) {
				File anyFile = new File(FolderToZip, file);
				if (!anyFile.isDirectory()) {
					// The dir was not a folder
					FileInputStream fis = new FileInputStream(anyFile);
					Stream.putNextEntry(new ZipEntry(anyFile.getPath()));

					// read the file and write to ZipOutputStream
					int read = 0;
					while ((read = fis.read(bytesIn)) != -1) {
						Stream.write(bytesIn, 0, read);
					}
					fis.close();
				} else {
					// The dir was a folder, do a recursive call
					zipDirRecursively(anyFile.getPath(), Stream);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "Caught an exception: " + ex.getMessage());
		}
	}

	/**
	 * Function to read the file and return its contents line by line
	 *
	 * @param file {@link File} source file used as the input stream.
	 * @return {@link String} file contents line by line separated by "\n".
	 */
	public static String readFileLineByLine(File file) {
		String Line;
		StringBuilder Builder = new StringBuilder();

		try {
			BufferedReader BufferedReader = new BufferedReader(new FileReader(file));
			// Line by line append
			while (true) {
				Line = BufferedReader.readLine();
				if (Line == null) {
					break;
				}
				Builder.append(Line);
				Builder.append("\n");
			}
		} catch (FileNotFoundException ex) {
			Log.format("<--> readFileLineByLine(%s)", ex.getMessage());
		} catch (IOException ex) {
			Log.format("<--> readFileLineByLine(%s)", ex.getMessage());
		}
		return Builder.toString();
	}

	/**
	 * Whether or not device has internet connection.
	 *
	 * @param Context - current application context.
	 * @return true if internet connection is available, false otherwise.
	 */
	public static boolean isInternetConnected(Context Context) {
		ConnectivityManager ConnectivityManager = (ConnectivityManager) Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NetworkInfo = ConnectivityManager.getActiveNetworkInfo();
		return (NetworkInfo != null && NetworkInfo.isAvailable() && NetworkInfo.isConnectedOrConnecting());
	}

	/**
	 * Function to get a pseudorandom integer value within the specified range.
	 *
	 * @param Min {@link Integer} lower bound, inclusive
	 * @param Max {@link Integer} upper bound, exclusive
	 * @return {@link Integer} randomly chosen from the given range between min and max
	 */
	public static int randInt(int Min, int Max) {
		// NOTE: Usually this should be a field rather than a method variable
		// so that it is not re-seeded every call.
		Random Random = new Random();
		return Random.nextInt(Max - Min) + Min;
	}

	/**
	 * Whether or not this is the first installation of this product.
	 *
	 * @param Context - current application context.
	 * @return true if this is the first installation of the app, false otherwise.
	 */
	public static boolean isFirstTimeInstall(Context Context) {
		PackageInfo PackageInfo = null;
		try {
			PackageInfo = Context.getPackageManager().getPackageInfo(getAppPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return !(PackageInfo != null && PackageInfo.firstInstallTime < PackageInfo.lastUpdateTime);
	}

	/**
	 * Get the app package name.
	 *
	 * @return app package name
	 */
	public static String getAppPackageName() {
		String AppPackageName = "com.velnovel.android.da";
		if (!"".isEmpty()){
			int BaseLength = "com.velnovel.android.da".lastIndexOf(".") + 1;
			String NewFlacor = "com.velnovel.android.da".substring(BaseLength);
			AppPackageName = "com.velnovel.android.da".substring(0, BaseLength) + NewFlacor;
		}
		return AppPackageName;
	}

	/**
	 * Get flag to check if the build is for debug.
	 *
	 * @param Context current application context.
	 * @return whether the app is running a debug build or not.
	 */
	public static boolean getIsDebugBuild(Context Context) {
		// Return the value of FLAG_DEBUGGABLE.
		return (Context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Get flag to check if the build is for internal.
	 *
	 * @param Context current application context.
	 * @return whether the app is running an internal build or not.
	 */
	public static boolean getIsInternalBuild(Context Context) {
		// Returns true if the app is built with an internal flavor or if it's a debug build.
		return ("ldaProduction".toLowerCase().contains(FLAVOR_INTEGRATION) ||
				"ldaProduction".toLowerCase().contains(FLAVOR_STAGING)) ||
				Util.getIsDebugBuild(Context);
	}

	/**
	 * Retrieve a reference to the Java method to enable/disable mobile data on Android devices.  This method
	 * is not guaranteed to exist on all Android devices, so the caller must always do a null check on the
	 * returned object before use.  Additionally, this method may be changed or removed without notice in
	 * future Android releases, so any operations using this method should always be wrapped in appropriate
	 * try/catch blocks.
	 *
	 * @param Context - application Context
	 * @return a reference to the hidden Java method on Android devices that allows the setting of mobile data.
	 * WARNING: the returned {@link Method} may be null if this method is not present on the Android device!
	 */
	public static Method getSetMobileDataEnabledMethod(Context Context) {
		Method SetMobileDataEnabledMethod = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// get the hidden method
			SetMobileDataEnabledMethod = connectivityManager.getClass()
					.getDeclaredMethod("setMobileDataEnabled", boolean.class);


			// if unable to get the method, warn and return
			if (SetMobileDataEnabledMethod == null) {
				Log.w(TAG, "Unable to get method [setMobileDataEnabled].");
			}
		} catch (Exception e) {
			Log.e(TAG, "Got exception when call getDeclaredMethod[setMobileDataEnabled]. Exception: " + e.getMessage());
		}
		return SetMobileDataEnabledMethod;
	}

	/**
	 * Explicitly enable or disable mobile data on Android devices using the supplied {@link Method}.  This method
	 * may no longer work in the future due to OS changes, or it may temporarily enable/disable mobile data but
	 * not allow the change to persist in the future.  It is strongly recommended that the caller verify whether
	 * or not this operation succeeded...
	 *
	 * @param Context - application Context
	 * @param Enable  - whether or not to enable (true) or disable (false) mobile data
	 */
	public static void setMobileDataSettingEnabled(Context Context, boolean Enable) {

		ConnectivityManager connectivityManager = (ConnectivityManager) Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method SetMobileDataEnabledMethod = getSetMobileDataEnabledMethod(Context);

		try {
			if (SetMobileDataEnabledMethod != null) {
				if (Enable)
					SetMobileDataEnabledMethod.invoke(connectivityManager, true);
				else
					SetMobileDataEnabledMethod.invoke(connectivityManager, false);
			}
		} catch (Exception e) {
			Log.e(TAG, "Got exception when call setMobileDataEnabledMethod. Exception: " + e.getMessage());
		}
	}

	/**
	 * Get the installer store for the app.
	 *
	 * @param context     main context
	 * @param packageName Package name
	 * @return {@link InstallerStoreEnum} value
	 */
	public static InstallerStoreEnum getInstallerStore(Context context, String packageName) {
		InstallerStoreEnum InstallerStore = InstallerStoreEnum.UNKNOWN;
		PackageManager PackageManager = context.getPackageManager();
		if (null != PackageManager && !StringUtil.isEmpty(packageName)) {
			String Value = PackageManager.getInstallerPackageName(packageName);
			InstallerStore = InstallerStoreEnum.fromInstallerPackageName(Value);
		}
		return InstallerStore;
	}

	/**
	 * Get the default market package identifier as a String, or null if there was an error.
	 *
	 * @param context The current context used for work.
	 * @return The default market package name.
	 */
	public static String getDefaultMarketPackage(Context context) {
		String DefaultMarketPackage = null;
		Intent MarketIntent = new Intent(Intent.ACTION_MAIN);
		MarketIntent.addCategory(Intent.CATEGORY_APP_MARKET);
		PackageManager PackageManager = context.getPackageManager();
		if (null != PackageManager) {
			ResolveInfo DefaultMarketInfo = PackageManager.resolveActivity(MarketIntent, PackageManager.MATCH_DEFAULT_ONLY);
			if (null != DefaultMarketInfo && null != DefaultMarketInfo.activityInfo) {
				DefaultMarketPackage = DefaultMarketInfo.activityInfo.packageName;
			}
		}
		return DefaultMarketPackage;
	}

	/**
	 * Return the installer package name
	 *
	 * @param context     main context
	 * @param packageName Package name
	 * @return installer {@link String} package name
	 */
	public static String getInstallerPackage(Context context, String packageName) {
		String InstallerStore = null;
		PackageManager PackageManager = context.getPackageManager();
		if (null != PackageManager && !StringUtil.isEmpty(packageName)) {
			InstallerStore = PackageManager.getInstallerPackageName(packageName);
		}
		return InstallerStore;
	}

	/**
	 * Function to check if a specific package is present on the device or not
	 *
	 * @param Context     {@link Context}
	 * @param PackageName {@link String} package name
	 * @return boolean true if found on device, false if not
	 */
	public static boolean getIsPackagePresent(Context Context, String PackageName) {
		boolean Output = true;
		PackageManager PackageManager = Context.getPackageManager();
		try {
			PackageManager.getPackageInfo(PackageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException ex) {
			Output = false;
		}
		return Output;
	}

	/**
	 * Function to return the mnc and mcc string normalized to 3digits by appending "0" if needed
	 *
	 * @param Value {@link String} value to transform
	 * @return {@link String} value normalized
	 */
	public static String threeDigitsMccMnc(String Value) {
		String value = Value;
		int length = value == null ? 0 : value.length();
		if ((value != null) && (length < 3)) {
			value = ("000" + value).substring(length);
		}
		return value;
	}

	/**
	 * Function to trim the double quotation marks contained in a string
	 * -- These are usually returned by the default Android API
	 *
	 * @param Value {@link String} value to trim
	 * @return {@link String} value trimmed
	 */
	public static String trimBeginEndDoubleQuotationMarks(String Value) {
		String value = Value;
		int length = value == null ? 0 : value.length();
		if ((length >= 2) && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, length - 1);
		}
		return value;
	}

	/**
	 * Get the version of the OS that is installed on the device
	 *
	 * @return {@link String} OS name and version in a formatted sentence
	 */
	public static String getOSVersionForReporting() {
		return "Android OS " + Build.VERSION.RELEASE;
	}

	/**
	 * Send Sms for the devices Android 4.3 => KK.
	 *
	 * @param context       the context.
	 * @param messageToSend SMS message to send.
	 */
	public static void preKkSendSms(Context context, String messageToSend) {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("sms_body", messageToSend);
		try {
			context.startActivity(smsIntent);
		} catch (ActivityNotFoundException e) {
			//region DEBUG: ONLY DISPLAY A TOAST MESSAGE IF THIS IS A DEBUG BUILD
			if (Util.getIsDebugBuild(context)) {
				Toast.makeText(context, "Sms activity not found", Toast.LENGTH_SHORT).show();
			}
			//endregion
			Log.e(TAG, "preKkSendSms - Caught exception while sending sms: " + e.getMessage());
		}
	}

	/**
	 * Send Sms for the devices Android 4.4(and after) => KK+.
	 *
	 * @param context       the context.
	 * @param messageToSend SMS message to send.
	 */
	@SuppressLint("NewApi")
	public static void postKkSendSms(Context context, String messageToSend) {
		// At least KitKat
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
			if (defaultSmsPackageName != null && !defaultSmsPackageName.isEmpty()) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, messageToSend);
				sendIntent.setPackage(defaultSmsPackageName);
				try {
					context.startActivity(sendIntent);
				} catch (ActivityNotFoundException e) {
					//region DEBUG: ONLY DISPLAY A TOAST MESSAGE IF THIS IS A DEBUG BUILD
					if (Util.getIsDebugBuild(context)) {
						Toast.makeText(context, "Sms activity not found", Toast.LENGTH_SHORT).show();
					}
					//endregion
					Log.e(TAG, "postKkSendSms - Caught exception while sending sms: " + e.getMessage());
				}
			}
		} else {
			Log.w(TAG, "No default sms package");
		}
	}

	/**
	 * Get the retention mask for in integer for the given reason.
	 *
	 * @param reason reason for check in.
	 * @return retention value the the given reason.
	 */
	public static long getRetentionMaskForReason(CheckInReasonEnum reason) {
		long RetentionValue = 0;

		switch (reason) {
			case Day1UserRetention:
				RetentionValue = 1 << 0;
				break;
			case Day7UserRetention:
				RetentionValue = 1 << 1;
				break;
			case Day14UserRetention:
				RetentionValue = 1 << 2;
				break;
			case Day28UserRetention:
				RetentionValue = 1 << 3;
				break;
			default:
				Log.e(TAG, "getRetentionMaskForReason. We shouldn't be here!");
				break;
		}
		return RetentionValue;
	}

	/**
	 * Get the relevant reasons from the retention check in mask value.
	 *
	 * @param mask the retention mask.
	 * @return a list which contains the reasons to check in.
	 */
	public static List<CheckInReasonEnum> getRetentionReasonsFromMask(long mask) {
		List<CheckInReasonEnum> Reasons = new ArrayList<>();

		if ((mask & (1 << 0)) != 0)
			Reasons.add(CheckInReasonEnum.Day1UserRetention);
		if (((mask >> 1) & (1 << 0)) != 0)
			Reasons.add(CheckInReasonEnum.Day7UserRetention);
		if (((mask >> 2) & (1 << 0)) != 0)
			Reasons.add(CheckInReasonEnum.Day14UserRetention);
		if (((mask >> 3) & (1 << 0)) != 0)
			Reasons.add(CheckInReasonEnum.Day28UserRetention);

		return Reasons;
	}

	/**
	 * Function to build pseudo subscriber ID from Mcc and Mnc in case when the IMSI is null.
	 *
	 * @param Mcc current Mcc
	 * @param Mnc current Mnc
	 * @return a new string representing the pseudo IMSI.
	 */
	public static String buildPseudoSubscriberId(String Mcc, String Mnc) {
		return English.format("", normalizeMccOrMnc(Mcc), normalizeMccOrMnc(Mnc), "000000000");
	}

	/**
	 * Validate and normalize Mcc or Mnc values, so they can be used to build a pseudo imsi value.
	 *
	 * @param MccOrMnc the value to valid and normalize
	 * @return a normalized value on success and an invalid default value on fail.
	 */
	public static String normalizeMccOrMnc(String MccOrMnc) {
		String OutputString = "-1";

		// Valid case.
		if (MccOrMnc != null && !MccOrMnc.isEmpty() && MccOrMnc.length() <= 3)
			OutputString = English.format("", "000", MccOrMnc).substring(MccOrMnc.length());

		return OutputString;
	}

	/**
	 * 64-bit number (as a hex string) that is randomly generated when the user first sets up the
	 * device and should remain constant for the lifetime of the user's device. The value may change
	 * if a factory reset is performed on the device. Can be used as alternative device id.
	 *
	 * @param Context - application context
	 * @return the Android ID as a hex string
	 */
	public static String getAndroidId(Context Context) {
		return Settings.Secure.getString(Context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Utility method that sorts a map by values.
	 *
	 * @param Map the map to sort.
	 * @param <K> the class's type of the key.
	 * @param <V> the class's type of the value.
	 * @return the set of the sorted map's entries by value.
	 */
	static public <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> sortMapByValues(Map<K, V> Map) {
		SortedSet<Map.Entry<K, V>> SortedMap = new TreeSet<>(new Comparator<Map.Entry<K, V>>() {
			public int compare(Map.Entry<K, V> E1, Map.Entry<K, V> E2) {
				int Res = E1.getValue().compareTo(E2.getValue());
				return Res == 0 ? 1 : Res;
			}
		}
		);
		SortedMap.addAll(Map.entrySet());
		return SortedMap;
	}

	/**
	 * Function that returns the area code given a {@link Phonenumber.PhoneNumber}. Only fixed line numbers, and mobile
	 * numbers of some country codes, are considered.
	 *
	 * @param PhoneNumber a {@link Phonenumber.PhoneNumber}
	 * @return The area code of the phone number.
	 */
	public static String getAreaCodeForNumber(Phonenumber.PhoneNumber PhoneNumber) {
		// Will be used to check if the number is valid and what type it is.
		PhoneNumberUtil PhoneNumberUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();

		// The national number, which should have the area code embedded in it.
		String NationalNumber = PhoneNumberUtil.getNationalSignificantNumber(PhoneNumber);

		String Region = PhoneNumberUtil.getRegionCodeForNumber(PhoneNumber);
		// The region's national prefix; null when the region has no metadata.
		String RegionMetadata = PhoneNumberUtil.getNddPrefixForRegion(Region, false);
		int AreaCodeLength = 0;

		// Stop if metadata is null.
		if (RegionMetadata != null) {

			if (!RegionMetadata.equals("") || PhoneNumber.isItalianLeadingZero()) {
				PhoneNumberType NumberType = PhoneNumberUtil.getNumberType(PhoneNumber);

				// Check if this number is fixed line, or a mobile number of a country that has area codes.
				boolean fixedLineNumber = (NumberType == PhoneNumberType.FIXED_LINE)
						|| (NumberType == PhoneNumberType.FIXED_LINE_OR_MOBILE)
						|| PhoneNumberUtil.isNumberGeographical(NumberType, PhoneNumber.getCountryCode());

				if (fixedLineNumber) {
					Phonenumber.PhoneNumber Copy;
					if (PhoneNumber.hasExtension()) {
						Copy = new Phonenumber.PhoneNumber();
						Copy.mergeFrom(PhoneNumber);
						Copy.clearExtension();
					} else {
						Copy = PhoneNumber;
					}

					String NonE164Number = PhoneNumberUtil.format(Copy, PhoneNumberFormat.INTERNATIONAL);
					String[] Groups = NonE164Number.split("\\D+");

					if (Groups.length > 3) {

						if (PhoneNumberUtil.getNumberType(PhoneNumber) == PhoneNumberType.MOBILE) {
							int CountryCode = PhoneNumber.getCountryCode();

							/** This has all the countries and case where the mobiletoken should
							 * be appended. */

							boolean IncludeMobileToken = !com.google.i18n.phonenumbers.PhoneNumberUtil.getCountryMobileToken(CountryCode).equals("");

							if (IncludeMobileToken) {
								AreaCodeLength = Groups[2].length() + Groups[3].length();
							} else
								AreaCodeLength = Groups[2].length();
						} else
							AreaCodeLength = Groups[2].length();
					}
				}
			}
		}

		// Return the area code if the number of digits is > 0
		return AreaCodeLength > 0 ? NationalNumber.substring(0, AreaCodeLength) : "";
	}

	/**
	 * Get the available internal storage size in bytes.
	 *
	 * @return the available internal storage size in bytes.
	 */
	public static long getAvailableInternalStorageSize() {
		long AvailableSize = 0;
		try {
			final File DataDirectory = Environment.getDataDirectory();
			StatFs StatFs = new StatFs(DataDirectory.getPath());
			long BlockSize = StatFs.getBlockSize();
			AvailableSize = BlockSize * StatFs.getAvailableBlocks();
		} catch (Exception ex) {
			Log.e(TAG, Log.format("Error [%s]", ex.getMessage()));
		}
		return AvailableSize;
	}

	/**
	 * Get the total internal storage size in bytes.
	 *
	 * @return the total internal storage size in bytes.
	 */
	public static long getTotalInternalStorageSize() {
		long TotalSize = 0;
		try {
			final File DataDirectory = Environment.getDataDirectory();
			StatFs StatFs = new StatFs(DataDirectory.getPath());
			long BlockSize = StatFs.getBlockSize();
			TotalSize = BlockSize * StatFs.getBlockCount();
		} catch (Exception ex) {
			Log.e(TAG, Log.format("Error [%s]", ex.getMessage()));
		}
		return TotalSize;
	}

	/**
	 * Whether or not we are running on an emulator (not an actual device.
	 *
	 * @param Context the application context.
	 * @return true if the device is an emulator, false otherwise.
	 */
	public static boolean getIsEmulator(Context Context) {
		String AndroidId = Settings.Secure.getString(Context.getContentResolver(), Settings.Secure.ANDROID_ID);

		return "sdk".equals(Build.PRODUCT)
				|| "google_sdk".equals(Build.PRODUCT)
				|| AndroidId == null;
	}

	/**
	 * Whether whether or not the device is rooted.
	 *
	 * @param Context the application context.
	 * @return true if the device is rooted, false otherwise.
	 */
	public static boolean getIsRooted(Context Context) {
		boolean Rooted = true;
		boolean IsEmulator = getIsEmulator(Context);
		// Rooted if Superuser.apk is present, or su is present on a non-emulator device
		boolean SuIsPresent = new File("/system/app/Superuser.apk").exists();
		if (!SuIsPresent) {
			File Su = new File("/system/xbin/su");
			if (IsEmulator || !Su.exists())
				Rooted = false;

		}
		return Rooted;
	}

	/**
	 * Get the name of the host application that has integrated the SDK.
	 *
	 * @param Context the application context.
	 * @return the name of the host application.
	 */
	public static String getHostAppName(Context Context) {

		PackageManager PackageManager = Context.getPackageManager();
		ApplicationInfo ApplicationInfo = null;
		try {
			ApplicationInfo = PackageManager.getApplicationInfo(Context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException Error) {
			Log.e(TAG, "Caught a NameNotFoundException. e: " + Error.getMessage());
		}
		final String ApplicationName = (String) (ApplicationInfo != null ? PackageManager.getApplicationLabel(ApplicationInfo) : "Unknown");
		return ApplicationName;
	}

	/**
	 * Get the version name of the host application that has integrated the SDK.
	 *
	 * @param Context the application context.
	 * @return the version name of the host application.
	 */
	public static String getHostAppVersion(Context Context) {

		PackageManager PackageManager = Context.getPackageManager();
		PackageInfo PackageInfo;
		try {
			PackageInfo = PackageManager.getPackageInfo(Context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException Error) {
			Log.e(TAG, "Caught a NameNotFoundException. e: " + Error.getMessage());
			PackageInfo = null;
		}
		final String ApplicationVersion = (PackageInfo != null ? PackageInfo.versionName : "Unknown");
		return ApplicationVersion;
	}
}
