/*
 * Supplies static helpers for a game host: deciding whether bundled resources must be released
 * again, assembling and loading a native shared library, and answering device queries such as
 * Wi-Fi, emulator, root, launcher shortcut, and installed or running apps, plus share, open-URL
 * and install intents. The library path runs loadSharedLibrary → selectSharedLibrary →
 * buildSharedLibrary → copyAssetsFileToExternalFileDir: numbered asset parts are copied under
 * externalFileDir/libs, and the chosen file is then copied into internalFileDir and loaded from
 * there. Most methods read shared static state in EglsBase (gameActivity, packageName, the file
 * dirs, deviceABIS), so it must be filled before any call. selectSharedLibrary also writes
 * EglsBase.soType. The class keeps two lazy caches of its own: the installed-app list and the root
 * state.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.norlavex.manager.bean.AGMInstalledAppInfo;
import com.norlavex.manager.bean.AGMPropBase;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.manager.processes.AGMProcessManager;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AGMSystem {

    /**
     * Returns true on first run. Otherwise it reads the "is_update_apk" meta-data flag. Without
     * the flag, a release is needed when the external version is below the assets version, e.g.
     * "1.2.0" → 1002000 against "1.3.0" → 1003000 gives true. With the flag, it records the assets
     * version as released and returns false. Only the first-run check uses the parameter; the
     * package lookup goes through EglsBase.gameActivity.
     */
    public static boolean isNeedRelease(Activity gameActivity) {
        if (AppUtil.isFirstRun(gameActivity)) {
            return true;
        }
        // Both codes fall back to 0 when their prop file or "version" key is missing, so an
        // unreadable external file compares as older than any positive assets version.
        int sdCardVersionCode = getSDVersionCode();
        int assetsVersionCode = getAssetsVersionCode();

        boolean updateApk = false;
        ApplicationInfo info;
        try {
            info = EglsBase.gameActivity.getPackageManager().getApplicationInfo(EglsBase.packageName, PackageManager.GET_META_DATA);
            // A failed package lookup leaves updateApk false, which falls through to the plain
            // version comparison.
            updateApk = info.metaData.getBoolean("is_update_apk", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!updateApk) {
            return sdCardVersionCode < assetsVersionCode;
        } else {
            // Writing the assets version into version.prop makes both codes equal, so a later call
            // without the flag also answers false.
            HashMap<String, String> kvs = new HashMap<>();
            kvs.put("version", assetsVersionCode + "");
            FileUtil.savePropFile(new File(EglsBase.externalFileDir + File.separator + "version.prop"), kvs);
            return false;
        }
    }

    /**
     * Loads the native library from a private copy in internalFileDir, named after the source file
     * that selectSharedLibrary picks. A missing or empty private copy is rebuilt from the source
     * first. An existing copy is loaded only if its byte length matches the source's length; a
     * mismatch returns false without a rebuild. Exceptions thrown while building or loading are
     * logged and reported as false.
     */
    public static boolean loadSharedLibrary() throws IOException {
        if (AGMNativeHelper.isLoaded()) {
            return true;
        }
        // When no library is found, this is the libs directory itself, so the private path ends in
        // "libs".
        File sourceFile = selectSharedLibrary();
        String privatePath = EglsBase.internalFileDir + File.separator + sourceFile.getName();
        File privateFile = new File(privatePath);
        try {
            if (!privateFile.exists() || privateFile.length() == 0) {
                AGMTester.printDebug("AGMSystem -> loadSharedLibrary():reinit privateLibFile");
                if (!buildSharedLibrary()) {
                    return false;
                }
                System.load(privatePath);
            } else {
                AGMTester.printDebug("AGMSystem -> loadSharedLibrary():load privateLibFile");
                // Byte length is the only staleness test. A source of a different size blocks
                // loading until the private copy is removed.
                if (privateFile.length() != sourceFile.length()) {
                    return false;
                }
                System.load(privatePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // A private file that is still absent after loading is reported with the AGMERR:011 toast.
        if (privateFile.exists()) {
            return true;
        } else {
            AGMTester.toast(EglsBase.gameActivity, "AGMERR:011");
            return false;
        }
    }

    /**
     * Finds a library source and streams it into internalFileDir. Step 1 takes a file that
     * selectSharedLibrary already finds. Otherwise steps 2 and 3 copy numbered parts from
     * assets/libs and its ABI subfolders under externalFileDir/libs. Step 4 runs the selection
     * again. The method returns false with the AGMERR:009 toast only when that second selection
     * still finds no file.
     */
    public static boolean buildSharedLibrary() throws IOException {
        //step1.try to get the file in the resource folder
        String resourceLibFilePath = selectSharedLibrary().getAbsolutePath();
        AGMTester.printDebug(resourceLibFilePath);
        File resourceLibFile = new File(resourceLibFilePath);
        InputStream inputStream;
        if (resourceLibFile.exists() && resourceLibFile.isFile()) {
            AGMTester.printDebug("AGMSystem -> buildSharedLibrary():get the shared library in the root resource path");
            inputStream = new FileInputStream(resourceLibFile);
        } else {
            //step2.try to get the file in the assets default folder
            AGMTester.printDebug("AGMSystem -> buildSharedLibrary():need to recopy the shared library from the assets dir");
            // The top-level listing holds both part files and ABI folders. Entries containing
            // ".so" count as parts; every other entry is queued as a folder for step 3.
            String[] fileOrDirList = AGMHelper.getInstance().getAssetManager().list("libs");
            List<String> dirList = new ArrayList<>();
            int copyCount = 0;
            String srcFilePathTemp = null;
            boolean isDirReady = false;
            for (int i = 0; i < fileOrDirList.length; i++) {
                if (fileOrDirList[i].contains(".so")) {
                    copyCount++;
                    if (!isDirReady) {
                        // Only the first ".so" entry names the target, with every digit stripped.
                        // For example, "libgame0.so" and "libgame1.so" give "libs/libgame.so" with
                        // copyCount 2. Digits in the base name are stripped too.
                        srcFilePathTemp = "libs" + File.separator + fileOrDirList[i].replaceAll("\\d+", "");
                        isDirReady = true;
                    }
                } else {
                    dirList.add("libs" + File.separator + fileOrDirList[i]);
                }
            }
            if (copyCount > 0) {
                AGMTester.printDebug("AGMSystem -> buildSharedLibrary():get the shared library in the default assets dir = assets"
                        + File.separator + "libs");
                // A final file that is still empty is retried up to 3 more times inside the copy
                // helper.
                copyAssetsFileToExternalFileDir(srcFilePathTemp, copyCount, 3);
                AGMTester.printDebug("AGMSystem -> buildSharedLibrary():recopy the shared library to the root resource dir");
            } else {
                AGMTester.printDebug("AGMSystem -> buildSharedLibrary():can not get the shared library in the default assets dir = "
                        + "assets" + File.separator + "libs");
                AGMTester.printDebug("AGMSystem -> buildSharedLibrary():will try to get the shared library in the abis assets dir");
            }

            //step3.try to get the file in the assets abis folder
            if (dirList.size() > 0) {
                for (int i = 0; i < dirList.size(); i++) {
                    fileOrDirList = AGMHelper.getInstance().getAssetManager().list(dirList.get(i));
                    if (fileOrDirList != null && fileOrDirList.length > 0) {
                        AGMTester.printDebug("AGMSystem -> buildSharedLibrary():get the shared library in the abis assets dir = assets"
                                + File.separator + dirList.get(i));
                        srcFilePathTemp = dirList.get(i) + File.separator + fileOrDirList[0].replaceAll("\\d+", "");
                        copyCount = fileOrDirList.length;
                        copyAssetsFileToExternalFileDir(srcFilePathTemp, copyCount, 3);
                        AGMTester.printDebug("AGMSystem -> buildSharedLibrary():recopy the shared library to the root resource dir");
                    } else {
                        AGMTester.printDebug("AGMSystem -> buildSharedLibrary():can not get the shared library in the abis assets dir"
                                + " = assets" + File.separator + dirList.get(i));
                    }
                }
            } else {
                AGMTester.printDebug("AGMSystem -> buildSharedLibrar()y:can not get the shared library in the abis assets dir");
            }
            //step4.try to get the file again
            resourceLibFilePath = selectSharedLibrary().getAbsolutePath();
            resourceLibFile = new File(resourceLibFilePath);
            if (resourceLibFile.exists() && resourceLibFile.isFile()) {
                inputStream = new FileInputStream(resourceLibFile);
            } else {
                AGMTester.toast(EglsBase.gameActivity, "AGMERR:009");
                AGMTester.printDebug("AGMSystem -> buildSharedLibrary():fail");
                return false;
            }
        }
        // The destination name comes from the same selection that loadSharedLibrary uses for its
        // private path, so the two paths match.
        FileUtil.saveInputStreamToFile(inputStream,
                EglsBase.internalFileDir + File.separator
                        + selectSharedLibrary().getName(),
                false, false);
        AGMTester.printDebug("AGMSystem -> buildSharedLibrary():ok");
        return true;
    }

    /**
     * Returns the library under externalFileDir/libs, creating that directory if needed. It first
     * scans the subfolders named in EglsBase.deviceABIS, in order, and takes the first file of the
     * first non-empty one; soType becomes that ABI. Failing that, it takes the first regular file
     * directly in libs, and soType becomes "default". With nothing found, it returns the libs
     * directory and leaves soType unchanged, so callers that test isFile() reject it.
     */
    public static File selectSharedLibrary() {
        File result;
        String resFileDir = EglsBase.externalFileDir + File.separator + "libs";
        File resFile = new File(resFileDir);
        if (!resFile.exists()) {
            resFile.mkdirs();
        }
        File[] sonList = resFile.listFiles();
        if (sonList != null && sonList.length > 0) {
            File sonFile;
            //check the device abis
            for (int i = 0; i < EglsBase.deviceABIS.length; i++) {
                sonFile = new File(resFileDir + File.separator + EglsBase.deviceABIS[i]);
                if (sonFile.exists() && sonFile.isDirectory()) {
                    File[] sonSonList = sonFile.listFiles();
                    if (sonSonList != null && sonSonList.length > 0) {
                        // listFiles gives no defined order, so a folder with several files yields
                        // whichever one is listed first.
                        result = sonSonList[0];
                        EglsBase.soType = EglsBase.deviceABIS[i];
                        AGMTester.printDebug("AGMFileUtil -> getSOFromRootResDir : get the shared library type = " + EglsBase.soType);
                        return result;
                    } else {
                        AGMTester.printDebug("AGMFileUtil -> getSOFromRootResDir : can not get the shared library in the root resource dir" +
                                " = " + sonFile.getAbsolutePath());
                    }
                }
            }
            //default
            for (File so : sonList) {
                if (so.exists() && so.isFile()) {
                    result = so;
                    EglsBase.soType = "default";
                    AGMTester.printDebug("AGMFileUtil -> getSOFromRootResDir : get the shared library type = " + EglsBase.soType);
                    return result;
                }
            }

        }
        AGMTester.printDebug("AGMFileUtil -> getSOFromRootResDir : can not get the shared library in the root resource dir");
        return new File(resFileDir);
    }


    /**
     * Parses the "version" key of version.prop through makeVersionInteger; a blank or missing
     * value gives 0.
     */
    public static int getSDVersionCode() {
        AGMPropBase fileProp = new AGMPropBase();
        fileProp.loadPropByName("version.prop");
        return makeVersionInteger(fileProp.getValue("version"));
    }

    /**
     * The assets file is first copied to externalFileDir/versiontemp.prop so that AGMPropBase can
     * load it by name. Any failure, including a missing version0.prop, leaves the default "0",
     * which gives 0.
     */
    public static int getAssetsVersionCode() {
        String version = "0";
        try {
            InputStream inputStream = AGMHelper.getInstance().getAssetManager().open("version0.prop");
            if (inputStream != null) {
                FileUtil.saveInputStreamToFile(inputStream, EglsBase.externalFileDir + File.separator + "versiontemp.prop", false, false);
                AGMPropBase fileProp = new AGMPropBase();
                fileProp.loadPropByName("versiontemp.prop");
                if ((version = fileProp.getValue("version")) != null) {
                    return makeVersionInteger(version);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return makeVersionInteger(version);
    }


    /**
     * Restores game.prop in externalFileDir only when it is absent, so an existing file is never
     * touched. Assets game.prop and then game0.prop are both written to the same target in that
     * order, and a missing asset is silently skipped.
     */
    public static void resetGamePropFile() {
        File file = new File(EglsBase.externalFileDir + File.separator + "game.prop");
        if (file.exists()) {
            return;
        }

        try {
            InputStream inputStream = AGMHelper.getInstance().getAssetManager().open("game.prop");
            if (inputStream != null) {
                FileUtil.saveInputStreamToFile(inputStream, EglsBase.externalFileDir + File.separator + "game.prop", false, false);
            }
        } catch (IOException e) {
        }

        try {
            InputStream inputStream = AGMHelper.getInstance().getAssetManager().open("game0.prop");
            if (inputStream != null) {
                FileUtil.saveInputStreamToFile(inputStream, EglsBase.externalFileDir + File.separator + "game.prop", false, false);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Deletes every file that FileUtil.getFilesInDir collects under path, except those named
     * user.prop in any subfolder. The result reflects only the last delete attempted. It is false
     * when nothing was attempted or an exception occurred, so true does not prove that every
     * delete succeeded.
     */
    public static boolean cleanDirWithoutUserProp(String path) {
        AGMTester.printDebug("AGMFileUtil -> cleanDirWithoutUserProp");
        boolean result = false;
        try {
            File file;
            ArrayList<File> fileList = new ArrayList<>();
            FileUtil.getFilesInDir(fileList, path);
            for (int i = 0; i < fileList.size(); i++) {
                file = fileList.get(i);
                if (!file.getName().equals("user.prop")) {
                    result = file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getWifiStateStr(Context context) {
        // Returns the literal strings "true" or "false" for callers that expect text.
        return isWifiConnected(context) ? "true" : "false";
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the answer is false. Otherwise only a network of type TYPE_WIFI
        // counts.
        NetworkInfo network = connManager.getActiveNetworkInfo();
        if (network == null) {
            return false;
        }
        int netTypeId = network.getType();
        return netTypeId == ConnectivityManager.TYPE_WIFI;
    }

    public static String getFreeAccount() {
        // Joins the two AppUtil device numbers directly, with no separator.
        return AppUtil.getSerialNumber() + AppUtil.getUniqueNumber();
    }

    /**
     * Exceptions, such as no activity handling the URI, are only logged, so a failed open is
     * silent.
     */
    public static void openURL(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            EglsBase.gameActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the version code of the archive at path and installs it only when it is strictly newer
     * than the installed package, e.g. 12 against 11. The game then exits right after the
     * installer is started. An unparseable archive returns with no action.
     */
    public static void updateApk(String path) {
        try {
            PackageManager manager = EglsBase.gameActivity.getPackageManager();
            PackageInfo info = manager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                return;
            }
            int archiveVersionCode = info.versionCode;
            int installedVersionCode = manager.getPackageInfo(EglsBase.packageName, 0).versionCode;
            if (archiveVersionCode > installedVersionCode) {
                installAPK(path);
                AGMHelper.getInstance().exitGame();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void installAPK(String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        EglsBase.gameActivity.startActivity(i);
    }

    /**
     * Copies numbered asset parts named after srcFilePath to the same relative path under
     * externalFileDir. The path is split on backslashes, so with "/" separators the whole path
     * stays in one piece. For example, "libs/libgame.so" splits on "." into "libs/libgame" and
     * "so", reads parts "libs/libgame0.so" and "libs/libgame1.so", and writes them in index order
     * to externalFileDir/libs/libgame.so. Only the first two dot-separated pieces are used. A name
     * with no dot is logged and skipped.
     */
    public static void copyAssetsFileToExternalFileDir(String srcFilePath, int copyCount, int failCount) throws IOException {
        String[] strings = srcFilePath.split("\\\\");
        String probableFileDir = "";
        for (int i = 0; i < strings.length - 1; i++) {
            if (strings[i].length() > 0) {
                probableFileDir += strings[i] + File.separator;
            }
        }
        String probableFileName = strings[strings.length - 1];
        strings = probableFileName.split("\\.");
        if (strings.length < 2) {
            AGMTester.printDebug("Error! ===============the desFileAssertPath is error:" + srcFilePath);
            return;
        }
        String desPath = EglsBase.externalFileDir + File.separator + probableFileDir + probableFileName;
        for (int i = 0; i < copyCount; i++) {
            try {
                // Part i is stem + i + extension, so copyCount must match the number of parts,
                // counted from 0.
                String tempPath = probableFileDir + strings[0] + i + "." + strings[1];
                InputStream inputStream = AGMHelper.getInstance().getAssetManager().open(tempPath);
                if (inputStream != null) {
                    // A missing or failing part is logged and skipped; the loop goes on with the
                    // next index.
                    FileUtil.saveInputStreamToFile(inputStream, desPath, true, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file = new File(desPath);
        if (file.exists()) {
            InputStream inputStream = new FileInputStream(file);
            // available() of 0 on a fresh stream is the emptiness test. Each empty result repeats
            // the whole copy with failCount reduced by one, so a start value of 3 allows up to 4
            // attempts. A destination that was never created is not retried.
            if (inputStream.available() == 0) {
                inputStream.close();
                if (failCount > 0) {
                    copyAssetsFileToExternalFileDir(srcFilePath, copyCount, failCount - 1);
                } else {
                    System.out.println("error at file:" + file.getAbsolutePath());
                }
            } else {
                inputStream.close();
            }
        }
    }

    /**
     * Cache filled on first use by getInstalledAppInfoList and shared by getInstalledAppInfo,
     * getInstalledAppLabel and, through the labels, getRunningAppInfo.
     */
    private static List<AGMInstalledAppInfo> installedAppInfoList;



    /**
     * Builds the list once, or again when isReload is true. It keeps only packages whose
     * FLAG_SYSTEM bit is clear, since the masked value is 0 for those. Each entry stores the
     * label, package name, version code as text, and version name.
     */
    private static List<AGMInstalledAppInfo> getInstalledAppInfoList(Context context, boolean isReload) {
        if (installedAppInfoList == null || isReload) {
            installedAppInfoList = new ArrayList<>();
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    AGMInstalledAppInfo installedAppInfo = new AGMInstalledAppInfo();
                    installedAppInfo.setLabelName(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                    installedAppInfo.setPackageName(packageInfo.applicationInfo.packageName);
                    installedAppInfo.setVersionCode(packageInfo.versionCode + "");
                    installedAppInfo.setVersionName(packageInfo.versionName);
                    installedAppInfoList.add(installedAppInfo);
                }
            }
        }
        return installedAppInfoList;

    }


    private static String byte2hex(byte[] b)
    {
        StringBuffer sb = new StringBuffer(b.length);
        String hs = "";

        for (byte aB : b) {
            hs = Integer.toHexString(aB & 0XFF);
            if (hs.length() == 1) {
                sb.append("0");
                sb.append(hs);
            } else {
                sb.append(hs);
            }
        }
        return String.valueOf(sb);
    }


    private static void agmShare(String caption, String subject, String detail, String imagePath){
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imagePath == null||imagePath.equals("")){
            intent.setType("text/plain");
        }else {
            File f = new File(imagePath);
            if (f.exists() && f.isFile()) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT,subject);
        intent.putExtra(Intent.EXTRA_TEXT,detail);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EglsBase.gameActivity.startActivity(Intent.createChooser(intent, caption));
    }

    private static void shareText(String caption, String subject, String detail){
        // Plain-text share with only a subject and body; no task flag is set, unlike the mixed
        // share.
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");   //分享发送的数据类型
        intent.putExtra(Intent.EXTRA_SUBJECT,subject);
        intent.putExtra(Intent.EXTRA_TEXT,detail);

        EglsBase.gameActivity.startActivity(Intent.createChooser(intent, caption));
    }

    //share png by path
    private static void shareImage(String caption, String imagePath){
        // Nothing is started when imagePath is not an existing regular file.
        Intent shareIntent = new Intent();
        File f = new File(imagePath);
        if (f.exists() && f.isFile()) {
            Uri uri = Uri.fromFile(f);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            EglsBase.gameActivity.startActivity(Intent.createChooser(shareIntent, caption));
        }
    }

    // type: 1 = text, 2 = png, 3 = text with optional image
    @SuppressWarnings("unused")
    private static Intent getShareIntent(int type, String subject, String detail, String imagePath) {
        Intent intent = new Intent();
        switch (type) {
            case 1:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");   //分享发送的数据类型
                intent.putExtra(Intent.EXTRA_SUBJECT,subject);
                intent.putExtra(Intent.EXTRA_TEXT, detail);
                break;
            case 2:
                intent = new Intent();
                File f = new File(imagePath);
                if (f.exists() && f.isFile()) {
                    Uri uri = Uri.fromFile(f);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                } else {
                    intent = null;
                }
                break;
            case 3:
                intent=new Intent(Intent.ACTION_SEND);
                if (imagePath == null||imagePath.equals("")){
                    intent.setType("text/plain");
                }else {
                    File imageFile = new File(imagePath);
                    if (imageFile.exists() && imageFile.isFile()) {
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    }
                }
                intent.putExtra(Intent.EXTRA_SUBJECT,subject);
                intent.putExtra(Intent.EXTRA_TEXT,detail);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                break;
        }
        return intent;
    }


    /**
     * Type codes: 1 is plain text, 2 is image only (detail and subject ignored), 3 is text with an
     * optional image. Any other value does nothing.
     */
    public static void share(int type,String caption,String subject,String detail,String imagePath) {
        switch (type) {
            case 1:
                shareText(caption,subject,detail);
                break;
            case 3:
                agmShare(caption,subject,detail,imagePath);
                break;
            case 2:
                shareImage(caption,imagePath);
                break;
            default:
                break;
        }
    }

    /**
     * add support api19 full screen
     */
    public static void setImmersiveSticky(Activity activity) {
        // The flag set hides the status and navigation bars and lays content out full-screen with
        // stable insets. The sticky mode lets the bars reappear only briefly after a swipe from
        // the edge. Both branches apply the same flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //kitkat是19
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }else{
            activity.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
    /**
     * Same flags as the Activity overload, applied directly to the given view rather than the
     * window's decor view.
     */
    public static void setImmersiveSticky(View view) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //kitkat是19
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }else{
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }


    /**
     * Heuristic emulator test over Build fields: any one matching fingerprint, model,
     * manufacturer, brand plus device, or product pattern gives true. An exception while reading
     * them leaves the result false.
     */
    public static boolean isEmulator() {
        boolean result = false;

        try {
            if (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.toLowerCase(Locale.getDefault()).contains("vbox")
                    || Build.FINGERPRINT.toLowerCase(Locale.getDefault()).contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT)) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isForeground(Activity context, String className) {
        // A null activity or a blank class name answers false without querying the system.
        if (context == null || TextUtils.isEmpty(className))
            return false;

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is read, and its top activity must match className exactly as
        // a fully qualified name.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }

    /**
     * Finds the launcher's settings provider by its READ_SETTINGS permission, falling back to
     * WRITE_SETTINGS. It then queries that provider's favorites table for a row titled with the
     * trimmed EglsBase.labelName. Any such row means true. No matching provider, no row, or any
     * exception means false.
     */
    public static boolean isShortcutInstalled()
    {
        try
        {
            String authority = AGMSystem.getAuthorityFromPermission(EglsBase.gameActivity, "com.android.launcher.permission.READ_SETTINGS");

            if (authority == null)
            {
                authority = AGMSystem.getAuthorityFromPermission(EglsBase.gameActivity, "com.android.launcher.permission.WRITE_SETTINGS");
            }
            if (authority == null)
            {
                return false;
            }

            // The query appends notify=true to the favorites URI.
            String favoritesUri = "content://" + authority + "/favorites?notify=true";

            Cursor  cursor = EglsBase.gameActivity.getContentResolver().query(Uri.parse(favoritesUri), new String[] {
                    "title", "iconResource"
            }, "title=?", new String[] { EglsBase.labelName.trim() }, null);

            if ((cursor != null) && (cursor.moveToFirst()))
            {
                cursor.close();
                return true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Produces a "|"-joined list of running processes from AGMProcessManager. Each entry is the
     * process name alone, or "name@label" when an installed non-system app with that package name
     * has a different label, e.g. "com.a@Alpha|com.b". The process list comes from
     * EglsBase.gameActivity, while labels use context. An empty or null list gives "".
     */
    public static String getRunningAppInfo(Context context){
        String result = "";
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = new ArrayList<>();
        ActivityManager.RunningAppProcessInfo appProcessInfo;
        appProcessInfoList = AGMProcessManager.getRunningAppProcessInfo(EglsBase.gameActivity);
        if (appProcessInfoList != null && !appProcessInfoList.isEmpty()){
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcessInfoList.iterator();
            int i = 0;
            while (iterator.hasNext()){
                appProcessInfo = iterator.next();
                // The lookup matches only exact package names against the cached list, so system
                // apps and processes named like "pkg:service" fall back to their own name and
                // appear without a label.
                String appName = getInstalledAppLabel(context,appProcessInfo.processName);
                boolean isPlainPackage = (appName + "").equals(appProcessInfo.processName);
                if (i == 0){
                    if (isPlainPackage){
                        result = appProcessInfo.processName;
                    }else {
                        result = appProcessInfo.processName + "@" + appName;
                    }
                }else {
                    if (isPlainPackage){
                        result += "|" + appProcessInfo.processName;
                    }else {
                        result += "|" + appProcessInfo.processName + "@" + appName;
                    }
                }
                i++;
            }
        }
        return result;
    }
    /**
     * Returns the package names of non-system apps joined with "|", e.g. "com.a|com.b", or "" when
     * there are none. Pass isReload true to rebuild the cache before reading.
     */
    public static String getInstalledAppInfo(Context context, boolean isReload){
        String result = "";
        List<AGMInstalledAppInfo> appInfoList;
        appInfoList = getInstalledAppInfoList(context,isReload);
        if (appInfoList.size() > 0) {
            Iterator<AGMInstalledAppInfo> iterator = appInfoList.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                AGMInstalledAppInfo appInfo = iterator.next();
                if (i == 0){
                    result = appInfo.getPackageName();
                }else {
                    result += "|" + appInfo.getPackageName();
                }
                i++;
            }
        }
        return result;
    }

    /**
     * Linear scan of the cached list, filled on first use. A name with no match is returned
     * unchanged, which getRunningAppInfo uses to detect a missing label.
     */
    public static String getInstalledAppLabel(Context context, String packgeName){
        for (int i = 0; i < getInstalledAppInfoList(context,false).size(); i++) {
            if (packgeName.equals(getInstalledAppInfoList(context,false).get(i).getPackageName())){
                return getInstalledAppInfoList(context,false).get(i).getLabelName();
            }
        }
        return packgeName;
    }

    /**
     * Scans the providers of every installed package and returns the authority of the first one
     * whose read or write permission equals the given one. The read permission is checked before
     * the write permission for each provider. It returns null when none match or the package list
     * is null.
     */
    private static String getAuthorityFromPermission(Context context, String permission)
    {
        if (permission == null)
        {
            return null;
        }

        List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos == null)
        {
            return null;
        }

        Iterator<PackageInfo>  iterator = packInfos.iterator();
        while (iterator.hasNext())
        {
            PackageInfo pakinfo = iterator.next();
            ProviderInfo[] providers = pakinfo.providers;
            if (providers != null)
            {
                for (ProviderInfo provider : providers)
                {
                    if (permission.equals(provider.readPermission))
                    {
                        return provider.authority;
                    }
                    if (permission.equals(provider.writePermission))
                    {
                        return provider.authority;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 返回由找到的进程信息的包名。没有找到匹配的进程时返回空。
     *
     * @param   pid
     *             输入要查找的进程ID
     * @return 返回匹配的任务栈包名
     */
    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try
        {
            // cmdline separates its arguments with NUL characters, so readLine returns the name
            // with trailing NULs. trim() removes them because it strips every character up to the
            // space character. Any failure, such as an exited pid, returns null, and the reader is
            // closed in finally either way.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName))
            {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable)
        {
            throwable.printStackTrace();
        } finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            } catch (IOException iOException)
            {
                iOException.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Packs a dotted version into one int for ordering. "a.b.c" gives a*1000000 + b*1000 + c, e.g.
     * "1.2.3" → 1002003. "1.2" gives 1002000, and a single number such as "7" is used as-is. A
     * blank string, four or more parts, or a non-numeric part gives 0; in the last case the parse
     * throws before result is assigned.
     */
    public static int makeVersionInteger(String version) {
        int result = 0;
        if (FormatUtil.isStringBlank(version)) {
            return result;
        }
        String[] strings = version.split("\\.");
        try {
            if (strings.length == 3) {
                result = Integer.parseInt(strings[0]) * 1000000
                        + Integer.parseInt(strings[1]) * 1000
                        + Integer.parseInt(strings[2]);
            } else if (strings.length == 2) {
                result = Integer.parseInt(strings[0]) * 1000000
                        + Integer.parseInt(strings[1]) * 1000;
            } else if (strings.length == 1) {
                result = Integer.parseInt(version);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Three-state memo for isRootSystem: unknown until the first check, then fixed to enabled or
     * disabled.
     */
    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;

    /**
     * Set once by isRootSystem and never reset, so a change on the device after the first check
     * goes unseen until the process restarts.
     */
    private static int systemRootState = kSystemRootStateUnknow;

    /**
     * Looks for an "su" file in five system directories; finding any one means rooted. The first
     * answer is cached in systemRootState, and an exception during the scan counts as not rooted.
     */
    public static boolean isRootSystem() {
        if (systemRootState == kSystemRootStateEnable) {
            return true;
        } else if (systemRootState == kSystemRootStateDisable) {
            return false;
        }
        File f;
        String[] kSuSearchPaths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
        try {
            for (String kSuSearchPath : kSuSearchPaths) {
                f = new File(kSuSearchPath + "su");
                if (f.exists()) {
                    systemRootState = kSystemRootStateEnable;
                    return true;
                }
            }
        } catch (Exception e) {
        }
        systemRootState = kSystemRootStateDisable;
        return false;
    }

}
