/*
 * File and asset helpers for the app's storage area, reached through a lazily created singleton.
 * getInstance builds the manager from LApp's context, throwing if external storage is not mounted,
 * and drops a .nomedia file into the app root. The app root is the app-specific external files
 * directory plus the app name, cached in a static field. Move and copy work recursively on
 * directories and refuse to overwrite an existing target. Asset copies stream through a shared
 * 1024-byte buffer, and failures are printed and reported as false or null.
 */
package cool.writeon.lovely.storage;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import org.apache.commons.lang3.StringUtils;

import com.solnoro.util.PathUtils;

import cool.writeon.lovely.LApp;
import cool.writeon.lovely.image.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Locale;

public class FileManager {
    /**
     * Lazily created by getInstance, not synchronized.
     */
    public static FileManager instance;

    /**
     * Computed on the first getAppRoot call and reused afterwards, even by a later instance.
     */
    private static String rootPath;

    private Context context;
    /**
     * Reused by every copyAsset call, so concurrent copies would share it.
     */
    private byte[] buffer;

    private FileManager(Context context) {
        this.context = context;

        // So getInstance throws IllegalStateException while storage is unmounted.
        if (!isExternalStorageMounted()) {
            throw new IllegalStateException("SD Card is removed, please insert it and retry");
        }
    }

    /**
     * Always writes PNG, which is lossless, so Android ignores quality. If the stream cannot be
     * opened, out stays null and the failed close is swallowed by the Throwable catch.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, int quality) {
        boolean result = true;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            result = bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (Throwable ignore) {}
        }

        return result;
    }

    /**
     * Ensure that the directory exists.
     * @param dir directory to be checked
     * @return true if the directory was created or already exists, false otherwise
     */
    public static boolean ensureDirectory(File dir) {
       boolean result = true;
        if (!dir.mkdirs()) {
            Logger.info("FileManager", "Failed to create " + dir + " - wait and check again");
            // Maybe other thread just created one
            try {
                Thread.sleep(200);
            } catch (InterruptedException ignore) {}
            if (dir.exists()) {
                Logger.info("FileManager", "Seems like another thread created " + dir);
            } else {
                Logger.info("FileManager", "File still doesn't exist: " + dir);
                result = false;
            }
        }

        return result;
    }

    public static boolean createNoMedia(String dirPath) {
        File file = new File(dirPath, ".nomedia");
        File dir = file.getParentFile();
        // If the directory already exists, ensureDirectory is skipped, along with its 200 ms wait.
        if (dir.exists() || ensureDirectory(dir)) { // make sure the directory exists
            try {
                // createNewFile returns false when .nomedia is already present, so repeat calls
                // report false even though the file exists.
                boolean done = file.createNewFile();
                Logger.info("FileManager", "Create nomedia file - " + file.getPath() + " Done?" + done);
                return done;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager(LApp.getInstance().getApplicationContext());
            // Runs only when the instance is created, so the .nomedia file is made once per
            // process.
            createNoMedia(instance.getAppRoot());
        }

        return instance;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private Context getContext() {
        return context;
    }

    private byte[] getBuffer() {
        if (buffer == null) {
            buffer = new byte[1024];
        }

        return buffer;
    }

    public String getAppRoot() {
        if (StringUtils.isEmpty(rootPath)) {
            Resources resources = getContext().getResources();
            // Looks up the "app_name" string resource by name. An empty value falls back to
            // "Lovely".
            String appName = resources.getText(resources.getIdentifier("app_name", "string", getContext().getPackageName())).toString();
            if (StringUtils.isEmpty(appName)) {
                appName = "Lovely";
            }
            // For example, with app name "Lovely" the result is "<external files dir>/Lovely".
            rootPath = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + appName;
        }

        return rootPath;
    }

    /**
     * Returns false when the source is missing or the target already exists. A directory is
     * rebuilt at the target, with subdirectories moved recursively and files moved with
     * FileUtils.moveFile, and the emptied source is then deleted. If it stops partway, the items
     * already moved stay moved.
     */
    public boolean moveFile(String from, String into) {
        File fromFile = new File(from);
        File intoFile = new File(into);
        if (fromFile.exists() && !intoFile.exists()) {
            try {
                if (fromFile.isDirectory()) {
                    // MOVE CONTENTS SEPERATELY
                    boolean ok = ensureDirectoryExists(into);
                    if (ok) {
                        String[] files = new File(from).list();
                        for (String fileName : files) {
                            File file = new File(from + File.separator + fileName);
                            if (file.isDirectory()) {
                                if (!moveFile(file.getPath(), into + File.separator + fileName)) {
                                    return false;
                                }
                            } else {
                                FileUtils.moveFile(file, new File(into + File.separator + fileName));
                            }
                        }
                        // Runs only after every child has moved. deleteQuietly removes whatever is
                        // left without throwing.
                        FileUtils.deleteQuietly(fromFile);
                    } else {
                        return false;
                    }
                } else {
                    FileUtils.moveFile(fromFile, intoFile);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getCardsDirectory() {
        return getAppRoot() + File.separator + "Cards";
    }


    public boolean exists(String path) {
        File file = new File(path);
        return file.exists();
    }

    public boolean writeTextFile(String filePath, String text) {
        try {
            File file = new File(filePath);
            // Writes UTF-8 and replaces any existing content. FileUtils creates missing parent
            // directories.
            FileUtils.writeStringToFile(file, text, Charset.forName("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean ensureDirectoryExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return ensureDirectory(file);
        }

        return true;
    }

    /**
     * Works like moveFile but keeps the source. A directory target is built recursively, and the
     * copy stops with false at the first failing subdirectory.
     */
    public boolean copyFile(String source, String target) {
        File fromFile = new File(source);
        File intoFile = new File(target);
        if (fromFile.exists() && !intoFile.exists()) {
            try {
                if (fromFile.isDirectory()) {
                    // COPY CONTENTS SEPERATELY
                    boolean ok = ensureDirectoryExists(target);
                    if (ok) {
                        String[] files = new File(source).list();
                        for (String fileName : files) {
                            File file = new File(source + File.separator + fileName);
                            if (file.isDirectory()) {
                                if (!copyFile(file.getPath(), target + File.separator + fileName)) {
                                    return false;
                                }
                            } else {
                                FileUtils.copyFile(file, new File(target + File.separator + fileName));
                            }
                        }
                    } else {
                        return false;
                    }
                } else {
                    FileUtils.copyFile(fromFile, intoFile);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean deleteFile(String from) {
        return FileUtils.deleteQuietly(new File(from));
    }

    /**
     * AssetManager.list returns an empty array for a plain file, so an entry with no children is
     * copied as a file through copyAsset. An entry with children becomes a directory and is
     * handled recursively. The result of mkdirs is not checked.
     */
    public boolean copyAssetDirectory(String assetDir, String dstDir) {
        AssetManager mgr = getContext().getAssets();
        try {
            String[] list = mgr.list(assetDir);
            if (list.length == 0) {
                return copyAsset(assetDir, dstDir);
            } else {
                File dir = new File(dstDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                for (int i = 0; i < list.length; ++i) {
                    if (!copyAssetDirectory(assetDir + File.separator + list[i], dstDir + File.separator + list[i])) {
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds " (n)" to the base name, starting at 2, until no file has that name. For example, if
     * "/d/card.png" and "/d/card (2).png" exist, the result is "/d/card (3).png". A name without
     * an extension gets no dot.
     */
    public String findAvailableName(String path) {
        String nameWithoutExtension = FilenameUtils.getBaseName(path);
        String extension = FilenameUtils.getExtension(path);
        String root = FilenameUtils.getFullPathNoEndSeparator(path);

        String result = path;
        int idx = 2;
        while (exists(result)) {
            String candidateName = String.format(Locale.US, "%s (%d)", nameWithoutExtension, idx);
            result = root + File.separator + candidateName;
            if (StringUtils.isNotEmpty(extension)) {
                result = result + "." + extension;
            }
            idx++;
        }
        return result;
    }

    /**
     * Streams the asset to dstPath in chunks of up to 1024 bytes. On success, both streams are
     * closed and set to null so that finally does not close them again. On failure, finally closes
     * whatever is still open.
     */
    public boolean copyAsset(String assetName, String dstPath) {
        AssetManager mgr = getContext().getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;

        boolean ok = false;
        try {
            inputStream = mgr.open(assetName);

            //Transfer bytes from in to out
            outputStream = new FileOutputStream(dstPath);
            int read;
            while ((read = inputStream.read(getBuffer())) != -1) {
                outputStream.write(getBuffer(), 0, read);
            }
            inputStream.close();
            inputStream = null;
            outputStream.flush();
            outputStream.close();
            outputStream = null;
            ok = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    public boolean copyAssetToDirectory(String from, String todir) {
        // The target is todir plus the name PathUtils.fileName gives for from.
        return copyAsset(from, todir + File.separator + PathUtils.fileName(from));
    }

    public String[] listFiles(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            // Returns null, not an empty array, when the path is not a directory.
            return dir.list();
        }
        return null;
    }

    public String readAssetText(String assetPath) {
        String string = null;
        try {
            InputStream is = context.getAssets().open(assetPath);
            // Sizes the buffer from available() and fills it with a single read, then decodes the
            // bytes as UTF-8. It returns null on IOException.
            int size = is.available();

            // Read the entire asset into a string
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            string = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return string;
    }
}
