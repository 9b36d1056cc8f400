/*
 * Sends the login request and, when the server reports success, saves the user into UserManager
 * and the session fields into UserInfoRepository. On a network failure it shows a toast. Either
 * way, the result is returned unchanged for the caller to act on.
 */
package com.garrodex.invoice_web.ui.login

import com.garrodex.invoice_web.base.Results
import com.garrodex.invoice_web.entity.UserToken
import com.garrodex.invoice_web.manager.UserManager
import com.garrodex.invoice_web.repository.UserInfoRepository
import com.garrodex.invoice_web.util.NetUtil
import com.dalsazo.lib.utils.ToastUtils
import java.net.URLEncoder

class LoginRepository(private val userRepository: UserInfoRepository) {

    suspend fun login(username: String, password: String): Results<UserToken> {
        // Query parameters are encoded so that characters like '&' or '#' stay part of the value
        val url = NetUtil.getHost() + "APPLogin.jsp?user=${URLEncoder.encode(username, "UTF-8")}&pwd=${URLEncoder.encode(password, "UTF-8")}"
        val result = NetUtil.startNet(url, UserToken::class.java)

        if (result is Results.Failure) ToastUtils.showShort("网络错误")
        else if (result is Results.Success) {
            val data = result.data
            // Any value other than 1 leaves the saved session untouched.
            if (data.success == 1) {
                UserManager.INSTANCE = requireNotNull(data)
                // A missing token, company or home URL throws here, after UserManager has already
                // been set.
                userRepository.token = requireNotNull(result.data.token)
                userRepository.company = requireNotNull(result.data.company)
                userRepository.homeUrl = requireNotNull(result.data.homeUrl)
                userRepository.userName = username
                userRepository.pwd = password
            }
        }
        return result
    }

}
