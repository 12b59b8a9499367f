/*
 * Represents one configured notification and carries it between Intents as a Parcelable.
 * MetadataFactory builds an instance from one JSON notification object and the trigger it was
 * found under, and returns null if anything in the parsing throws. writeToParcel and the private
 * Parcel constructor form a pair, so they must write and read the fields in the same order.
 * CREATOR rebuilds instances through that constructor.
 */
package com.velvitra.notificationfactory

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * Data class used to encapsulate all metadata of a configured [com.velvitra.notificationfactory.NotificationFactory] notification.
 * This data is passed to the [com.velvitra.notificationfactory.NotificationFactory] instances to carry out all notification handling,
 * from data representation to tap actions. It also contains the list of [NotificationContent] encapsulated
 * to be used inside the notification.
 */
data class NotificationMetadata(
        val trigger: String,
        val slug: String,
        val type: String,
        val channelId: String,
        val deepLink: String,
        val deepLinkUrl: String,
        val ignoreCap: Boolean,
        val ignoreChecks: Boolean,
        val cooldownList: List<Int>,
        val segments: JSONArray,
        val contents: List<NotificationContent>,
        val deeplinkCooldown: Int
    ) : Parcelable {

    /**
     * The trigger is passed in rather than read from the JSON, so every instance built here
     * records the trigger it was parsed for.
     */
    class MetadataFactory(private val trigger: String, private val jsonObject: JSONObject) {
        fun build() : NotificationMetadata? {
            Log.d("NotificationFactory", "Building notification metadata - trigger: $trigger")
            // A missing required key ("slug", "type", "channel_id", "deeplink", "cooldown" or
            // "contents") throws inside this try, and the whole build then returns null instead of
            // a partial object.
            try {
                val slug = jsonObject.getString("slug")
                val type = jsonObject.getString("type")
                val channelId = jsonObject.getString("channel_id")
                val deepLink = jsonObject.getString("deeplink")
                // Optional fields fall back to defaults: an empty deeplink URL, both ignore flags
                // false, a deeplink cooldown of 0, and an empty segments array.
                val deepLinkUrl = jsonObject.optString("deeplink_url", "")
                val ignoreCap = jsonObject.optBoolean("ignore_cap", false)
                val ignoreChecks = jsonObject.optBoolean("ignore_checks", false)
                val segmentsJson = jsonObject.optJSONArray("segments") ?: JSONArray()
                val deeplinkCooldown = jsonObject.optInt("deeplinkCooldown", 0)

                // Both helpers run inside the try, so a failure in either one discards the whole
                // notification.
                val contents = parseContents()
                val cooldownList = parseCooldownList()
                return NotificationMetadata(trigger, slug, type, channelId, deepLink, deepLinkUrl,
                    ignoreCap, ignoreChecks, cooldownList, segmentsJson, contents, deeplinkCooldown)
            } catch (ex: Exception) {
                Log.d("NotificationFactory", "FAILED: Notification metadata error!", ex)
                return null
            }
        }

        private fun parseCooldownList(): List<Int> {
            val cooldowns = mutableListOf<Int>()
            // "cooldown" is required and its values are copied in array order; for example, [3, 7]
            // becomes listOf(3, 7).
            val jsonCooldowns = jsonObject.getJSONArray("cooldown")
            for(i in 0 until jsonCooldowns.length()) {
                val version = jsonCooldowns.getInt(i)
                cooldowns.add(version)
            }
            return cooldowns.toList()
        }

        private fun parseContents(): List<NotificationContent> {
            val contents = mutableListOf<NotificationContent>()
            val contentObjects = jsonObject.getJSONObject("contents")
            // Each key of "contents" becomes the tag of one NotificationContent. Entries whose
            // parser returns null are dropped, so the list can be shorter than the object, and an
            // empty object gives an empty list.
            for (tag in contentObjects.keys()) {
                val contentRoot = contentObjects.getJSONObject(tag)
                val contentParser = NotificationContent.Parser(tag, contentRoot)
                val content = contentParser.parse()
                if (content != null) {
                    contents.add(content)
                }
            }
            return contents
        }
    }

    /**
     * Reads back in exactly the order writeToParcel writes. A null string becomes "" and a null
     * int array becomes an empty list.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte(),
            parcel.readByte() != 0.toByte(),
            parcel.createIntArray()?.toList() ?: emptyList(),
            JSONArray(parcel.readString()),
            ArrayList<NotificationContent>().apply { parcel.readTypedList(this, NotificationContent.CREATOR) },
            // Parcels written without the deeplink cooldown fall back to zero
            if (parcel.dataAvail() > 0) parcel.readInt() else 0)

    /**
     * The field order must match the Parcel constructor. deeplinkCooldown is written last so that
     * the constructor's dataAvail check can default it to 0 when it is absent.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(trigger)
        dest.writeString(slug)
        dest.writeString(type)
        dest.writeString(channelId)
        dest.writeString(deepLink)
        dest.writeString(deepLinkUrl)
        // Booleans are stored as single bytes, 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte((if (ignoreCap) 1 else 0).toByte())
        dest.writeByte((if (ignoreChecks) 1 else 0).toByte())
        dest.writeIntArray(cooldownList.toIntArray())
        dest.writeString(segments.toString())
        dest.writeTypedList(contents)
        dest.writeInt(deeplinkCooldown)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR to unparcel this class, so the companion
     * object must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<NotificationMetadata> {
        override fun createFromParcel(parcel: Parcel): NotificationMetadata {
            return NotificationMetadata(parcel)
        }

        override fun newArray(size: Int): Array<NotificationMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
