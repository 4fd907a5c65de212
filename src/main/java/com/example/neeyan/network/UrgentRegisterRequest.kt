/*
 * Bundles the applicant id with datetime, service type, address and message strings.
 */
package com.example.neeyan.network

data class UrgentRegisterRequest(
    val applicant: Long,
    val datetime: String,
    val service_type: String,
    val address: String,
    val message: String
)
