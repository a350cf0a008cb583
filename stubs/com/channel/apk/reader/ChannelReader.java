/*
 * Stand-in for the channel-reader library (com.channel.apk.reader), which no registry serves.
 * Only the member the SDK calls: the channel id written into the APK, here read from the APK's
 * zip comment in the form "channel=<id>".
 */
package com.channel.apk.reader;

import android.content.Context;

import java.util.zip.ZipFile;

public class ChannelReader {

    /** The channel id of the installed APK, or null when it has none. */
    public static String getChannel(Context context) throws Exception {
        ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            String comment = apk.getComment();
            if (comment != null && comment.startsWith("channel=")) {
                return comment.substring("channel=".length()).trim();
            }
            return null;
        } finally {
            apk.close();
        }
    }
}
