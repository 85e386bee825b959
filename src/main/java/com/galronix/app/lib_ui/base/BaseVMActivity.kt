/*
 * Base activity that calls startObserve, sets the layout unless _useBinding is true, then calls
 * initView and initData. With _useBinding true, the subclass must set its own content view.
 */
package com.galronix.app.lib_ui.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity

abstract class BaseVMActivity<VM : BaseViewModel>(private val _useBinding: Boolean = false) : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startObserve()

        // 是否使用自带的binding
        if(!_useBinding) setContentView(getLayoutResId())

        initView()
        initData()

    }

    @LayoutRes
    open fun getLayoutResId(): Int = 0

    abstract fun initView()

    abstract fun initData()

    abstract fun startObserve()
}
