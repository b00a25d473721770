/*
 * Shows the command test screen by inflating its view binding, setting the root as content and
 * applying insets to it; it does nothing else.
 */
package com.veltania.connect3.ui.screen.activity

import android.os.Bundle

import com.veltania.connect3.databinding.ActivityCommandTestBinding

class CommandTestActivity : BaseActivity() {

    lateinit var binding: ActivityCommandTestBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCommandTestBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyInsetsTo(binding.root)

    }
}
