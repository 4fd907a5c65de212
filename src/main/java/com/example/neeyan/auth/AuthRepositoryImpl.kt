/*
 * Keeps the session in a private SharedPreferences file named neeyan_auth, and sends profile
 * updates to the server. saveAuthInfo writes the keys that the authInfo getter reads back.
 * isLoggedIn depends only on the access token key, so a session exists from the first save until
 * clearAuth wipes the file. updateProfile needs that session and takes the user id and phone from
 * it.
 */
package com.example.neeyan.auth

import android.content.Context
import androidx.core.content.edit
import com.example.neeyan.network.NeeyanApi
import com.example.neeyan.network.UserInfoRequest

class AuthRepositoryImpl(context: Context) : AuthRepository {
    private val prefs = context.getSharedPreferences("neeyan_auth", Context.MODE_PRIVATE)

    override fun saveUserRole(role: String) {
        // user_role is a separate key from the role that saveAuthInfo writes, so neither setter
        // touches the other; clearAuth removes both.
        prefs.edit { putString(KEY_USER_ROLE, role) }
    }

    override fun getUserRole(): String? = prefs.getString(KEY_USER_ROLE, null)

    override val isLoggedIn: Boolean
        get() = prefs.contains(KEY_ACCESS_TOKEN)

    override val authInfo: AuthInfo?
        get() {
            if (!isLoggedIn) return null
            // A missing user id reads as -1 instead of making the session absent.
            val userId = prefs.getLong(KEY_USER_ID, -1L)
            // Without a phone or token, the stored session counts as absent and the getter yields
            // null.
            val phone = prefs.getString(KEY_PHONE, null) ?: return null
            val accessToken = prefs.getString(KEY_ACCESS_TOKEN, null) ?: return null
            val role = prefs.getString(KEY_ROLE, "deaf_user") ?: "deaf_user"
            val firstName = prefs.getString(KEY_FIRST_NAME, "") ?: ""
            val lastName = prefs.getString(KEY_LAST_NAME, "") ?: ""
            // saveAuthInfo removes this key, so after any save the password reads back as an empty
            // string.
            val password = prefs.getString(KEY_PASSWORD, "") ?: ""
            return AuthInfo(userId, phone, accessToken, role, firstName, lastName, password)
        }

    override fun saveAuthInfo(info: AuthInfo) {
        // All fields but the password are written in one edit and applied together; the password
        // stays in memory, and any copy an earlier save left in this file is removed.
        prefs.edit {
            putLong(KEY_USER_ID, info.userId)
            putString(KEY_PHONE, info.phone)
            putString(KEY_ACCESS_TOKEN, info.accessToken)
            putString(KEY_ROLE, info.role)
            putString(KEY_FIRST_NAME, info.firstName)
            putString(KEY_LAST_NAME, info.lastName)
            remove(KEY_PASSWORD)
        }
    }

    /**
     * Sends the profile of the signed-in user (phone from the session) to user_info and throws
     * when there is no session or the server does not answer "ok".
     */
    suspend fun updateProfile(
        firstName: String,
        lastName: String,
        gender: String?,
        marital: String?,
        birthDate: String?,
        city: String
    ) {
        // The phone sent to the server comes from the session, not from the caller.
        val info = authInfo ?: throw IllegalStateException("Not signed in")
        val response = NeeyanApi.service.updateUserInfo(
            UserInfoRequest(
                user_id = info.userId,
                first_name = firstName,
                last_name = lastName,
                national_code = null,
                gender = gender,
                marital_status = marital,
                birthday = birthDate,
                birthplace = null,
                phone_number = info.phone,
                province = null,
                city = city,
                address = null,
                email = null
            )
        )
        // Any ret_val other than "ok" becomes an exception that carries that value.
        if (response.ret_val != "ok") throw IllegalStateException("user_info: ${response.ret_val}")
    }

    override fun clearAuth() {
        // Removes every key, user_role included, so isLoggedIn is false right after this call.
        prefs.edit { clear() }
    }

    companion object {
        private const val KEY_USER_ID = "user_id"
        private const val KEY_PHONE = "phone"
        private const val KEY_ACCESS_TOKEN = "access_token"
        private const val KEY_ROLE = "role"
        private const val KEY_FIRST_NAME = "first_name"
        private const val KEY_LAST_NAME = "last_name"
        private const val KEY_PASSWORD = "password"
        private const val KEY_USER_ROLE = "user_role"
    }
}
