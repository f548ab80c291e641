/*
 * Maps a token transaction state string to a status; any value other than exactly "pending" or
 * "approved" becomes FAILED.
 */
package at.privatra.sdk.token

internal fun BCTokenMerchantTransactionStatus.toBcMerchantTransactionStatus(): BCMerchantTransactionStatus {
    return when (this.transactionState) {
        "pending" -> BCMerchantTransactionStatus.PENDING
        "approved" -> BCMerchantTransactionStatus.APPROVED
        else -> BCMerchantTransactionStatus.FAILED
    }
}

enum class BCMerchantTransactionStatus { PENDING, APPROVED, FAILED }
