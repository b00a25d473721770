/*
 * Shows a web page in a hosted fragment, using the title and URL passed in the launching intent's
 * extras. onCreate inflates the layout, reads the extras into the url and title fields, sets up
 * the shared toolbar, and then puts a WebViewFragment built from those fields into the container.
 */
package com.veltania.connect3.ui.screen.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager

import com.veltania.connect3.R
import com.veltania.connect3.databinding.ActivityWebViewBinding
import com.veltania.connect3.helper.check
import com.veltania.connect3.ui.screen.fragment.WebViewFragment

class WebViewActivity : BaseActivity() {
    private lateinit var binding: ActivityWebViewBinding
    private lateinit var activity: Activity
    private var url = ""
    private var title = ""
    private val fm: FragmentManager = supportFragmentManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view)
        applyInsetsTo(binding.root)
        activity = this

        init()
        addListener()
    }

    // Initialize the view
    private fun init() {
        // setPreData must run first: it fills url and title, which loadWebView then hands to the
        // fragment.
        setPreData()
        loadWebView()
    }

    // Add all listener
    private fun addListener() {
        binding.toolbar.ivBack?.setOnClickListener { onBackPressed() }
    }

    private fun setPreData() {
        if (intent != null) {
            // An extra replaces the field only when it is present; otherwise the field keeps its
            // empty default.
            if (intent.hasExtra("extraUrl")) url = intent.getStringExtra("extraUrl").check()
            if (intent.hasExtra("extraTitle")) title = intent.getStringExtra("extraTitle").check()
        }
        setToolBar()
    }

    private fun setToolBar() {
        // The action bar view is looked up by id with findViewById, not through the binding.
        setSupportActionBar(findViewById<Toolbar>(R.id.appBar))
        binding.toolbar?.ivBack?.visibility = View.VISIBLE
        binding.toolbar?.tvTitle?.text = title.check()
        binding.toolbar?.ivInfo?.visibility = View.GONE
    }

    // Load Website data
    private fun loadWebView() {
        fm.beginTransaction().apply {
            // replace leaves only this fragment in the container, and commit only schedules the
            // transaction, so the fragment's view is created after onCreate returns.
            replace(R.id.container, WebViewFragment.newWebView(url, title))
        }.commit()
    }
}
