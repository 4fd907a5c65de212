/*
 * Contract for keeping, reading and clearing the stored session and a user role.
 */
package com.example.neeyan.auth

interface AuthRepository {
    val isLoggedIn: Boolean
    val authInfo: AuthInfo?
    fun saveAuthInfo(info: AuthInfo)
    fun clearAuth()
    fun saveUserRole(role: String)
    fun getUserRole(): String?
}
