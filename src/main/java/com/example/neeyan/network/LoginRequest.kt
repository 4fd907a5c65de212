package com.example.neeyan.network

/**
 * Body of simple_login and of the token login; the names are the JSON keys.
 */
data class LoginRequest(
    val username: String,
    val password: String
)
