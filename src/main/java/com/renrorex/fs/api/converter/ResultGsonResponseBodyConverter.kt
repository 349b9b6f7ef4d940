/*
 * Parses a response body as a single JSON value through the given Gson adapter and rejects any
 * trailing content. Any value that is a Result goes to the interceptor before it is returned, and
 * the body is closed on every path.
 */
package com.renrorex.fs.api.converter

import com.renrorex.fs.main.presenter.Result
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import okhttp3.ResponseBody
import retrofit2.Converter

class ResultGsonResponseBodyConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>, private val interceptor: ResultInterceptor

) : Converter<ResponseBody, T> {


    override fun convert(value: ResponseBody): T? {
        val jsonReader = gson.newJsonReader(value.charStream())
        try {
            val result = adapter.read(jsonReader)
            // A token after the first value raises JsonIOException, so the interceptor is not
            // called and the caller gets an error instead of a partial result.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            if (result is Result<*>) {
                interceptor.onResult(result)
            }
            return result
        } finally {
            value.close()
        }
    }
}
