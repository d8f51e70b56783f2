/*
 * Models the crashlog API's reply, which holds either a created id or an array of errors, and the
 * three outcomes a request can end in. Response overrides equality so that its errors array is
 * compared by content rather than by reference.
 */
package com.evriro.taonga.emergency

/**
 * Serves as a namespace: none of its nested types extend it.
 */
sealed class CrashlogApi {
    /**
     * Response data holding the crashlog id.
     */
    data class ResponseData(val id: String)

    /**
     * Error response returned by the crashlog API.
     */
    data class Error(val code: String, val message: String?)

    /**
     * Response returned by the crashlog API.
     */
    data class Response(val data: ResponseData?, val errors: Array<Error>?) {
        // Arrays are compared by content
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Response

            if (data != other.data) return false
            // Two null error arrays count as equal, but one null and one present do not.
            if (errors != null) {
                if (other.errors == null) return false
                if (!errors.contentEquals(other.errors)) return false
            } else if (other.errors != null) return false

            return true
        }

        override fun hashCode(): Int {
            // Mirrors equals by hashing the errors by content, so equal responses hash alike; a
            // null part adds 0.
            var result = data?.hashCode() ?: 0
            result = 31 * result + (errors?.contentHashCode() ?: 0)
            return result
        }
    }

    /**
     * Result of a request to the crashlog API.
     */
    sealed class RequestResult {
        /**
         * Crash log created.
         */
        data class Success(val id: String) : RequestResult()

        /**
         * Crash log already exists.
         */
        object CrashlogAlreadyExists : RequestResult()

        /**
         * Request resulted in an error.
         */
        data class Error(val message: String) : RequestResult()
    }
}
