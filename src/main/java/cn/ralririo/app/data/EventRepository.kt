/*
 * Sends named remote actions through a NativeApiClient for listing events, fetching one event,
 * joining an event and reading an event's showcase, then parses each JSON response with the result
 * type's fromResponse. getEvent reuses getEvents with an eventId filter and takes the first event
 * returned. A lazily built shared instance uses the default client.
 */
package cn.ralririo.app.data

class EventRepository(
    private val apiClient: NativeApiClient = NativeApiClient(),
) {
    suspend fun getEvent(
        eventId: String,
        userId: String? = null,
        sessionToken: String? = null,
    ): CommunityEvent {
        require(eventId.isNotBlank()) { "eventId must not be blank" }
        // The status is fixed to "approved", and an empty event list throws NativeApiException
        // with code EVENT_NOT_FOUND.
        return getEvents(
            status = "approved",
            userId = userId,
            eventId = eventId,
            sessionToken = sessionToken,
        ).events.firstOrNull() ?: throw NativeApiException(
            "活动不存在",
            "EVENT_NOT_FOUND",
        )
    }

    suspend fun getEvents(
        status: String = "approved",
        userId: String? = null,
        eventId: String? = null,
        sessionToken: String? = null,
    ): EventListEnvelope {
        val response = apiClient.call("getEvents") {
            // A blank status drops the key from the request instead of sending an empty value;
            // blank optional filters below are likewise dropped, and present ones are trimmed.
            if (status.isNotBlank()) {
                put("status", status)
            }
            if (!userId.isNullOrBlank()) {
                put("userId", userId.trim())
            }
            if (!eventId.isNullOrBlank()) {
                put("eventId", eventId.trim())
            }
            if (!sessionToken.isNullOrBlank()) {
                put("sessionToken", sessionToken.trim())
            }
        }
        return EventListEnvelope.fromResponse(response)
    }

    suspend fun joinEvent(
        eventId: String,
        userId: String,
        sessionToken: String,
    ): EventJoinResult {
        // These checks throw IllegalArgumentException before any request is sent.
        require(eventId.isNotBlank()) { "eventId must not be blank" }
        require(userId.isNotBlank()) { "userId must not be blank" }
        require(sessionToken.isNotBlank()) { "sessionToken must not be blank" }
        val response = apiClient.call("joinEvent") {
            put("eventId", eventId.trim())
            put("userId", userId.trim())
            put("sessionToken", sessionToken.trim())
        }
        return EventJoinResult.fromResponse(response)
    }

    suspend fun getEventShowcase(
        eventId: String,
        limit: Int = 20,
    ): EventShowcaseEnvelope {
        require(eventId.isNotBlank()) { "eventId must not be blank" }
        val response = apiClient.call("getEventShowcase") {
            put("eventId", eventId.trim())
            // The limit is clamped, so 0 becomes 1 and 500 becomes 100.
            put("limit", limit.coerceIn(1, 100))
        }
        return EventShowcaseEnvelope.fromResponse(response)
    }

    companion object {
        /**
         * Created on first access and then reused.
         */
        val shared: EventRepository by lazy { EventRepository() }
    }
}
