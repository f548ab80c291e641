/*
 * Gson shape of a merchant transaction status answer, whose state may be null.
 */
package at.privatra.sdk.token

import com.google.gson.annotations.SerializedName

internal data class BCTokenMerchantTransactionStatus(@SerializedName("transaction_state") val transactionState: String?)
