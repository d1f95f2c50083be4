package com.lorvonex.sdk.core

// Keys from "GEMTypes.h"
enum class ESocialOverlayParamsKeys(val value: String) {
    /**
     * Category name for a traffic report, used in combination with TrafficReport type.
     */
    ReportCategName("categ_name"),

    /**
     * Category ID for a traffic report, used in combination with TrafficReport type.
     */
    ReportCategId("categ_id"),

    /**
     * At server side A traffic report category can have extra integer custom key-value pair (KV).
     * This field provides the name of the integer KV.
     */
    ReportCategKVTypeInteger("integer"),

    /**
     * At server side A traffic report category can have extra double custom key-value pair.
     * This field provides the name of the double KV.
     */
    ReportCategKVTypeDouble("double"),

    /**
     * At server side A traffic report category can have extra string custom key-value pair.
     * This field provides the name of the string KV.
     */
    ReportCategKVTypeString("string"),

    /**
     * Represents the currency of the KV.
     */
    ReportCategCurrency("currency"),

    /**
     * Traffic report validity in mins.
     */
    ReportCategValidity("validity_mins"),

    /**
     * Traffic report category name informing explicitly the user with a voice comment.
     * Can be in the format of a print or in the format of a TTS voice note.
     */
    ReportCategNameTTS("tts"),

    /**
     * An optional name given by the user who has added the traffic report.
     */
    ReportDescription("description"),

    /**
     * ID of a traffic report, used in combination with TrafficReport type.
     */
    ReportOwnerId("owner_id"),

    /**
     * User opinion, informing if the report is marked by the user requesting the search.
     */
    ReportOwnReport("own_report"),

    /**
     * Traffic report score.
     */
    ReportScore("score"),

    /**
     * Traffic report creation Unix timestamp as UTC, used in combination with TrafficReport type.
     */
    ReportCreateTimeUTC("create_stamp_utc"),

    /**
     * Traffic report update Unix timestamp as UTC, used in combination with TrafficReport type.
     */
    ReportUpdateTimeUTC("update_stamp_utc"),

    /**
     * Traffic report expiration Unix timestamp as UTC, used in combination with TrafficReport type.
     */
    ReportExpireTimeUTC("expire_stamp_utc"),

    /**
     * This field is used to know if a picture has been added to the report by the receiver of the traffic report.
     * It provides the ID of the subsequent picture.
     */
    ReportHasSnapshot("has_snapshot"),

    /**
     * Heading direction angle, of the traffic report, used in combination with TrafficReport type.
     */
    ReportDirection("direction_"),

    /**
     * Heading direction angle 1, of the traffic report, used in combination with TrafficReport type.
     */
    ReportDirection1("direction_1"),

    /**
     * Heading direction angle 2, of the traffic report, used in combination with TrafficReport type.
     */
    ReportDirection2("direction_2"),

    /**
     * Show the thumb user opinion.
     */
    ReportAllowThumb("allow_thumb"),

    /**
     * Allow report update.
     */
    ReportAllowUpdate("allow_update"),

    /**
     * Allow report deletion.
     */
    ReportAllowDelete("allow_delete"),

    /**
     * Field containing the currency of the costs added to the report, such as toll, tickets, fines, or others.
     */
    ReportCurrency("currency"),

    /**
     * Field containing the comments.
     */
    ReportComments("comments"),

    /**
     * Comment icon provided as URL or embedded as RGB data.
     */
    ReportCommentUserIcon("user_icon"),

    /**
     * Contains the comment annotation describing who made the comment.
     */
    ReportCommentUserName("sender_name"),

    /**
     * Contains the comment.
     */
    ReportCommentText("payload"),

    /**
     * Contains the date and time as UTC when the comment was added.
     */
    ReportCommentTimeUTC("stamp"),

    /**
     * Label location name.
     */
    LabelName("name"),

    /**
     * ID of an icon used to provide a label image by implicitly calling getLabelImage of Overlay class.
     */
    LabelIconId("icon_id"),

    /**
     * ID of the owner of the label location.
     */
    LabelOwnerId("owner_id"),

    /**
     * Name of the owner of the label location.
     */
    LabelOwnerName("owner_name"),

    /**
     * Field containing label addition time as UTC.
     */
    LabelTimeUTC("stamp_utc"),

    /**
     * Field containing label expiration time as UTC.
     */
    LabelExpireTimeUTC("expire_stamp_utc"),

    /**
     * Label details.
     */
    LabelDetails("details");

    /**
     * Returns the key string. Some keys are shared: ReportCategCurrency and ReportCurrency are
     * both "currency", ReportOwnerId and LabelOwnerId are both "owner_id", and ReportExpireTimeUTC
     * and LabelExpireTimeUTC are both "expire_stamp_utc". ReportCreateTimeUTC uses the same
     * "create_stamp_utc" key as EOverlaysParamsKeys.ReleaseDate. A string read back from
     * parameters cannot be mapped to a single constant without knowing whether it came from a
     * report, a label or a comment. ReportDirection ends in an underscore, so "direction_" is
     * distinct from "direction_1" and "direction_2".
     */
    override fun toString(): String {
        return value
    }
}
