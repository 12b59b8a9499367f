/*
 * Shows BreakAlertFragment in the content_host container under a visible toolbar and passes the
 * menu's clear action to that fragment. The toggle menu item is captured when the options menu is
 * inflated, and on each resume it is shown only while content_host holds a BreakAlertFragment.
 * Back presses pop the fragment back stack first, and only an empty stack lets the activity close
 * normally.
 */
package com.velvitra.stash.breakalert.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.velvitra.stash.R
import com.velvitra.stash.RequireLoginActivity
import unnamed.BreakAlertFragment

class BreakAlertActivity : RequireLoginActivity() {
    private lateinit var context : Context
    private var toggleMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_break_alert)
        // Stores the base context at creation so it is available later in the activity's life.
        context = baseContext

        val toolbar = findViewById<Toolbar>(R.id.toolbar_all)
        toolbar.visibility = View.VISIBLE
        setSupportActionBar(toolbar)
        replaceFragmentByName(BreakAlertFragment::class.java.name, R.id.content_host, false)
    }

    override fun onResume() {
        super.onResume()
        toggleMenuItem?.let {
            // toggleMenuItem stays null until onCreateOptionsMenu has run, so a resume before the
            // menu exists changes nothing.
            it.isVisible = supportFragmentManager.findFragmentById(R.id.content_host) is BreakAlertFragment
        }
    }

    override fun onBackPressed() {
        // With no back stack entries, the default back handling runs and the activity closes;
        // otherwise only the top fragment entry is popped.
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            supportFragmentManager.popBackStack()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_clear_activities -> {
                // Assumes content_host currently holds a BreakAlertFragment, because the cast
                // fails for any other fragment.
                val fragment = supportFragmentManager.findFragmentById(R.id.content_host) as BreakAlertFragment
                fragment.clearAll(applicationContext)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.break_alert, menu)
        toggleMenuItem = menu.findItem(R.id.menu_toggle)
        return super.onCreateOptionsMenu(menu)
    }
}
