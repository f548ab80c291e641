/*
 * Points legal fetches at the production backend and turns its JSON answer into a BCLegal.
 */
package at.privatra.sdk.token

import at.privatra.sdk.network.BCRestTemplate
import org.json.JSONObject

/**
 * The backend's own legal endpoint, answering {"version": n, "data_privacy_url": "…"}.
 */
class BCDefaultLegalProvider : BCCustomLegalProvider {
    override fun getLegalUrl(): String = BCRestTemplate.Environment.PRODUCTION.rootUrl + "/legal"

    override fun mapLegalUrlResponse(response: String): BCLegal {
        val json = JSONObject(response)
        return BCLegal(json.getInt("version"), json.getNullableString("data_privacy_url"))
    }
}
