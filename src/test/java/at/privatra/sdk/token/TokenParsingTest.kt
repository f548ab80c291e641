/*
 * Checks how the token package's JSON models are read and written. The fromJson factories for DMS
 * events, screens and the SDK config throw JSONException on bad input. The Gson-based String
 * helpers for backend answers throw JsonParseException instead. The telemetry DTO is checked in
 * its map form with its wire names. Each test pairs literal JSON in the backend's snake_case with
 * the expected data class. The last tests pin down which bad inputs throw and which yield null or
 * empty fields.
 */
package at.privatra.sdk.token

import at.privatra.sdk.bluecodesdk.rust.dtos.TelemetryRequestDto
import at.privatra.sdk.bluecodesdk.rust.dtos.TrackingEventTypesDto
import at.privatra.sdk.token.BCTokenDMSType.*
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test

class TokenParsingTest {
    /**
     * As the test below shows, Exclude keeps pin out of toJson but not out of fromJson.
     */
    private class Secret(@field:Exclude val pin: String, val name: String)

    @Test
    fun dmsEventsParsePerType() {
        /**
         * Fields shared by every DMS payload, spliced into both objects below.
         */
        val base = """"card_id":"c1","merchant_name":"Shop","currency_code":"EUR","currency_symbol":"€""""
        val request = JSONObject("""{$base,"authorisation_amount":250,"authorisation_id":"a1","unique_request_id":"u1"}""")
        /**
         * Fields absent from the payload come out as null at their positions in the request.
         */
        assertEquals(BCTokenDMSAuthorizationConfirmationRequest("c1", null, "Shop", "EUR", "€", 250, "a1", null, "u1"),
            BCTokenDMSEvent.fromJson(CONFIRMATION_REQUEST, request))
        val result = JSONObject("""{$base,"amount":99}""")
        /**
         * The same payload maps by type. DECLINED_BY_USER gives null, DECLINED_GENERAL gives the
         * failed event and DECLINED_ISSUER_NOT_SUPPORTED gives the declined one.
         */
        assertEquals(listOf(BCTokenDMSAuthorizationSuccessful("c1", "Shop", "EUR", "€", 99), null,
            BCTokenDMSAuthorizationFailed("c1", "Shop", "EUR", "€", 99), BCTokenDMSAuthorizationDeclined("c1", "Shop", "EUR", "€", 99)),
            listOf(APPROVED, DECLINED_BY_USER, DECLINED_GENERAL, DECLINED_ISSUER_NOT_SUPPORTED).map { BCTokenDMSEvent.fromJson(it, result) })
    }

    @Test
    fun screensParseCardMenuTutorialAndWebViewUrl() {
        // Card entries without a title are dropped: the second entry has only a url.
        assertEquals(BCTokenDtoCardMenu(BCTokenDtoCardMenuSection("W", "https://w"), listOf(BCTokenDtoCardMenuSection("Card", null))),
            BCTokenDtoCardMenu.fromJson("""{"wallet":{"title":"W","url":"https://w"},"cards":[{"title":"Card"},{"url":"u"}]}"""))
        // A singular card object wins over the cards array.
        assertEquals(listOf(BCTokenDtoCardMenuSection("One", null)),
            BCTokenDtoCardMenu.fromJson("""{"card":{"title":"One"},"cards":[{"title":"B"}]}""")!!.cardSection)
        val page = """{"body":"Hi","primary_button":{"action":"open_url","label":"Go","url":"https://t.test"},
            "secondary_button":{"action":"dance","label":"No"}}"""
        // A missing title becomes an empty string. An unknown action like dance makes the
        // secondary button null rather than failing the page.
        assertEquals(BCTokenDtoTutorialPage("", null, "Hi", null, null,
            BCTokenDtoTutorialPageButton("Go", null, null, "https://t.test", BCTokenDtoTutorialButtonAction.OPEN_URL), null),
            BCTokenDtoTutorialPage.fromJson(page))
        assertEquals("https://v.test", BCTokenDtoWebViewUrl.fromJson("""{"webview_url":"https://v.test"}""")!!.url)
    }

    @Test
    fun sdkConfigRoundTripsAndDefaults() {
        // Alternating flags check that each position survives toJson followed by fromJson.
        val config = BCUiSdkConfig(false, true, false, true, false, true, false, true, false, true,
            BCUiSdkConfig.AppType.MERCHANT_SCAN, true, false, true, false)
        assertEquals(config, BCUiSdkConfig.fromJson(config.toJson()))
        // Sections that are present but empty yield the defaults shown. app_type is read from its
        // snake_case value.
        assertEquals(BCUiSdkConfig(true, true, true, true, true, true, true, true, true, false,
            BCUiSdkConfig.AppType.MERCHANT_SCAN, false, false, false, true),
            BCUiSdkConfig.fromJson("""{"vas":{},"external_callbacks":{},"card":{"header":{}},
                "default_suggestion_payment_methods":["barcode"],"app_type":"merchant_scan"}"""))
    }

    @Test
    fun jsonHelpersReadBackendAnswers() {
        // An unknown status such as refunded maps to FAILED.
        assertEquals(listOf("PENDING", "APPROVED", "FAILED"),
            listOf("pending", "approved", "refunded").map { BCTokenMerchantTransactionStatus(it).toBcMerchantTransactionStatus().name })
        // card_details is a JSON string inside the JSON, and it is decoded into a map.
        val cards = """[{"card_id":"c1","nfc_state":"onboarding","nfc_payment_supported":true,"card_details":"{\"last4\":\"4242\"}"}]"""
        assertEquals(listOf(BCTokenDtoCardResponse("c1", BCNfcStates.ONBOARDING, true, mapOf("last4" to "4242"))),
            cards.fromJsonArray(BCTokenDtoCardResponse::class.java))
        assertEquals(BCNfcOnboardingResponse(BCNfcOnboardingPayload("s", "t"), 409, "m"), """{"result":{"scheme_id":"s","activation_token":"t"},
            "error_code":409,"error_message":"m"}""".fromJson(BCNfcOnboardingResponse::class.java))
        assertEquals(mapOf("en" to "Hi"), """[{"translations":{"title":{"en":"Hi"}}}]"""
            .fromJson(Array<MerchantSuggestionBanner>::class.java)!!.single().translations.title)
        assertEquals("""{"name":"n"}""", Secret("1234", "n").toJson())
        assertEquals("1234", """{"pin":"1234","name":"n"}""".fromJson(Secret::class.java)!!.pin)
    }

    @Test
    fun malformedOrMissingJson() {
        // Each of these throws JSONException: truncated or non-JSON text, a config holding only
        // vas, and a DMS payload lacking the other shared fields.
        listOf<() -> Any?>(
            { BCTokenDtoCardMenu.fromJson("{") },
            { BCTokenDtoTutorialPage.fromJson("page") }, { BCTokenDtoTutorialPageButton.fromJson("{") },
            { BCTokenDtoWebViewUrl.fromJson("url") }, { BCUiSdkConfig.fromJson("""{"vas":{}}""") },
            { BCTokenDMSEvent.fromJson(APPROVED, JSONObject("""{"card_id":"c1"}""")) },
        ).forEach { assertThrows(JSONException::class.java) { it() } }
        // The Gson helpers throw JsonParseException, including when an object appears where an
        // array is expected.
        assertThrows(JsonParseException::class.java) { "{".fromJson(BCLegal::class.java) }
        assertThrows(JsonParseException::class.java) { "{}".fromJsonArray(BCTokenDtoCardResponse::class.java) }
        // Absent optional fields give nulls. A page without a body, or a button with only an
        // action, gives null.
        assertEquals(BCTokenDtoCardMenu(null, null), BCTokenDtoCardMenu.fromJson("{}"))
        assertNull(BCTokenDtoWebViewUrl.fromJson("{}")!!.url)
        assertNull(BCTokenDtoTutorialPage.fromJson("""{"title":"No body"}"""))
        assertNull(BCTokenDtoTutorialPageButton.fromJson("""{"action":"next"}"""))
    }

    @Test
    fun telemetryGoesOutAsMapsWithWireNames() {
        // toMap wraps the single event in a data list. The absent id and location read as null.
        val event = (TelemetryRequestDto(TrackingEventTypesDto.QRCODE_SCANNED.serializedName, "raw").toMap()["data"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("qrCodeScanned", "raw", null, null), listOf(event["eventType"], event["rawData"], event["id"], event["latitude"]))
        // The timestamp is taken when the DTO is created and must be at most 5 seconds old, never
        // in the future.
        assertTrue(System.currentTimeMillis() - event["timestamp"] as Long in 0..5000)
        // Every entry writes as its serializedName in a JSON string and reads back. An unknown
        // string reads as null rather than throwing.
        TrackingEventTypesDto.entries.forEach {
            assertEquals("\"${it.serializedName}\"", Gson().toJson(it))
            assertEquals(it, Gson().fromJson("\"${it.serializedName}\"", TrackingEventTypesDto::class.java))
        }
        assertNull(Gson().fromJson("\"somethingElse\"", TrackingEventTypesDto::class.java))
    }
}
