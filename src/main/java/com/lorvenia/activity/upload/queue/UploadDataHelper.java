/*
 * Keeps a queue of pending picture uploads as one JSON line in a file under the app's persist-info
 * directory, shaped as {"data":[...]} with a Gson-encoded list of UploadPicture. init creates the
 * file with an empty list when it is missing. addOne and deleteOne each read the whole list
 * through deserialize, change it, and rewrite the whole file. deserialize returns null when the
 * file cannot be read, lacks the key, or fails to parse, and in the last case it also resets the
 * file to the empty list.
 */
package com.lorvenia.activity.upload.queue;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvenia.util.FileUtil;
import com.lorvenia.util.MSX;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UploadDataHelper {

    private static final String TAG = UploadDataHelper.class.getSimpleName();

    /**
     * The version is part of the file name, so changing it makes every method use a new file and
     * leaves the old one unread.
     */
    private static final String FILE_VERSION = "1";

    /**
     * Resolves to "upload_picture_v1.dat".
     */
    private static final String FILE_NAME = String.format(
            "upload_picture_v%s.dat", FILE_VERSION);

    private static final String DATA_MAIN_KEY = "data";

    public static void init(Context context) {
        File file = new File(FileUtil.getPersistInfoDir(context), FILE_NAME);
        // An existing file is left alone, so queued entries survive a restart.
        if (!file.exists()) {
            formatOrigin(file);
        }
    }

    private static void formatOrigin(File file) {
        try {
            // Fills the template with an empty array, giving {"data":[]}.
            String content = String.format(getTemplateJson(), "[]");
            Writer writer = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(content);
            bw.close();
        } catch (IOException e) {
            MSX.print(TAG, "formatOrigin: " + e.toString());
        }
    }

    /**
     * The %s placeholder takes a JSON array; with DATA_MAIN_KEY "data" this returns {"data":%s}.
     */
    private static String getTemplateJson() {
        return "{\"" + DATA_MAIN_KEY + "\":%s}";
    }


    public static void addOne(UploadPicture data, Context context) {
        if (data == null) {
            return;
        }
        List<UploadPicture> container = deserialize(context);
        if (container == null) {
            // An unreadable, empty or just reset file starts a new list, so the picture is kept.
            container = new ArrayList<UploadPicture>();
        }
        // The id is the current time in milliseconds, and deleteOne matches on it; two pictures
        // added in the same millisecond share an id, and deleteOne then removes only the earlier
        // one.
        data.setId(System.currentTimeMillis());
        container.add(data);
        Gson gson = new Gson();
        String content = gson.toJson(container);
        try {
            // FileWriter truncates the file, so the full list, including the new entry, is written
            // back each time.
            Writer writer = new FileWriter(new File(FileUtil.getPersistInfoDir(context), FILE_NAME));
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(String.format(getTemplateJson(), content));
            bw.close();
        } catch (IOException e) {
            MSX.print(TAG, "serialize: " + e.toString());
        }
    }


    /**
     * Removes the first entry with a matching id. An unknown id rewrites the file with the list
     * unchanged, and a file that cannot be read is left as it is.
     */
    public static void deleteOne(long id, Context context) {
        List<UploadPicture> container = deserialize(context);
        if (container != null) {
            int pos = -1;
            for (int i = 0; i < container.size(); i++) {
                UploadPicture data = container.get(i);
                if (data.getId() == id) {
                    pos = i;
                    break;
                }
            }
            if (pos > -1) {
                container.remove(pos);
            }
        } else {
            // Nothing was read, so the file is kept rather than overwritten with a null list.
            return;
        }
        Gson gson = new Gson();
        String content = gson.toJson(container);
        try {
            Writer writer = new FileWriter(new File(FileUtil.getPersistInfoDir(context), FILE_NAME));
            BufferedWriter bw = new BufferedWriter(writer);
            bw.write(String.format(getTemplateJson(), content));
            bw.close();
        } catch (IOException e) {
            MSX.print(TAG, "serialize: " + e.toString());
        }
    }


    public static List<UploadPicture> deserialize(Context context) {
        Gson gson = new Gson();
        File file = new File(FileUtil.getPersistInfoDir(context), FILE_NAME);
        String s = null;
        try {
            Reader reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);
            // Only the first line is read; Gson writes its output without line breaks, so the
            // content written here fits on one line.
            s = br.readLine();
            br.close();
        } catch (IOException e) {
            MSX.print(TAG, "deserialize: " + e.toString());
            return null;
        }
        // The key check is a plain substring test that keeps content without the key from being
        // parsed; an empty or missing line returns null.
        if (!TextUtils.isEmpty(s) && s.contains(DATA_MAIN_KEY)) {
            try {
                JSONObject json = parse(s);
                Type type = new TypeToken<List<UploadPicture>>() {
                }.getType();
                // optString yields the array's JSON text, which Gson turns into the list;
                // {"data":[]} gives an empty list rather than null.
                return gson.fromJson(json.optString(DATA_MAIN_KEY), type);
            } catch (JSONException e) {
                MSX.print(TAG, "deserialize: " + e.toString());
                // A parse failure overwrites the file with the empty template, so the queued
                // entries are dropped and the next read returns an empty list.
                formatOrigin(file);
            }
        }
        return null;
    }

    private static JSONObject parse(String result) throws JSONException {
        JSONTokener jsonTokener = new JSONTokener(result);
        return (JSONObject) jsonTokener.nextValue();
    }
}
