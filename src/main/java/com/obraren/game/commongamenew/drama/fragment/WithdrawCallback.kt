/*
 * Shows a short toast for the withdraw outcome, one message for success and one for failure.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.widget.Toast
import com.obraren.game.commongamenew.GameApplication
import com.obraren.game.commongamenew.R

/**
 * The earn tab's withdraw outcome: a toast that says whether the withdraw went through.
 */
internal class WithdrawCallback : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // The application context lets the toast show even when the tab's activity is gone.
        Toast.makeText(GameApplication.getApplication(), if (success) R.string.withdraw_done else R.string.withdraw_failed, Toast.LENGTH_SHORT).show()
    }
}
