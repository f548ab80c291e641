/*
 * Gson DTO whose only field reads the nullable JSON key "barcode".
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal data class BCTokenDtoBarcodeResponse(@SerializedName("barcode") val barcode: String?)
