/*
 * Holds a user's id, phone and access token; role defaults to "deaf_user" and the names to empty
 * strings.
 */
package com.example.neeyan.auth

data class AuthInfo(
    val userId: Long,
    val phone: String,
    val accessToken: String,
    val role: String = "deaf_user",
    val firstName: String = "",
    val lastName: String = "",
    val password: String = ""

)
