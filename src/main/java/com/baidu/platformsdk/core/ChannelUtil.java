/*
 * Determines the app's distribution channel string and stores it in a private app file.
 * refreshChannel first loads the stored value and then asks ChannelReader. A non-empty reader
 * value wins and is written back only when it differs; otherwise the channel falls back to
 * DEFAULT_CHANNEL and the file is emptied. getChannel returns the in-memory field and substitutes
 * DEFAULT_CHANNEL when it is empty, so refreshChannel is expected to run first. readChannelFromApk
 * and parseChannelXml form a separate path that reads an XML entry inside the installed APK.
 */
package com.baidu.platformsdk.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Xml;

import com.channel.apk.reader.ChannelReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 渠道工具类，用于处理渠道相关操作
 */
public class ChannelUtil {

    public static final String DEFAULT_CHANNEL = "13744"; // 默认渠道
    public static final String CHANNEL_FILE_NAME = "bdp_channel"; // 渠道文件名
    public static final String CHANNEL_ENTRY_PATH = "META-INF/BDPChannelID.xml"; // 渠道入口路径

    /**
     * Set only by refreshChannel and null until it runs; getChannel treats null as empty.
     */
    public String channel; // 当前渠道

    /**
     * 从文件中读取渠道信息
     *
     * @param context 上下文
     * @return 渠道信息
     */
    public static String readChannelFile(Context context) {
        // Starts empty, so a missing or unreadable file yields an empty string rather than null.
        String text = "";
        try {
            FileInputStream channelStream = context
                    .openFileInput(CHANNEL_FILE_NAME);
            text = readStreamText(channelStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 从SDK中读取渠道信息
     *
     * @param context 上下文
     * @return 渠道信息
     */
    public static String readChannelFromSdk(Context context) {
        // Exceptions thrown by ChannelReader are printed and swallowed, so callers see null on any
        // failure.
        String channel = null;
        try {
            channel = ChannelReader.getChannel(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * 从APK中读取渠道信息
     *
     * @param context 上下文
     * @return 渠道信息
     */
    public static String readChannelFromApk(Context context) {
        String result = null;
        InputStream input = null;

        try {
            // Finds the installed APK through the package's sourceDir and opens it as a zip
            // archive to read a single entry.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            String sourceDir = info.applicationInfo.sourceDir;
            File file = new File(sourceDir);
            ZipFile zip = new ZipFile(file);
            ZipEntry entry = zip.getEntry(CHANNEL_ENTRY_PATH);
            // An APK without the channel entry returns null. This differs from the empty string
            // returned when the entry exists but holds no matching tag.
            if (entry == null) {
                return null;
            }
            input = zip.getInputStream(entry);
            result = parseChannelXml(input);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays null if the package lookup or the zip reading throws.
        return result;
    }

    /**
     * 刷新渠道信息
     *
     * @param context 上下文
     */
    public void refreshChannel(Context context) {
        channel = readChannelFile(context);
        String sdkChannel = readChannelFromSdk(context);
        // When the reader supplies a value, the file is rewritten only if that value differs from
        // what was loaded, so a refresh with no change does not write.
        if (!TextUtils.isEmpty(sdkChannel)) {
            if (!sdkChannel.equals(channel)) {
                channel = sdkChannel;
                writeChannelFile(context, sdkChannel);
            }
            return;
        }

        // With no reader value, the in-memory channel becomes the default while the stored file is
        // cleared to an empty string.
        channel = DEFAULT_CHANNEL;
        writeChannelFile(context, "");
    }

    /**
     * 获取当前渠道信息
     *
     * @param context 上下文
     * @return 当前渠道信息
     */
    public String getChannel(Context context) {
        String tmp = channel;
        if (TextUtils.isEmpty(tmp)) {
            tmp = DEFAULT_CHANNEL;
        }
        return tmp;
    }

    /**
     * 解析渠道XML文件
     *
     * @param input 输入流
     * @return 渠道信息
     */
    public static String parseChannelXml(InputStream input) {
        String result = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new BufferedReader(new InputStreamReader(input)));
            int eventType = parser.getEventType();
            // Walks the parser events until the first start tag whose name matches and returns
            // that element's trimmed text. If no tag matches, the initial empty string is
            // returned.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("".equalsIgnoreCase(parser.getName())) {
                        result = parser.nextText();
                        return result.trim();
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从流中读取文本
     *
     * @param input 输入流
     * @return 文本内容
     */
    public static String readStreamText(InputStream input) {
        String str = "";
        try {
            // Makes one read call into a 256-byte buffer, so at most 256 bytes are used. The bytes
            // are decoded as UTF-8 and trimmed.
            byte[] buf = new byte[256];
            int len = input.read(buf);
            str = new String(buf, 0, len, "utf-8");
            str = str.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is always closed here, so a caller cannot read from it afterwards.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * 将渠道信息写入文件
     *
     * @param context 上下文
     * @param channel 渠道信息
     * @return 写入是否成功
     */
    public static boolean writeChannelFile(Context context, String channel) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file. The method returns false if
            // any step throws.
            FileOutputStream output = context.openFileOutput(CHANNEL_FILE_NAME,
                    Context.MODE_PRIVATE);
            output.write(channel.getBytes("utf-8"));
            output.flush();
            output.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
