package com.example.neeyan.network

/**
 * Answer of the token login: the token the server issued for the credentials.
 */
data class LoginResponse(
    val auth_token: String?
)
