/*
 * Supplies Retrofit with a response-body converter that parses every declared return type through
 * one shared Gson and passes each parsed Result to one shared ResultInterceptor; create() builds a
 * factory with a default Gson and a new interceptor.
 */
package com.renrorex.fs.api.converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class ResultGsonConverterFactory(
    private val gson: Gson,
    private val interceptor: ResultInterceptor
) : Converter.Factory() {


    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // The adapter is looked up for the exact declared type, so generic types such as Result of
        // some payload parse into that payload type.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return ResultGsonResponseBodyConverter(gson, adapter,interceptor)
    }

    companion object {

        @JvmStatic
        fun create(): ResultGsonConverterFactory {
            return ResultGsonConverterFactory(Gson(),ResultInterceptor())
        }
    }
}
