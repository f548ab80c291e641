/*
 * Internal enum for a confirmation request, an approval and three kinds of decline.
 */
package at.privatra.sdk.token

internal enum class BCTokenDMSType {
    CONFIRMATION_REQUEST,
    APPROVED,
    DECLINED_BY_USER,
    DECLINED_GENERAL,
    DECLINED_ISSUER_NOT_SUPPORTED,
}
