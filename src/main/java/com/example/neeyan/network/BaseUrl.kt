package com.example.neeyan.network

/**
 * A compile-time constant, so only one base URL is ever used per build, unless the
 * neeyan.base_url system property names another server (the stub server in tests).
 */
private const val USE_PRODUCTION = true

private const val PROD_BASE_URL = "https://app-server.example/"

private const val LOCAL_BASE_URL = "http://10.78.156.67:8000/"

internal val BASE_URL: String
    get() = System.getProperty("neeyan.base_url") ?: if (USE_PRODUCTION) PROD_BASE_URL else LOCAL_BASE_URL
