/*
 * Asks the server, via HttpClient2's "txylive" endpoint, to add or remove a pairing of two
 * live-stream ids. Each call builds a string map holding a messagename, the id(s) and a fixed
 * service value. A matching callback casts the parsed reply to CodeResponse and only logs it.
 * Failures are ignored.
 */
package com.pelmetro.livevideo.utils

import com.pelmetro.livevideo.http.HttpClient2
import com.pelmetro.livevideo.model.CodeResponse

object LivePkUtils {

    /**
     * Returns before the response arrives, so the caller learns nothing about success or failure.
     */
    fun addLivePkInfo(aZbId: String, bZbId: String) {
        val map = HashMap<String, String>()
        map["messagename"] = "addLivePkInfo"
        map["azhiboId"] = aZbId
        map["bzhiboId"] = bZbId
        map["service"] = "CompAppAndroid"
        HttpClient2.getInstance().getWithClass("txylive", map, CodeResponse::class.java, AddPkCallback())
    }

    class AddPkCallback : HttpClient2.HttpCallback {
        override fun onSuccess(result: Any) {
            // A reply object of any other type would throw ClassCastException here.
            val codeResponse = result as CodeResponse
            Logger.info("addLivePkInfo", codeResponse.toString())
        }

        override fun onFailure2() {
        }
    }

    fun deleteLivePkInfo(ZbId: String) {
        val map = HashMap<String, String>()
        map["messagename"] = "deleteLivePkInfo"
        map["zhiboId"] = ZbId
        map["service"] = "CompAppAndroid"
        HttpClient2.getInstance().getWithClass("txylive", map, CodeResponse::class.java, DeletePkCallback())

    }

    class DeletePkCallback : HttpClient2.HttpCallback {
        override fun onSuccess(result: Any) {
            val codeResponse = result as CodeResponse
            Logger.info("deleteLivePkInfo", codeResponse.toString())
        }

        override fun onFailure2() {
        }
    }
}
