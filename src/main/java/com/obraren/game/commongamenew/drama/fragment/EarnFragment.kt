/*
 * Runs the earn screen: cash balance, level progress, a daily sign-in grid and a task list.
 * initView binds the views and click handlers and measures the animation points after layout.
 * initData then loads sign-in, task and balance data, and initData returns at once if initView has
 * not created the adapters. A sign-in or a task claim goes through an ad or a network call, adds
 * the reward to UserConfig.moneyRemain and shows a reward dialog. That dialog's callback starts
 * the fly-in animations, which refresh the balance and level texts from UserConfig. All handlers
 * work on shared fragment state: the two item lists, the animation points and mAppScope, which
 * onDestroy cancels.
 */
package com.obraren.game.commongamenew.drama.fragment

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.media.MediaPlayer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.google.gson.Gson
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.relax.game.business.ad.PreloadAdManager
import com.relax.game.data.callback.DataCallback
import com.relax.game.data.net.RequestNetData
import com.relax.game.utils.util.DisplayUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.obraren.game.base.event.BaseEvent
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.drama.activity.MineActivity
import com.obraren.game.commongamenew.drama.adapter.SignAdapter
import com.obraren.game.commongamenew.drama.adapter.TaskAdapter
import com.obraren.game.commongamenew.drama.config.UserConfig
import com.obraren.game.commongamenew.drama.data.SignItem
import com.obraren.game.commongamenew.drama.data.SignRewardBean
import com.obraren.game.commongamenew.drama.data.TaskDataBean
import com.obraren.game.commongamenew.drama.data.TaskItem
import com.obraren.game.commongamenew.drama.data.TaskRewardBean
import com.obraren.game.commongamenew.drama.dialog.CommonRewardDialog
import com.obraren.game.commongamenew.drama.dialog.LevelGoUpTipDialog
import com.obraren.game.commongamenew.drama.helper.FastClickHelper
import com.obraren.game.commongamenew.drama.helper.FlyAnimHelper
import com.obraren.game.commongamenew.drama.helper.MathHelper
import com.obraren.game.commongamenew.drama.helper.SensorHelper
import com.obraren.game.commongamenew.drama.helper.WithdrawHelper
import com.obraren.game.commongamenew.drama.model.LotteryViewModel
import com.obraren.game.commongamenew.drama.model.SignViewModel
import com.obraren.game.commongamenew.drama.widget.HorizontalProgressView
import com.obraren.game.commongamenew.drama.widget.LevelRewardFlyView
import com.obraren.game.commongamenew.drama.widget.RedRewardFlyView
import com.obraren.game.commongamenew.leiting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Every constructor parameter has a default, so a no-argument constructor exists. The delay flag
 * is only forwarded to BaseFragment along with the layout.
 */
class EarnFragment @JvmOverloads constructor(delay: Boolean? = false) : BaseFragment(R.layout.fragment_earn, delay) {

    private var mIvRedpacket: ImageView? = null
    private var mBtnSign: View? = null
    private var mTvMoneyRemain: TextView? = null
    private var mTvWithdrawRemain: TextView? = null
    private var mTvUserRank: TextView? = null
    private var mProgressView: HorizontalProgressView? = null
    private var mTvTaskAdTips: TextView? = null
    private var mRcySign: RecyclerView? = null // 签到
    private var mRcyTask: RecyclerView? = null // 任务
    private var mSignAdapter: SignAdapter? = null
    private var mTaskAdapter: TaskAdapter? = null
    /**
     * Uses the main dispatcher, so coroutines launched here may touch views directly. onDestroy
     * cancels it, and after that, launch starts no new work.
     */
    private val mAppScope: CoroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * These lists are handed to the adapters by reference. Callbacks clear and refill them in
     * place and then call notifyDataSetChanged, so assigning new list objects would leave the
     * adapters showing stale data.
     */
    private val mSignList: ArrayList<SignItem> = arrayListOf()
    private val mTaskList: ArrayList<TaskItem> = arrayListOf()
    private var mWithdrawHelper: WithdrawHelper? = null

    private val mLotteryViewModel by lazy {
        getActivityScopeViewModel(
            LotteryViewModel::class.java
        )
    }

    private val mSignViewModel by lazy {
        getActivityScopeViewModel(
            SignViewModel::class.java
        )
    }

    // 气泡动画
    private val mRewardFlyViewList: ArrayList<RedRewardFlyView> = arrayListOf()
    /**
     * Slot i of mRewardFlyViewList is moved by the animator created in playSingleRewardAnim with
     * the same index.
     */
    private val mRewardFlyAnimList: ArrayList<ValueAnimator> = arrayListOf()
    /**
     * Stays null until the post block in initView runs. The animation methods dereference these
     * points with !!, so they must not run before layout.
     */
    private var mRewardAnimStartPoint: PointF? = null
    private var mRewardAnimEndPoint: PointF? = null

    // 升级动画
    private val mLevelFlyViewList: ArrayList<LevelRewardFlyView> = arrayListOf()
    private val mLevelFlyAnimList: ArrayList<Animator> = arrayListOf()
    /**
     * The same AnimatorSet object and list are passed to FlyAnimHelper.playLevelAnim on every
     * level animation.
     */
    private var mLevelAnimatorSet: AnimatorSet = AnimatorSet()
    private var mLevelAnimStartPoint: PointF? = null
    private var mLevelAnimEndPoint: PointF? = null

    /**
     * Called when the fragment is shown or hidden through show/hide transactions. The page-show
     * event is tracked on every reveal, but ads are preloaded only while isRunning() holds.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            //埋点
            SensorHelper.trackPageShow(leiting.huren(""))
            if (!isRunning()) return
            // 预加载广告
            PreloadAdManager.load(leiting.huren(""), requireActivity())
            // 预加载广告
            PreloadAdManager.load(leiting.huren(""), requireActivity())
        }
    }

    /**
     * Re-reads balance and level from UserConfig on each resume, so values changed elsewhere
     * appear when the user returns.
     */
    override fun onResume() {
        super.onResume()
        getWithdrawData()
    }

    override fun initView() {
        // Returns without binding anything if there is no view. initData later checks mTaskAdapter
        // to notice this case.
        val rootView = getView() ?: return
        mWithdrawHelper = WithdrawHelper(requireActivity(), WithdrawCallback())
        val mineTv: TextView = rootView.findViewById(R.id.btn_mine)
        // Assigning instead of OR-ing leaves the underline as the only paint flag. invalidate()
        // redraws the text with it.
        mineTv.paint.flags = (Paint.UNDERLINE_TEXT_FLAG)
        mineTv.invalidate()
        mineTv.setOnClickListener {
            startActivity(Intent(requireActivity(), MineActivity::class.java))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        var cl: QMUIConstraintLayout = rootView.findViewById(R.id.layout_sign)
        // Radius and shadow sizes are given in dp and converted to pixels for this device.
        cl.setRadius(DisplayUtil.dp2px(requireContext(), 10))
        cl.shadowElevation = DisplayUtil.dp2px(requireContext(), 7)
        cl.setShadowColor(Color.parseColor(leiting.huren("")))
        cl.shadowAlpha = 0.55f

        mTvMoneyRemain = rootView.findViewById(R.id.tv_money_remain)
        mTvWithdrawRemain = rootView.findViewById(R.id.tv_rank_progress)
        mTvUserRank = rootView.findViewById(R.id.tv_user_rank)
        mProgressView = rootView.findViewById(R.id.progress_view)
        mIvRedpacket = rootView.findViewById(R.id.iv_redpacket)
        val fly1: RedRewardFlyView = rootView.findViewById(R.id.reward_fly1)
        val fly2: RedRewardFlyView = rootView.findViewById(R.id.reward_fly2)
        val fly3: RedRewardFlyView = rootView.findViewById(R.id.reward_fly3)
        val fly4: RedRewardFlyView = rootView.findViewById(R.id.reward_fly4)
        val fly5: RedRewardFlyView = rootView.findViewById(R.id.reward_fly5)

        val levelFly1: LevelRewardFlyView = rootView.findViewById(R.id.level_reward_fly1)
        val levelFly2: LevelRewardFlyView = rootView.findViewById(R.id.level_reward_fly2)
        val levelFly3: LevelRewardFlyView = rootView.findViewById(R.id.level_reward_fly3)
        val levelFly4: LevelRewardFlyView = rootView.findViewById(R.id.level_reward_fly4)
        val levelFly5: LevelRewardFlyView = rootView.findViewById(R.id.level_reward_fly5)
        mLevelFlyViewList.add(levelFly1)
        mLevelFlyViewList.add(levelFly2)
        mLevelFlyViewList.add(levelFly3)
        mLevelFlyViewList.add(levelFly4)
        mLevelFlyViewList.add(levelFly5)

        mRewardFlyViewList.add(fly1)
        mRewardFlyViewList.add(fly2)
        mRewardFlyViewList.add(fly3)
        mRewardFlyViewList.add(fly4)
        mRewardFlyViewList.add(fly5)

        // post defers the block until after layout, when rootView.width and height are measured.
        // Example: a 1080 px wide screen gives 1080 / 2 = 540 (integer division), times 1.3 = 702.
        // If 60 dp is 180 px, the red-reward end x is 522. Level items start two thirds across and
        // end 29 dp from the left edge.
        mIvRedpacket!!.post {
            mRewardAnimStartPoint = PointF(rootView.width / 2f, rootView.height / 2f)
            mRewardAnimEndPoint = PointF((ScreenUtils.getScreenWidth() / 2 * 1.3 - DisplayUtil.dp2px(rootView.context, 60)).toFloat(), (DisplayUtil.dp2px(rootView.context, 85)).toFloat())
            mLevelAnimStartPoint = PointF(rootView.width / 3f * 2, rootView.height / 2f)
            mLevelAnimEndPoint = PointF(DisplayUtil.dp2px(rootView.context, 29).toFloat(), (DisplayUtil.dp2px(rootView.context, 85)).toFloat())
        }
        mTvTaskAdTips = rootView.findViewById(R.id.tv_ad_tips)

        //点击提现
        rootView.findViewById<View>(R.id.btn_withdraw).setOnClickListener {
            // Never null here, because it is assigned at the top of initView before any listener
            // exists.
            mWithdrawHelper!!.onWithdrawClick()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        //点击签到
        mBtnSign = rootView.findViewById(R.id.btn_sign)
        // The click is reported to SensorsData on both paths, including the early return for a
        // fast click. sign and the lottery refresh run only when the ad reports status true and
        // the fragment is still running, and the ad's ecpm is passed on.
        mBtnSign!!.setOnClickListener {
            SensorHelper.trackPageClick(leiting.huren(""), leiting.huren(""))
            // 防止快速点击
            if (FastClickHelper.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            mSignViewModel.playSignAd(requireActivity()) { status, ecpm ->
                if (status == true && isRunning()) {
                    sign(ecpm)
                    getLotteryProgressData()
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // 签到
        mRcySign = rootView.findViewById(R.id.rcy_sign)
        // Four columns, so a seven-day list fills one row of four and one row of three.
        mRcySign!!.layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        mRcySign!!.isNestedScrollingEnabled = false
        mSignAdapter = SignAdapter(mSignList)
        mRcySign!!.adapter = mSignAdapter
        // 条目有间距
        mRcySign!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val left = DisplayUtil.dp2px(requireContext(), 5)
                val top = DisplayUtil.dp2px(requireContext(), 5)
                val right = DisplayUtil.dp2px(requireContext(), 5)
                val bottom = DisplayUtil.dp2px(requireContext(), 5)
                outRect.set(left, top, right, bottom)
            }
        })
        // 任务
        mRcyTask = rootView.findViewById(R.id.rcy_task)
        mRcyTask!!.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        mRcyTask!!.isNestedScrollingEnabled = false
        mTaskAdapter = TaskAdapter(mTaskList)
        mRcyTask!!.adapter = mTaskAdapter
        // Only btn_task is registered, so clicks elsewhere in a row never reach the listener
        // below. The cast holds because the adapter was built over mTaskList.
        mTaskAdapter!!.addChildClickViewIds(R.id.btn_task)
        mTaskAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as TaskItem
            // 事件时分发
            when (view.id) {
                R.id.btn_task -> {
                    // 处理任务
                    handleTask(item)
                }
            }
        }
        //点击用户等级
        val clUserRank = rootView.findViewById<ConstraintLayout>(R.id.cl_user_rank)
        clUserRank?.setOnClickListener {
            LevelGoUpTipDialog(requireActivity()).show()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * The three loads are independent and may finish in any order. Each one writes only its own
     * views.
     */
    override fun initData() {
        if (mTaskAdapter == null) return
        getSignData()
        getTaskData()
        getWithdrawData()
    }

    /**
     * 签到
     * */
    private fun sign(adEcpm: Int? = null) {
        // The ecpm is null unless the sign-in came through the ad path. The result is delivered to
        // obSignCallback.
        mSignViewModel.sign(adEcpm, ::obSignCallback)
    }

    /**
     * 获取签到数据
     * */
    private fun getSignData() {
        // The button state is set only when the adapter exists. That check is what keeps the !! on
        // mBtnSign from failing when no view was bound.
        mSignViewModel.getSignData { data ->
            val list = data.signList ?: arrayListOf()
            mSignList.clear()
            list.forEach {
                // 第七天使用单独的条目样式
                it.itemType = if (it.day == 7) 1 else 0
                mSignList.add(it)
            }
            if (mSignAdapter != null) {
                mSignAdapter!!.notifyDataSetChanged()
                mBtnSign!!.isEnabled = !data.isTodaySign
            }
        }
    }

    /**
     * Rebuilds the grid the same way getSignData does and counts signed days. A reward is granted
     * locally only when isTodaySign is true. For example, a balance of 500 with rewardPoint 100
     * becomes 600 before the dialog opens. The adapter and button are dereferenced with !!, so
     * this callback needs a bound view.
     */
    private fun obSignCallback(data: SignRewardBean.Data) {
        // 签到数据
        val list = data.signList ?: arrayListOf()
        mSignList.clear()
        var signedCount = 0
        list.forEach {
            // 第七天使用单独的条目样式
            it.itemType = if (it.day == 7) 1 else 0
            mSignList.add(it)
            if (it.isSign) signedCount += 1
        }
        mSignAdapter!!.notifyDataSetChanged()
        mBtnSign!!.isEnabled = !data.isTodaySign
        // 刚签到成功则播放红包雨和显示奖励弹框
        if (data.isTodaySign) {
            // 增加余额
            UserConfig.moneyRemain = UserConfig.moneyRemain + data.rewardPoint
            // 显示签到奖励弹框
            showSignRewardDialog(signedCount, data.rewardPoint)
        }
    }

    /**
     * 获取任务
     * */
    private fun getTaskData() {
        // The list is left untouched if any step fails: a status outside 200..299, a blank data
        // string, a null parse or null data. Only the first task with taskType 1 supplies the
        // remaining ad count, and the count is 0 when there is no such task.
        val params = JSONObject()
        params.put(leiting.huren(""), leiting.huren(""))
        RequestNetData.postRequest(params, object : DataCallback {
            override fun callback(json: JSONObject) {
                val isSuccess = json.optInt(leiting.huren("")) in 200..299
                val dataJson = json.optString(leiting.huren(""), "")
                if (!isSuccess || dataJson.isBlank()) return
                val response = Gson().fromJson(dataJson, TaskDataBean::class.java) ?: return
                val taskData = response.data ?: return
                val list = taskData.taskList ?: arrayListOf()
                mTaskList.clear()
                mTaskList.addAll(list)
                mTaskAdapter!!.notifyDataSetChanged()

                mTvTaskAdTips!!.visibility = View.VISIBLE
                var adRemainTimes = 0
                for (it in list) {
                    if (it.taskType == 1) {
                        adRemainTimes = it.remainingTimes
                        break
                    }
                }
                val spannableString = SpannableString(leiting.huren("") + adRemainTimes + leiting.huren(""))
                // The coloured range runs from offset 4 up to five characters before the end, so
                // changing the length of either surrounding text piece shifts which characters get
                // coloured.
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor(leiting.huren(""))), 4, spannableString.length - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                if (mTvTaskAdTips != null) mTvTaskAdTips!!.text = spannableString
            }
        })
    }

    /**
     * 处理任务
     * */
    private fun handleTask(item: TaskItem) {
        // Task types other than 1 and 2 are ignored, and so are type-2 states other than 0 and 1.
        when (item.taskType) {
            1 -> {
                //埋点
                SensorHelper.trackPageClick(leiting.huren(""), leiting.huren(""))
                // 防止快速点击
                if (FastClickHelper.isFastClick()) return
                // 看激励广告
                mSignViewModel.playUnlockDramaBidAd(requireActivity(), leiting.huren("")) { adEcpm ->
                    if (isRunning()) {
                        taskReward(item.taskType, item.id, adEcpm)
                        // 刷新抽奖进度
                        getLotteryProgressData()
                    }
                }
            }

            2 -> {
                //埋点
                SensorHelper.trackPageClick(leiting.huren(""), leiting.huren(""))
                when (item.state) {
                    0 -> {
                        // Posts an event for a subscriber elsewhere. For state 0 this fragment
                        // does nothing more.
                        EventBus.getDefault().post(BaseEvent(1000, 1))

                    }

                    1 -> {
                        // 领取奖励
                        taskReward(item.taskType, item.id)
                    }
                }

            }
        }
    }

    /**
     * 获取提现数据
     * */
    @SuppressLint("SuspiciousIndentation")
    private fun getWithdrawData() {
        // Returns if the views are not bound yet. Example: moneyRemain 12345 with exchangeRate
        // 10000 shows 1.2345 formatted to two places.
        mTvMoneyRemain ?: return
        // 剩余金额
        mTvMoneyRemain!!.text = MathHelper.numberFormat((UserConfig.moneyRemain.toDouble() / UserConfig.exchangeRate.toDouble()), 2).toString()
        // This is float division, so a targetExp of 0 gives Infinity or NaN rather than an
        // exception.
        mProgressView!!.setProgress((UserConfig.currentExp.toFloat() / UserConfig.targetExp.toFloat()))
        setUserUpRankProgress()
    }

    /**
     * 领取任务
     *
     * @param taskId 任务id
     * @param adEcpm 广告类型的任务 ecpm 传入
     * */
    private fun taskReward(taskType: Int, taskId: Long? = null, adEcpm: Int? = null) {
        // taskId and adEcpm go into the nested payload only when they are non-null. The type-2
        // claim therefore sends no ecpm.
        val params = JSONObject()
        params.put(leiting.huren(""), leiting.huren(""))
        val data = JSONObject()
        data.put(leiting.huren(""), taskType)
        if (taskId != null) data.put(leiting.huren(""), taskId)
        if (adEcpm != null) data.put(leiting.huren(""), adEcpm)
        params.put(leiting.huren(""), data)
        RequestNetData.postRequest(params, object : DataCallback {
            override fun callback(json: JSONObject) {
                // Checked before parsing, so a reply arriving after the fragment stopped changes
                // nothing.
                if (!isRunning()) return
                val isSuccess = json.optInt(leiting.huren("")) in 200..299
                val dataJson = json.optString(leiting.huren(""), "")
                if (!isSuccess || dataJson.isBlank()) return
                val response = Gson().fromJson(dataJson, TaskRewardBean::class.java) ?: return
                val rewardData = response.data ?: return
                val list = rewardData.taskList ?: arrayListOf()
                mTaskList.clear()
                mTaskList.addAll(list)
                // If the adapter is missing, the list is already replaced but the balance is not
                // increased and no dialog is shown.
                if (mTaskAdapter == null) return
                mTaskAdapter!!.notifyDataSetChanged()
                // 可以看广告提示
                mTvTaskAdTips!!.visibility = View.VISIBLE
                var adRemainTimes = 0
                for (it in list) {
                    if (it.taskType == 1) {
                        adRemainTimes = it.remainingTimes
                        break
                    }
                }
                val spannableString = SpannableString(leiting.huren("") + adRemainTimes + leiting.huren(""))
                spannableString.setSpan(ForegroundColorSpan(Color.parseColor(leiting.huren(""))), 4, spannableString.length - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                mTvTaskAdTips!!.text = spannableString
                // 增加余额
                UserConfig.moneyRemain = UserConfig.moneyRemain + rewardData.rewardPoint
                // 显示任务奖励弹框
                showTaskRewardDialog(rewardData.rewardPoint)
            }
        })

    }

    /**
     * 显示奖励弹框
     * */
    private fun showSignRewardDialog(signCount: Int, rewardPoint: Int) {
        // Checks activity first because requireActivity() would throw once the fragment is
        // detached. The dialog decides when the lambda runs.
        if (activity == null) return
        val dialog = CommonRewardDialog(requireActivity(), rewardPoint) {
            // 播放红包雨
            playRewardAnim(rewardPoint)
        }
        dialog.show()

    }

    /**
     * 显示奖励弹框
     * */
    private fun showTaskRewardDialog(rewardPoint: Int) {
        if (activity == null) return
        val dialog = CommonRewardDialog(requireActivity(), rewardPoint) {
            // 升级
            playLevelAnim(rewardPoint)
        }
        dialog.show()

    }

    /**
     * 播放奖励飞入动画/余额增加/等级增加
     * */
    private fun playRewardAnim(rewardPoint: Int) {
        // The five coins start 60 ms apart and each flies for 300 ms, so the last one lands at 240
        // + 300 = 540 ms. The balance text is refreshed at that moment. The coin sound plays at
        // once, and FlyAnimHelper's callbacks replay it and update the level.
        if (activity == null) return
        /*先播放奖励银子飞入动画再播放等级奖励飞入动画*/
        // 奖励
        playSingleRewardAnim(0, 300L, 0L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)
        playSingleRewardAnim(1, 300L, 60L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)
        playSingleRewardAnim(2, 300L, 120L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)
        playSingleRewardAnim(3, 300L, 180L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)
        playSingleRewardAnim(4, 300L, 240L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)

        // 增加数字
        mAppScope.launch {
            delay(540L)
            mTvMoneyRemain!!.text = MathHelper.numberFormat((UserConfig.moneyRemain.toDouble() / UserConfig.exchangeRate.toDouble()), 2).toString()
        }
        playCoinSound()
        FlyAnimHelper.playLevelAnim({
                                        // 播放金币音效
                                        playCoinSound()
                                    }, {
                                        // 更新等级
                                        updateLevel()
                                    }, mLevelFlyViewList, mLevelFlyAnimList, mLevelAnimatorSet, mLevelAnimStartPoint!!, mLevelAnimEndPoint!!, requireActivity())
    }

    /**
     * Runs the same coin, balance and level sequence as playRewardAnim. Here it is started from
     * the task reward dialog.
     */
    private fun playLevelAnim(rewardPoint: Int) {
        if (activity == null) return
        /*先播放奖励银子飞入动画再播放等级奖励飞入动画*/
        // 奖励
        playSingleRewardAnim(0, 300L, 0L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)
        playSingleRewardAnim(1, 300L, 60L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)
        playSingleRewardAnim(2, 300L, 120L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)
        playSingleRewardAnim(3, 300L, 180L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)
        playSingleRewardAnim(4, 300L, 240L, mRewardAnimStartPoint!!, mRewardAnimEndPoint!!)

        // 增加数字
        mAppScope.launch {
            delay(540L)
            mTvMoneyRemain!!.text = MathHelper.numberFormat((UserConfig.moneyRemain.toDouble() / UserConfig.exchangeRate.toDouble()), 2).toString()
        }
        playCoinSound()
        FlyAnimHelper.playLevelAnim({
                                        // 播放金币音效
                                        playCoinSound()
                                    }, {
                                        // 更新等级
                                        updateLevel()
                                    }, mLevelFlyViewList, mLevelFlyAnimList, mLevelAnimatorSet, mLevelAnimStartPoint!!, mLevelAnimEndPoint!!, requireActivity())
    }

    /**
     * 播放金币音效
     * */
    private fun playCoinSound() {
        // Each call creates its own MediaPlayer and releases it on completion, so overlapping coin
        // sounds do not share a player.
        if (!isRunning()) return
        val mp = MediaPlayer.create(context, R.raw.coin)
        mp.setOnCompletionListener { it.release() }
        mp.start()
    }

    private fun playSingleRewardAnim(index: Int, duration: Long, delay: Long, startPointF: PointF, endPointF: PointF) {
        // PointEvaluator supplies the PointF for each frame between the two points. The animator
        // is inserted at index, so it is later cancelled in onDestroy.
        val animator = ValueAnimator.ofObject(PointEvaluator(), startPointF, endPointF)
        mRewardFlyAnimList.add(index, animator)

        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener(AnimatorUpdateListener { animation ->
            val point: PointF = animation.animatedValue as PointF
            // animatedFraction already includes the interpolator, so scale and alpha follow the
            // same easing as the position.
            val value = animation.animatedFraction
            val dueView: View = mRewardFlyViewList[index]

            // 位置
            dueView.x = point.x
            dueView.y = point.y
            // 缩放
            val scale = 1.5f - value * 0.5f
            dueView.scaleX = scale
            dueView.scaleY = scale
            // 透明度
            when {
                // Fades in over the first tenth, so fraction 0.05 gives alpha 0.5. The view then
                // stays opaque and is hidden when the fraction reaches 1.
                value < 0.1 -> {
                    dueView.alpha = 10 * value
                }
                value >= 1f -> {
                    dueView.alpha = 0f
                }
                else -> {
                    dueView.alpha = 1f
                }
            }
        })
        animator.duration = duration
        animator.startDelay = delay
        animator.start()
    }

    private fun updateLevel() {
        // Called from FlyAnimHelper's level callback, so the bar and texts show UserConfig's
        // values as they are at that moment.
        mProgressView!!.setProgress((UserConfig.currentExp.toFloat() / UserConfig.targetExp.toFloat()))
        setUserUpRankProgress()

    }

    @SuppressLint("")
    private fun setUserUpRankProgress() {
        mTvUserRank!!.text = UserConfig.level.toString()
        // The percentage is truncated by toInt. For example, exp 37 of 120 gives 30.83, which
        // shows as 30%.
        mTvWithdrawRemain!!.text = leiting.huren("") + ((UserConfig.currentExp.toFloat() / UserConfig.targetExp.toFloat()) * 100).toInt() + "%"
    }

    /**
     * 增加数字
     * */
    private fun updateMoney() {
        // Uses the same two-decimal division as getWithdrawData, but appends another text piece
        // after the number.
        mTvMoneyRemain!!.text = "${
            MathHelper.numberFormat(
                (UserConfig.moneyRemain.toDouble() / UserConfig.exchangeRate.toDouble()),
                2
            )
        }${leiting.huren("")}"
    }

    /**
     * 获取抽奖进度数据
     * */
    fun getLotteryProgressData() {
        // Only triggers the request. Handling the result is left to LotteryViewModel.
        mLotteryViewModel.requestLotteryProgressData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a pending 540 ms balance update before it touches views. The
        // reward animators lose their listeners and are cancelled, so no frame callback writes to
        // destroyed views.
        mAppScope.cancel()
        // 清除所有动画
        mRewardFlyAnimList.forEach {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
    }

}
