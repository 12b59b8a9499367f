/*
 * Room entity for the users table, keyed by publicId, whose timestamp defaults to the construction
 * time in epoch milliseconds.
 */
package com.velvitra.stash.profile.database

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import java.io.Serializable
import java.util.Date

@Entity(tableName = "users")
data class UserProfile(
        @PrimaryKey var publicId: String,
        var nickname: String,
        val lastUpdateTimestamp: Long = Date().time) : Serializable {
}
