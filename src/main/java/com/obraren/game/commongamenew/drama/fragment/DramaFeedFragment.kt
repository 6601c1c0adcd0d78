/*
 * Runs the feed tab. initView binds the views, the drama list and the lottery button, passes each
 * lottery progress value to LotteryHelper, and handles the launch intent last. initData fills in
 * the recent drama, level, balance and home list, and requests the lottery progress. Rewards reach
 * the screen as fly animations from the root view's center to the rank and balance texts. The
 * sign-in chain starts when the red packet dialog reports that it was dismissed. Every step that
 * waits for a network answer or an ad checks isRunning again, since the answer can come after the
 * fragment has left.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.animation.AnimatorSet
import android.content.Intent
import android.graphics.PointF
import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.activity.DramaDetailActivity
import com.obraren.game.commongamenew.drama.adapter.QuickAdapter
import com.obraren.game.commongamenew.drama.config.DramaConfig
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.drama.data.HomeDataBean
import com.obraren.game.commongamenew.drama.dialog.CommonRewardDialog
import com.obraren.game.commongamenew.drama.helper.FlyAnimHelper
import com.obraren.game.commongamenew.drama.helper.LotteryHelper
import com.obraren.game.commongamenew.drama.helper.MathHelper
import com.obraren.game.commongamenew.drama.helper.NoticeShowRedPacketHelper
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.model.SignViewModel
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.leiting
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import org.json.JSONObject

/**
 * The feed tab: the recent drama and the home data's dramas, each opening its detail screen; the
 * lottery; and the red packet of a launch from a notification or the popup notice.
 */
class DramaFeedFragment : BaseFragment(R.layout.fragment_drama_feed), LotteryHelper.LotteryCallback {

    /**
     * Set in initView. showRedPacketDialog, checkShowSignDialog, addPoint and addLevel read the
     * rank and balance texts with !!, so none of them may run before initView has bound those
     * texts.
     */
    private var mTvUserRank: TextView? = null
    private var mTvMoneyRemain: TextView? = null
    private var mTvRecent: TextView? = null
    /**
     * Owned here and passed by reference to the adapter, so getHomeData refills it in place and
     * then notifies the adapter; item clicks index into it by position.
     */
    private val mDramaList = arrayListOf<DramaBean>()
    private var mAdapter: QuickAdapter<DramaBean>? = null
    /**
     * Each pool holds the one fly view found in the layout, and every animation call is given the
     * same pool.
     */
    private val mLevelFlyViewList = arrayListOf<LevelRewardFlyView>()
    private val mRewardFlyViewList = arrayListOf<RedRewardFlyView>()
    /**
     * Lazy because requireActivity works only once the fragment is attached; the first progress
     * value or lottery click creates the helper.
     */
    private val mLotteryHelper by lazy { LotteryHelper(requireActivity(), this, leiting.huren("")) }
    private val mLotteryViewModel by lazy { getActivityScopeViewModel(LotteryViewModel::class.java) }
    private val mSignViewModel by lazy { getActivityScopeViewModel(SignViewModel::class.java) }

    override fun initView() {
        val rootView = view ?: return
        mTvUserRank = rootView.findViewById(R.id.tv_user_rank)
        mTvMoneyRemain = rootView.findViewById(R.id.tv_money_remain)
        mTvRecent = rootView.findViewById(R.id.tv_recent)
        mLevelFlyViewList.add(rootView.findViewById(R.id.level_reward_fly1))
        mRewardFlyViewList.add(rootView.findViewById(R.id.reward_fly1))
        // Opens whatever getDramaRecently returns at click time, which is not necessarily the
        // drama shown when initData ran.
        mTvRecent!!.setOnClickListener { openDrama(LocalDataManager.getDramaRecently()) }
        rootView.findViewById<View>(R.id.btn_lottery).setOnClickListener { onLotteryBtnClick() }
        val adapter = object : QuickAdapter<DramaBean>(mDramaList) {
            override fun layoutOf(viewType: Int) = R.layout.item_drama

            override fun convert(holder: Holder, item: DramaBean) {
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            }
        }
        // Only the title view reacts to clicks, and its position indexes mDramaList directly.
        adapter.addChildClickViewIds(R.id.tv_title)
        adapter.setOnItemChildClickListener { _, _, position -> openDrama(mDramaList[position]) }
        mAdapter = adapter
        rootView.findViewById<RecyclerView>(R.id.rcy_drama).apply {
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = adapter
        }
        // Tied to viewLifecycleOwner, so the observer stops with the view. LiveData hands its
        // latest value to a new view, and each value replaces the helper's.
        mLotteryViewModel.lotteryProgressData.observe(viewLifecycleOwner) { mLotteryHelper.mLotteryProgressData = it }
        // Runs last, after the rank and balance texts are bound, because a red packet dialog needs
        // their positions.
        handleIntent()
    }

    override fun initData() {
        val recent = LocalDataManager.getDramaRecently()
        // With no recent title the row is hidden, but its text is still formatted, with the null
        // title in it.
        mTvRecent?.visibility = if (recent.title == null) View.GONE else View.VISIBLE
        mTvRecent?.text = getString(R.string.go_on_watching, recent.title, recent.index)
        updateLevel()
        updateMoney()
        getHomeData()
        mLotteryViewModel.requestLotteryProgressData()
    }

    /**
     * A launch from the popup notice or a notification offers the red packet; a notification of a
     * drama opens it.
     */
    override fun handleIntent() {
        // Reads the hosting activity's intent, so the same launch extras apply again on every
        // call.
        val intent = activity?.intent ?: return
        if (intent.getStringExtra(POP_DIALOG) != null) {
            showRedPacketDialog(leiting.huren(""), FindPopDialogTrackPush)
        }
        // The drama extra is opened only when the helper accepts the intent and the extra really
        // is a DramaBean. The popup check above is separate, so one launch can do both.
        if (NoticeShowRedPacketHelper.checkShowRedPacket(intent, NotificationNoticeHandler(this))) {
            (intent.getSerializableExtra(leiting.huren("")) as? DramaBean)?.let { openDrama(it) }
        }
    }

    private fun openDrama(drama: DramaBean) {
        startActivity(Intent(requireActivity(), DramaDetailActivity::class.java).putExtra(DramaDetailActivity.KEY_DRAMA, drama))
    }

    /**
     * The home data: the dramas of each list, the episodes one unlock opens and the detail
     * screen's interstitial rule.
     */
    private fun getHomeData() {
        RequestNetData.postRequest(JSONObject().put(leiting.huren(""), leiting.huren("")), object : DataCallback {
            override fun callback(json: JSONObject) {
                // An answer that comes after the fragment stopped running is dropped whole,
                // including the config below.
                if (!isRunning()) return
                // Success is a status of 200 to 299; a missing status reads as 0 and fails. The
                // data field is itself a JSON string, which Gson parses a second time.
                val isSuccess = json.optInt(leiting.huren("")) in 200..299
                val dataJson = json.optString(leiting.huren(""), "")
                if (!isSuccess || dataJson.isBlank()) return
                val data = Gson().fromJson(dataJson, HomeDataBean::class.java)?.data ?: return
                // Written into DramaConfig's shared fields; a section missing from the answer
                // leaves the earlier value in place.
                data.videoBaseConfig?.let { DramaConfig.UNLOCK_INDEX_COUNT = it.unlockEpisodeNum }
                data.videoInteraction?.let { DramaConfig.INTERACTION_CONFIG = it }
                mDramaList.clear()
                // Rebuilt from every list in server order, and a list without videos adds nothing.
                // Example: lists of 3 and 2 dramas give 5 rows.
                data.videoConfigList?.forEach { mDramaList.addAll(it.videoList ?: emptyList()) }
                mAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * The red packet: its status codes come back through RedPacketDialogResult.
     */
    fun showRedPacketDialog(adPosition: String, confirm: (Boolean) -> Unit) {
        if (!isRunning()) return
        // Two fly setups go along: stars from the root's center to the rank text, and coins from
        // the center to the balance text. Each call gets fresh empty lists and a new AnimatorSet.
        NoticeShowRedPacketHelper.showRedPacketDialog(
            requireActivity(), adPosition,
            mLevelFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvUserRank!!),
            mRewardFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvMoneyRemain!!),
            RedPacketDialogResult(confirm, this)
        )
    }

    fun onLotteryBtnClick() {
        if (!isRunning()) return
        mLotteryHelper.onLotteryClick()
    }

    /**
     * Signs in for today if not yet done: the sign ad, then its reward flies in.
     */
    fun checkShowSignDialog() {
        if (!isRunning()) return
        // Each step waits for the one before it: the sign state, then the ad, then the sign
        // request. A failed request never calls back and a failed ad returns false, so the chain
        // just ends without a message.
        mSignViewModel.getSignData { data ->
            if (data.isTodaySign || !isRunning()) return@getSignData
            mSignViewModel.playSignAd(requireActivity()) { status, ecpm ->
                if (!status || !isRunning()) return@playSignAd
                mSignViewModel.sign(ecpm) { reward ->
                    if (!isRunning()) return@sign
                    // The balance grows locally by the reward before the dialog shows, so the
                    // balance text already includes it once it is redrawn.
                    UserConfig.moneyRemain += reward.rewardPoint
                    // The dialog's callback plays the coin fly to the balance text, then the star
                    // fly to the rank text.
                    CommonRewardDialog(requireActivity(), reward.rewardPoint) {
                        FlyAnimHelper.playRewardAnim(
                            CheckSignDialogPlayCoinSound(this), CheckSignDialogUpdateMoney(this),
                            mRewardFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvMoneyRemain!!), reward.rewardPoint
                        )
                        FlyAnimHelper.playLevelAnim(
                            CheckSignDialogNoOpAction, CheckSignDialogUpdateLevel(this),
                            mLevelFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvUserRank!!), requireActivity()
                        )
                    }.show()
                }
            }
        }
    }

    fun updateLevel() {
        mTvUserRank?.text = UserConfig.level.toString()
    }

    fun updateMoney() {
        // Points divided by the exchange rate and cut, not rounded, to two decimals: 12345 points
        // at a rate of 10000 show 1.23. The rate must not be zero, since the non-finite quotient
        // makes MathHelper throw.
        mTvMoneyRemain?.text = MathHelper.numberFormat(UserConfig.moneyRemain.toDouble() / UserConfig.exchangeRate.toDouble(), 2).toString()
    }

    fun playCoinSound() {
        if (!isRunning()) return
        // create returns null when the sound cannot be prepared, and then nothing plays. Each
        // player releases itself when it finishes, so overlapping calls each get their own player.
        MediaPlayer.create(context, R.raw.coin)?.run {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    override fun updateLotteryData() {
        // Refetches the progress; the observer set in initView passes the new value to the helper.
        mLotteryViewModel.requestLotteryProgressData()
    }

    override fun addPoint(rewardPoint: Int) {
        if (!isRunning()) return
        // Coins fly to the balance text and stars to the rank text, both starting from the root's
        // center.
        FlyAnimHelper.playRewardAnim(
            AddRewardPointPlayCoinSound(this), AddRewardPointUpdateMoney(this),
            mRewardFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvMoneyRemain!!), rewardPoint
        )
        FlyAnimHelper.playLevelAnim(
            AddRewardPointNoOp, AddRewardPointUpdateLevel(this),
            mLevelFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvUserRank!!), requireActivity()
        )
    }

    override fun addLevel() {
        if (!isRunning()) return
        FlyAnimHelper.playLevelAnim(
            AddLevelNoOp, AddLevelUpdateLevel(this),
            mLevelFlyViewList, arrayListOf(), AnimatorSet(), center(), pointOf(mTvUserRank!!), requireActivity()
        )
    }

    // No video player: nothing plays while the lottery shows.
    override fun pauseVideo() {}

    override fun resumeVideo() {}

    /**
     * The center of the fragment's root view, in the root's own coordinates.
     */
    private fun center(): PointF {
        val root = requireView()
        return PointF(root.width / 2f, root.height / 2f)
    }

    /**
     * The view's x and y: its top-left corner within its parent, translation included.
     */
    private fun pointOf(view: View): PointF = PointF(view.x, view.y)

    companion object {
        /** The extra of a launch from the popup notice (PopDialogActivity). */
        private const val POP_DIALOG = "pop_dialog"
    }
}
