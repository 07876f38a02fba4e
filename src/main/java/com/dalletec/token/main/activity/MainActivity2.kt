/*
 * A bare activity that only inflates the trust_device_dilaog layout, with no listeners or data.
 */
package com.dalletec.token.main.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import resources.R

class MainActivity2 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.trust_device_dilaog)
    }
}
