/*
 * Gson target for one reverse lookup; either field is null when its key is absent.
 */
package com.example.neeyan.data.neshan

import com.google.gson.annotations.SerializedName

data class NeshanReverseResponse(
    val status: String?,
    @SerializedName("formatted_address") val formattedAddress: String?
)
