/*
 * Runs GET and POST requests over HttpURLConnection on Dispatchers.Default and wraps the outcome
 * in Results. Private workers read the body with is2String, parse it with GsonUtils, map non-200
 * codes and exceptions to Errors.NetworkError, and disconnect in finally. getHost supplies the
 * base address.
 */
package com.garrodex.invoice_web.util

import android.text.TextUtils
import com.garrodex.invoice_web.base.Results
import com.garrodex.invoice_web.entity.InvoiceBean
import com.garrodex.invoice_web.http.Errors
import com.google.gson.reflect.TypeToken
import com.dalsazo.lib.utils.GsonUtils
import com.dalsazo.lib.utils.SPUtils
import com.dalsazo.lib.utils.ToastUtils
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

object NetUtil {

    suspend fun <T> startNet(
        url: String?,
        type: Class<T>?
    ): Results<T> = withContext(Dispatchers.Default) {
        net(url, type)
    }

    /**
     * Gives the full generic Type of T, such as List<InvoiceBean>, by capturing it in an anonymous
     * TypeToken subclass.
     */
    inline fun <reified T>genericType() = object : TypeToken<T>() {}.type
    private fun <T> net(url: String?, type: Class<T>?): Results<T> {
            var conn: HttpURLConnection? = null
            try {
                val url = URL(url)
                conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connect()
                // Only 200 counts as success; any other code, such as 404, becomes a failure
                // carrying that code and the server's message.
                val responseCode = conn.getResponseCode()

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val response = is2String(conn.inputStream)
                    Timber.d(response)
                    val baseResp = GsonUtils.fromJson(response, type)
                    return Results.success(baseResp)



                } else {
                    Timber.d(responseCode.toString())
                    return Results.failure(Errors.NetworkError(responseCode, conn.responseMessage))

                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Any exception raised above, including a malformed or null URL or an I/O error,
                // ends here as a failure with no code or message.
                return Results.failure(Errors.NetworkError())
            } finally {
                conn?.disconnect()
            }
    }

    /**
     * Adds a newline after every line, the last included, so two lines of 3 chars give 8 chars; an
     * IOException stops reading and returns what was read so far.
     */
    private fun is2String(inputStream: InputStream): String {
        val reader = BufferedReader(InputStreamReader(inputStream))
        val sb = StringBuilder()
        var line: String
        try {
            while (true) {
                line = reader.readLine() ?: break
                sb.append(line).append("\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return sb.toString()
    }
    /**
     * 获取host
     */
    fun getHost(): String{
        var host= SPUtils.getInstance().getString("host")
        // A stored host that is null or empty falls back to the built-in address.
        if (TextUtils.isEmpty(host)){
            host="https://invoice.example/web/"
        }
        return host
    }

    suspend fun startPost(
        url: String?,
        body: String?
    ): Results<InvoiceBean> = withContext(Dispatchers.Default) {
            postJsonToServer(url,body)
    }

    private fun postJsonToServer(
        url: String?, body: String?
    ): Results<InvoiceBean> {


        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            // Connecting may take up to 10 s and each read up to 5 s before a timeout exception
            // reaches the catch.
            connection.connectTimeout = 10 * 1000 // milliseconds
            connection.readTimeout = 5 * 1000 // milliseconds
            connection.doOutput = true

            val outputStream = DataOutputStream(connection.outputStream)
            // A null body makes this cast throw, and the catch turns that into a failure; the body
            // is sent as UTF-8 bytes.
            outputStream.write((body as String).toByteArray())
            outputStream.flush()
            outputStream.close()
            val responseCode = connection.responseCode
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val response = is2String(connection.inputStream)
                Timber.d(response)
                val baseResp = GsonUtils.fromJson(response, InvoiceBean::class.java)
                return Results.success(baseResp)
            } else {
                // Both failure paths show a short toast as well as returning the failure.
                ToastUtils.showShort("网络错误")

                return Results.failure(Errors.NetworkError(responseCode, connection.responseMessage))

            }

        } catch (e: Exception) {
            ToastUtils.showShort("网络错误")

            e.printStackTrace()
            return Results.failure(Errors.NetworkError())
        } finally {
            connection?.disconnect()
        }

    }
}
