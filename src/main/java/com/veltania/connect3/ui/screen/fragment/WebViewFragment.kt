/*
 * Shows a web page in a WebView inside a swipe-to-refresh layout, with back, forward and refresh
 * buttons. onCreateView reads the URL and title arguments. onViewCreated then sets up the host
 * activity's toolbar and calls refresh. refresh shows the spinner, then either loads the page or,
 * when offline, shows a snackbar. The WebViewClient shows the spinner when a page starts, hides it
 * when the page finishes, and updates the arrow icons from the WebView history.
 */
package com.veltania.connect3.ui.screen.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.veltania.connect3.R
import com.veltania.connect3.databinding.FragmentWebViewBinding
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.customSnackBar
import com.veltania.connect3.helper.WifiHelper
import com.veltania.connect3.model.SnackBarType

class WebViewFragment : Fragment() {
    private lateinit var binding: FragmentWebViewBinding
    private var url = ""
    private var name = ""
    private var reqTB = true
    /**
     * This value is passed to setWVStatus. It is never reassigned here, so the three navigation
     * buttons are always shown.
     */
    private var action = true

    // Inflate the layout for this fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            // These keys match the ones newWebView writes.
            url = arguments?.getString("extraUrl").check()
            name = arguments?.getString("extraTitle").check()
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_web_view, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
        addListener()
    }

    // Initialize the values
    private fun init() {
        setToolBar()
        refresh()
    }

    // Add all listeners
    private fun addListener() {
        binding.srlWebView?.setOnRefreshListener { refresh() }
        binding.wvRefresh?.setOnClickListener(clickListener)
        // ivBack belongs to the host activity's toolbar, so this listener replaces the one the
        // activity set earlier. Both paths end in onBackPressed.
        activity?.findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(clickListener)
        binding.wvBack?.setOnClickListener(clickListener)
        binding.wvForward?.setOnClickListener(clickListener)
    }

    // Set toolbar data
    private fun setToolBar() {
        // An empty name hides the title instead of showing a blank one.
        activity?.findViewById<TextView>(R.id.tvTitle)?.apply {
            if (name.isNotEmpty()) {
                text = name
                visibility = View.VISIBLE
            } else visibility = View.GONE
        }
        activity?.findViewById<ImageView>(R.id.ivBack)?.visibility = View.VISIBLE
        setWVStatus(action)
    }

    // Set show and hide status of icon
    private fun setWVStatus(show: Boolean = true) {
        if (show) {
            binding.wvBack?.visibility = View.VISIBLE
            binding.wvRefresh?.visibility = View.VISIBLE
            binding.wvForward?.visibility = View.VISIBLE
            // Both arrows start with their light icon until onPageFinished checks the real
            // history.
            setIconStatus(true, false)
            setIconStatus(false, false)
        } else {
            binding.wvBack?.visibility = View.GONE
            binding.wvRefresh?.visibility = View.GONE
            binding.wvForward?.visibility = View.GONE
        }
    }

    // Set status of icons
    private fun setIconStatus(isBack: Boolean, enable: Boolean = true) {
        // isBack picks the button. enable picks the dark icon, and false picks the light one.
        if (isBack) binding.wvBack?.setImageResource(if (enable) R.drawable.ic_back_dark else R.drawable.ic_back_light) else binding.wvForward?.setImageResource(if (enable) R.drawable.ic_forward_dark else R.drawable.ic_forward_light)
    }

    // Refresh the screen
    private fun refresh() {
        // The spinner is shown before the connectivity check. The offline branch hides it again,
        // and the online path hides it in onPageFinished.
        showProgress()
        if (WifiHelper.isConnected()) loadWebView()
        else {
            if (activity != null) activity?.customSnackBar(activity!!.findViewById<View>(R.id.snackBar), "No internet", SnackBarType.SB_ERROR)
            hideProgress()
        }
    }

    // To show refreshing the view
    private fun showProgress() {
        binding.srlWebView?.isRefreshing = true
    }

    // To hide refreshing the view
    private fun hideProgress() {
        binding.srlWebView?.isRefreshing = false
    }

    // Load WebView Data
    private fun loadWebView() {
        binding.webView?.apply {
            // An empty URL hides the WebView, but loadUrl below is still called with it.
            visibility = if (this@WebViewFragment.url.isNotEmpty()) View.VISIBLE else View.GONE
            settings?.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                // The link is loaded in this same WebView and true is returned, so navigation
                // stays inside the view.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    binding.webView?.loadUrl(url)
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    hideProgress()
                    // For example, on the first page both checks are false and both arrows stay
                    // light. After following one link, canGoBack is true and the back arrow turns
                    // dark.
                    setIconStatus(true, view?.canGoBack().check())
                    setIconStatus(false, view?.canGoForward().check())
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    showProgress()
                }
            }
            loadUrl(this@WebViewFragment.url)
        }
    }

    // onClick Listener
    private val clickListener = View.OnClickListener {
        when (it?.id) {
            R.id.wvRefresh -> refresh()
            R.id.ivBack -> activity?.onBackPressed()
            R.id.wvBack -> {
                // When there is history, goBack starts a page load whose onPageFinished hides the
                // spinner. When there is none, the host activity is finished instead.
                showProgress()
                if (binding.webView?.canGoBack().check()) binding.webView?.goBack()
                else activity?.finish()
            }
            R.id.wvForward -> {
                showProgress()
                if (binding.webView?.canGoForward().check()) binding.webView?.goForward()
                else hideProgress()
            }
        }
    }

    companion object {
        // Create new WebView instance to load it.
        fun newWebView(url: String, name: String = ""): Fragment = WebViewFragment().apply {
            // The same keys are used as the activity's intent extras, and onCreateView reads them
            // back from these arguments.
            arguments = Bundle().apply {
                putString("extraUrl", url.check())
                putString("extraTitle", name.check())
            }
        }
    }
}
