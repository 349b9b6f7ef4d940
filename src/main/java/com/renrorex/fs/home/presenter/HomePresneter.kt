/*
 * Loads the home list and checks the app version through the service from MainServicePresenter,
 * and passes each result's data to HomeView only when the response reports success.
 */
package com.renrorex.fs.home.presenter

import androidx.lifecycle.LifecycleOwner
import com.renrorex.fs.account.presenter.VersionModel
import com.renrorex.fs.main.presenter.BaseView
import com.renrorex.fs.main.presenter.MainServicePresenter
import kotlinx.coroutines.launch

class HomePresneter(owner: LifecycleOwner, private val view: HomeView) : MainServicePresenter(owner,view) {

    /**
     * Only content and videoUrl lack defaults, and videoUrl alone may be null.
     */
    data class HomeListModel (
        val content: String,
        val id: Int = 0,
        val image: String = "",
        val mark: String = "",
        val nickName: String = "",
        val title: String = "",
        val videoUrl: String?,  //url链接
        val type: Int = 0
    )

    interface HomeView : BaseView {
        fun onHomeList(data: List<HomeListModel>?)
        fun onVersionCheck(data: VersionModel?)

    }

    override fun getView(): HomeView {
        return view
    }

    fun requestData(){
        apiLaunch {
            val result = getService().getHomeList().await()
            result.let {
                // A failed response calls no view method, so the view gets no notice.
                if (it.success){
                    getView().onHomeList(it.data)
                }
            }
        }

    }

    fun versionCheck(version:String){
        launch {
            val result = getService().versionCheck(version).await()
            // The result is logged before the success check, so failures are logged too.
            log(result)
            result.let {
                if (it.success){
                    getView().onVersionCheck(it.data)
                }
            }
        }
    }
}
