package at.privatra.sdk.token

internal enum class BCTokenDtoTutorialButtonAction(val value: String) {
    NEXT("next"),
    CLOSE("close"),
    OPEN_URL("open_url");

    companion object {
        // Null for an action this SDK does not know.
        fun byValue(value: String): BCTokenDtoTutorialButtonAction? = entries.firstOrNull { it.value == value }
    }
}
