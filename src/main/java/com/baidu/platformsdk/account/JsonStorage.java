/*
 * Reads and writes JSON objects from app-private files, raw resources or any stream, and offers a
 * shared executor for running such work off the calling thread. Reading buffers the whole stream,
 * optionally decrypts it with SecureCodec and parses it. Exceptions inside the read and write
 * helpers are caught and turned into null or false.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import com.baidu.platformsdk.crypto.SecureCodec;
import com.baidu.platformsdk.resource.ResourceUtil;
import com.baidu.platformsdk.utils.ThreadPools;

/**
 * json储存
 */
public class JsonStorage {
    public static final String CHARSET_NAME = "utf-8";

    /**
     * execute discards the Future that submit returns, so callers get no result or exception back
     * from the task.
     */
    public static ExecutorService EXECUTOR = ThreadPools.createExecutor();

    public static void execute(Runnable run) {
        EXECUTOR.submit(run);
    }

    /**
     * Files are read as plain UTF-8 with isEncrypt false, which matches writeJsonFile; a missing
     * file or invalid JSON gives null.
     */
    public static JSONObject readJsonFile(Context context, String fileName) {
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(fileName);
            return readJsonStream(context, inputStream, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Copies the stream in 128-byte chunks until read returns -1 and closes it, then decrypts with
     * SecureCodec when isEncrypt is true or decodes the bytes as UTF-8.
     */
    public static JSONObject readJsonStream(Context ctx, InputStream inputStream, boolean isEncrypt) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int len;
            byte[] data = new byte[128];
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
            inputStream.close();

            String jsonText;
            if (isEncrypt) {
                jsonText = SecureCodec.decryptToString(byteArrayOutputStream.toByteArray());
            } else {
                jsonText = new String(byteArrayOutputStream.toByteArray(), CHARSET_NAME);
            }
            return new JSONObject(jsonText);
        } catch (Exception e) {
        }
        return null;
    }

    public static JSONObject readJsonResource(Context context, String resIdName, boolean isEncrypt) {
        return readJsonStream(context, context.getResources().openRawResource(
                ResourceUtil.getRawId(context, resIdName)), isEncrypt);
    }

    /**
     * Overwrites the file in MODE_PRIVATE with the UTF-8 JSON text and returns false on any
     * exception.
     */
    public static boolean writeJsonFile(Context context, JSONObject json, String fileName) {
        FileOutputStream f = null;
        try {
            f = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            f.write(json.toString().getBytes(CHARSET_NAME));
            f.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
