/*
 * Lists a drama's episodes from the DramaBean in the launch intent and marks those up to
 * unlockIndex as open. A tap on an open episode goes straight to watch; a locked one goes through
 * UnlockDialog, whose success action leads to watch. Each watch saves the drama as the recent one
 * and may trigger an interstitial, counted against the daily limit kept in LocalDataManager.
 * Rewards come from the server after an unlock and from LotteryHelper through the LotteryCallback
 * methods, and both end in fly animations towards the level and money views. Back always asks
 * RetentionDialog before leaving.
 */
package com.obraren.game.commongamenew.drama.activity

import android.animation.AnimatorSet
import android.graphics.PointF
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.BaseActivity
import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.ad.AdLoader
import com.obraren.game.commongamenew.drama.adapter.QuickAdapter
import com.obraren.game.commongamenew.drama.config.DramaConfig
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.RewardDataBean
import com.obraren.game.commongamenew.drama.dialog.RetentionDialog
import com.obraren.game.commongamenew.drama.dialog.UnlockDialog
import com.obraren.game.commongamenew.drama.helper.FlyAnimHelper
import com.obraren.game.commongamenew.drama.helper.LotteryHelper
import com.obraren.game.commongamenew.drama.helper.MathHelper
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.leiting
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import org.json.JSONObject

/**
 * A drama's episodes and their lock state. A locked episode unlocks through the unlock dialog's
 * reward ad; every few episodes watched an interstitial shows. No video player: an episode is
 * watched when it is chosen.
 */
class DramaDetailActivity : BaseActivity(R.layout.activity_drama_detail), LotteryHelper.LotteryCallback {

    /**
     * Handed to UnlockDialogSuccessAction; the instance made in onEpisodeClick watches the
     * unlocked episode.
     */
    interface DramaUnlockCallback {
        fun onSuccess()
    }

    /** Episodes watched since the last interstitial. */
    var mPageShowCount = 0

    private lateinit var mDrama: DramaBean
    private lateinit var mAdapter: QuickAdapter<Int>
    private lateinit var mTvTitle: TextView
    private lateinit var mTvUserRank: TextView
    private lateinit var mTvMoneyRemain: TextView
    /**
     * Holds 1..total, so row position p shows episode p + 1; it stays empty when total is 0.
     */
    private val mEpisodes = arrayListOf<Int>()
    /**
     * Start pools for FlyAnimHelper; onCreate puts one view in each.
     */
    private val mLevelFlyViewList = arrayListOf<LevelRewardFlyView>()
    private val mRewardFlyViewList = arrayListOf<RedRewardFlyView>()
    private val mLotteryHelper by lazy { LotteryHelper(this, this, leiting.huren("")) }
    private val mLotteryViewModel by lazy { getActivityScopeViewModel(LotteryViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or wrongly typed extra finishes the activity and returns at once, leaving the
        // views and the adapter unset.
        mDrama = intent.getSerializableExtra(KEY_DRAMA) as? DramaBean ?: return finish()
        mTvTitle = findViewById(R.id.tv_title)
        mTvUserRank = findViewById(R.id.tv_user_rank)
        mTvMoneyRemain = findViewById(R.id.tv_money_remain)
        mLevelFlyViewList.add(findViewById(R.id.level_reward_fly1))
        mRewardFlyViewList.add(findViewById(R.id.reward_fly1))
        // For total 3 the list becomes [1, 2, 3].
        mEpisodes.addAll(1..mDrama.total)
        mAdapter = object : QuickAdapter<Int>(mEpisodes) {
            override fun layoutOf(viewType: Int) = R.layout.item_episode

            override fun convert(holder: Holder, item: Int) {
                // An episode at or below unlockIndex is open: with unlockIndex 2, episodes 1 and 2
                // show as open and 3 as locked.
                val text = if (item <= mDrama.unlockIndex) R.string.episode else R.string.episode_locked
                holder.itemView.findViewById<TextView>(R.id.tv_episode).text = getString(text, item)
            }
        }
        mAdapter.addChildClickViewIds(R.id.tv_episode)
        // The row position maps back through mEpisodes to the episode number, which onEpisodeClick
        // compares to unlockIndex.
        mAdapter.setOnItemChildClickListener { _, _, position -> onEpisodeClick(mEpisodes[position]) }
        findViewById<RecyclerView>(R.id.rcy_episode).apply {
            layoutManager = LinearLayoutManager(this@DramaDetailActivity)
            adapter = mAdapter
        }
        findViewById<View>(R.id.btn_lottery).setOnClickListener { mLotteryHelper.onLotteryClick() }
        // Each new progress value from the view model is handed to the helper, which the lottery
        // button then uses.
        mLotteryViewModel.lotteryProgressData.observe(this) { mLotteryHelper.mLotteryProgressData = it }
        // Enabled from the start, so back never closes the screen directly; only the dialog's
        // leave callback finishes it.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                RetentionDialog(this@DramaDetailActivity, object : RetentionDialog.LeaveListener {
                    override fun leave() {
                        finish()
                    }
                }).show()
            }
        })
        // showEpisode already saves the drama as recent and turns on notificationNewWatch when the
        // screen opens, before any episode is chosen.
        showEpisode()
        updateLevel()
        updateMoney()
        // The answer reaches the helper through the observer set above.
        getLotteryProgressData()
    }

    private fun onEpisodeClick(index: Int) {
        if (index <= mDrama.unlockIndex) {
            watch(index)
            return
        }
        // The success action gets this dialog, a callback that watches the episode and its index;
        // only that path leads from a locked episode to watch.
        val dialog = UnlockDialog(this, index)
        dialog.onUnlockSuccess = UnlockDialogSuccessAction(this, dialog, object : DramaUnlockCallback {
            override fun onSuccess() {
                watch(index)
            }
        }, index)
        dialog.show()
    }

    /**
     * Watches an episode: it becomes the recent one, and the interstitial shows once enough
     * episodes were watched, up to its daily count.
     */
    private fun watch(index: Int) {
        mDrama.index = index
        showEpisode()
        // Counts every watch, open or newly unlocked; the check below compares it with the
        // configured threshold.
        mPageShowCount++
        val config = DramaConfig.INTERACTION_CONFIG
        val showCount = LocalDataManager.dramaInteractionShowCountToday
        // With the default config (pageShowNum 3, dayMaxShowNum 10), the third watched episode
        // loads the interstitial when fewer than 10 showed today. The callback receives today's
        // count and this activity.
        if (mPageShowCount >= config.pageShowNum && showCount < config.dayMaxShowNum) {
            AdLoader.loadInteractionAd(this, leiting.huren(""), DramaDetailInteractionAdCallback(showCount, this))
        }
    }

    private fun showEpisode() {
        // The title uses mDrama.index, the episode last watched.
        mTvTitle.text = getString(R.string.go_on_watching, mDrama.title, mDrama.index)
        LocalDataManager.setDramaRecently(mDrama)
        LocalDataManager.notificationNewWatch = true
    }

    /**
     * Unlocks the episodes from this one on after their reward ad, and claims its reward with the
     * ad's eCPM.
     */
    fun unlock(index: Int, ecpm: Int?) {
        // unlockIndex never goes down. With UNLOCK_INDEX_COUNT 1 and index 5 it becomes max(old,
        // 5); with a count of 3 it would become 7, opening 5, 6 and 7.
        mDrama.unlockIndex = maxOf(mDrama.unlockIndex, index + DramaConfig.UNLOCK_INDEX_COUNT - 1)
        LocalDataManager.setDramaRecently(mDrama)
        // Counts one more watched ad for the old form of the ongoing notification.
        LocalDataManager.currentAdCount += 1
        // Every row rebinds, since the lock text of any episode up to the new unlockIndex may
        // change.
        mAdapter.notifyDataSetChanged()
        FlyAnimHelper.playLevelAnim(
            UnlockRedPacketNoOpAction, UnlockRedPacketUpdateLevelAction(this),
            mLevelFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvUserRank), this
        )
        // A null eCPM is sent as 0.
        val data = JSONObject().put(leiting.huren(""), index).put(leiting.huren(""), ecpm ?: 0)
        RequestNetData.postRequest(JSONObject().put(leiting.huren(""), leiting.huren("")).put(leiting.huren(""), data), object : DataCallback {
            override fun callback(json: JSONObject) {
                // The answer may arrive after the screen has closed; isRunning stops it from
                // touching the views or starting animations then.
                if (!isRunning()) return
                // A code from 200 to 299 counts as success. A failure, a blank data string or a
                // reward without data ends here without any change.
                val isSuccess = json.optInt(leiting.huren("")) in 200..299
                val dataJson = json.optString(leiting.huren(""), "")
                if (!isSuccess || dataJson.isBlank()) return
                val reward = Gson().fromJson(dataJson, RewardDataBean::class.java)?.data ?: return
                // Raises the shared balance that updateMoney reads, then plays the reward
                // animations.
                UserConfig.moneyRemain += reward.point
                addPoint(reward.point)
            }
        })
    }

    fun getLotteryProgressData() {
        mLotteryViewModel.requestLotteryProgressData()
    }

    fun updateLevel() {
        mTvUserRank.text = UserConfig.level.toString()
    }

    fun updateMoney() {
        // Points divided by exchangeRate are passed with 2 to MathHelper.numberFormat; for example
        // 1234 points at rate 100 give 12.34.
        mTvMoneyRemain.text = MathHelper.numberFormat(UserConfig.moneyRemain.toDouble() / UserConfig.exchangeRate.toDouble(), 2).toString()
    }

    fun playCoinSound() {
        if (!isRunning()) return
        // MediaPlayer.create returns null when the sound can't be prepared, and then nothing
        // plays. Each player releases itself on completion, so coins in quick succession each get
        // their own player.
        MediaPlayer.create(this, R.raw.coin)?.run {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    override fun updateLotteryData() {
        getLotteryProgressData()
    }

    /**
     * Plays the coin fly towards the money view and the level fly towards the rank view together,
     * both starting at the window's centre.
     */
    override fun addPoint(rewardPoint: Int) {
        FlyAnimHelper.playRewardAnim(
            AddRewardPointPlayCoinSoundAction(this), AddRewardPointUpdateMoneyAction(this),
            mRewardFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvMoneyRemain), rewardPoint
        )
        FlyAnimHelper.playLevelAnim(
            AddRewardPointNoOpAction, AddRewardPointUpdateLevelAction(this),
            mLevelFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvUserRank), this
        )
    }

    override fun addLevel() {
        FlyAnimHelper.playLevelAnim(
            AddLevelNoOpAction, AddLevelUpdateLevelAction(this),
            mLevelFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvUserRank), this
        )
    }

    // No video player: nothing plays while the lottery shows.
    override fun pauseVideo() {}

    override fun resumeVideo() {}

    /**
     * The window's centre, where each fly starts; the decor view is 0 by 0 before layout, which
     * gives (0, 0).
     */
    private fun center(): PointF {
        val root = window.decorView
        return PointF(root.width / 2f, root.height / 2f)
    }

    /**
     * The view's top-left corner in window coordinates, where a fly ends.
     */
    private fun pointOf(view: View): PointF {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return PointF(location[0].toFloat(), location[1].toFloat())
    }

    companion object {
        /** The extra that holds the DramaBean to show. */
        @JvmField
        val KEY_DRAMA = leiting.huren("")
    }
}
