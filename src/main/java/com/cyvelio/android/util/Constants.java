/*
 * Holds SMS and MMS constants that cannot be instantiated: provider URIs, MIME types, broadcast
 * action strings, message box codes, SQLite projections with matching column indexes, a charset
 * code-to-name map and message type codes. Each nested holder has a private constructor, so none
 * of them can be created either.
 */
package com.cyvelio.android.util;

import android.net.Uri;

import java.util.HashMap;

/** Constants are kept in a single class for reference. */
public class Constants {

    private Constants() {
    }

    // ======== PROVIDER URIS

    public static final class Uris {
        private Uris() {
        }

        public static final Uri SMS = Uri.parse("sms:");
        public static final Uri CONTENT_SMS = Uri.parse("content://sms");
        public static final Uri CONTENT_SMS_INBOX = Uri.withAppendedPath(Uris.CONTENT_SMS, "inbox");
        public static final Uri MMS = Uri.parse("mms:");
        public static final Uri CONTENT_MMS = Uri.parse("content://mms");
        public static final Uri CONTENT_MMS_INBOX = Uri.withAppendedPath(Uris.CONTENT_MMS, "inbox");
        public static final Uri CONTENT_MMS_SMS = Uri.parse("content://mms-sms");
        public static final Uri CONTENT_MMS_SMS_CONVERSATIONS = Uri.withAppendedPath(
            Uris.CONTENT_MMS_SMS, "conversations");
        public static final Uri CONTENT_MMS_SMS_THREAD_ID = Uri
            .parse("content://mms-sms/threadID");
    }

    // ======== MIME TYPE

    public static final class MimeType {
        private MimeType() {
        }

        public static final String ANDROID_MMS_SMS = "vnd.android-dir/mms-sms";
        public static final String ANDROID_WAP_MMS = "application/vnd.wap.mms-message";
        public static final String ANDROID_WAP_MULTIPART = "application/vnd.wap.multipart.related";
        public static final String EMAIL = "message/rfc822";
        public static final String IMAGE_JPEG = "image/jpeg";
        public static final String TEXT_PLAIN = "text/plain";
    }

    // ======== INTENTS

    public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * These strings must match the actions of the incoming broadcasts exactly, or intent filters
     * built from them will not match.
     */
    public static final String ACTION_WAP_PUSH_RECEIVED = "android.provider.Telephony.WAP_PUSH_RECEIVED";

    // ======== MESSAGE BOXES

    public static final byte MMS_MESSAGE_BOX_ALL = 0;
    public static final byte MMS_MESSAGE_BOX_INBOX = 1;
    public static final byte MMS_SENT = 2;
    public static final byte MMS_DRAFTS = 3;
    public static final byte MMS_OUTBOX = 4;

    // ======== SQLITE

    public static final class SQLite {
        private SQLite() {
        }

        // ======== DATA COLUMNS

        public static final String[] MMS_TABLE_COLUMNS = new String[] { "_id", "thread_id", "date",
            "sub", "sub_cs", "m_type" };

        /**
         * Each index is the position of its column in MMS_TABLE_COLUMNS, for example
         * MMS_COLUMN_DATE 2 for "date". Reordering the array means these must change with it.
         */
        public static final byte MMS_COLUMN_ID = 0;
        public static final byte MMS_COLUMN_THREAD_ID = 1;
        public static final byte MMS_COLUMN_DATE = 2;
        public static final byte MMS_COLUMN_SUBJECT = 3;
        public static final byte MMS_COLUMN_SUBJECT_CHARSET = 4;
        public static final byte MMS_COLUMN_MSG_TYPE = 5;

        // ======== PART DATA COLUMNS

        public static final String[] MMS_PART_PROJECTION = new String[] { "_id", "chset", "cl",
            "ct", "fn" };

        /**
         * Positions in MMS_PART_PROJECTION, for example MMS_PART_COLUMN_CONTENT_TYPE 3 for "ct".
         * Keep these in step with the array.
         */
        public static final byte MMS_PART_COLUMN_ID = 0;
        public static final byte MMS_PART_COLUMN_CHARSET = 1;
        public static final byte MMS_PART_COLUMN_CONTENT_LOCATION = 2;
        public static final byte MMS_PART_COLUMN_CONTENT_TYPE = 3;
        public static final byte MMS_PART_COLUMN_FILE_NAME = 4;
    }

    // ======== CHARSETS

    public static final class Charsets {
        private Charsets() {
        }

        /**
         * Filled once by the static block when Charsets is first initialized. get returns null for
         * any code not put there.
         */
        public static final HashMap<Integer, String> MAP = new HashMap<Integer, String>();

        /**
         * The int codes are autoboxed to Integer keys when put into MAP.
         */
        public static final int DEFAULT = 0;
        public static final int ISO_8859_1 = 4;
        public static final int UTF_8 = 106;
        public static final int UTF_16 = 1015;

        static {
            MAP.put(DEFAULT, "");
            MAP.put(ISO_8859_1, "ISO_8859_1");
            MAP.put(UTF_8, "UTF-8");
            MAP.put(UTF_16, "UTF-16");
        }
    }

    // ======== MMS TYPES

    public static final int MMS_TYPE_RETRIEVE_CONF = 0x84;
    public static final int MMS_TYPE_NOTIFICATION_IND = 0x82;
}
