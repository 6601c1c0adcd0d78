/*
 * Posts the app's system notifications and reports each one to analytics through
 * SensorHelper.trackPush with an HHmmss timestamp. sendBackNotification posts a one-shot
 * notification. sendOngoingNotification reads a LocalDataManager flag to pick one of two pinned
 * variants. The new variant loads the recent drama's cover through Glide and posts only after the
 * bitmap arrives. The old variant posts at once with text built from the ad counters. Both pinned
 * variants use notification id 1111 and request code 1, so each post replaces the last, while the
 * back notification uses id 10000 and request code 0.
 */
package com.obraren.game.commongamenew.drama.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.relax.game.utils.util.DateTimeUtil
import com.relax.game.utils.util.DisplayUtil
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.obraren.game.base.util.LogUtil
import com.obraren.game.commongamenew.GameApplication
import com.obraren.game.commongamenew.R
import com.obraren.game.commongamenew.activity.MainActivity
import com.obraren.game.commongamenew.data.LocalDataManager
import com.obraren.game.commongamenew.drama.data.DramaBean
import com.obraren.game.commongamenew.leiting
import kotlin.random.Random

/**
 * Singleton holding the scene values and notification routines; the scene passed as the type
 * argument is forwarded into the tap intent.
 */
object NotificationHelper {
    @JvmField
    val SCENE_BACK = leiting.huren("")
    @JvmField
    val SCENE_ONGOING_NORMAL = leiting.huren("")
    /**
     * The only scene compared in this code; both pinned variants test the type argument against it
     * before tracking.
     */
    @JvmField
    val SCENE_ONGOING_WAKE = leiting.huren("")
    const val REQUEST_CODE = 123
    var notificationTime: Int = 0

    /**
     * Posts a notification that clears itself when tapped and opens MainActivity with SCENE_BACK,
     * the title and the content as extras. The fixed id and request code mean a second call
     * replaces the first, with its new extras.
     */
    fun sendBackNotification(context: Context, title: String, content: String) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(leiting.huren(""), SCENE_BACK)
        intent.putExtra(leiting.huren(""), title)
        intent.putExtra(leiting.huren(""), content)


        // Prefixing the package name keeps this channel id specific to the installed app.
        val CHANNEL_ID = context.getPackageName() + leiting.huren("")
        val CHANNEL_NAME = leiting.huren("")

        //flag 是 PendingIntent 的标志位，用于指定对挂起的 Intent 如何进行处理。
        //PendingIntent.FLAG_UPDATE_CURRENT 表示如果已存在相同的 PendingIntent，则更新其 Intent 数据，而不是创建新的 PendingIntent 实例。
        //如果没有flag设置UPDATE_CURRENT，那么后续设置的Intent不会被添加到新的PendingIntent中
        var flag: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 a PendingIntent must state its mutability, so IMMUTABLE is added
                // while UPDATE_CURRENT still refreshes extras.
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            };

        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
        // These hooks receive the same context, request code, intent and flags as the real
        // getActivity call, one before and one after it; change them together.
        PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, flag)
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent, flag
        )
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, flag)
        val notification: Notification = builder.setContentIntent(pendingIntent)
            .build()
        val notificationManager: NotificationManagerCompat =
            NotificationManagerCompat.from(context)

        // On Android 8+ a notification posted to a channel that does not exist is not shown, so
        // the channel is created before notify; calling this again for an existing id does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setDescription(leiting.huren(""))
            notificationManager.createNotificationChannel(channel)
        }
        // Id 10000 differs from the pinned id 1111, so this notification sits beside the pinned
        // one rather than replacing it.
        notificationManager.notify(10000, notification)
        //埋点通知
        LogUtil.logE(leiting.huren(""), leiting.huren(""))
        val time: String = DateTimeUtil.machi(
            System.currentTimeMillis(),
            DateTimeUtil.FormatTimeType.HHmmss_en
        )
        // The tracked content joins title and content with a plus sign, e.g. title "A" and content
        // "B" give "A+B".
        SensorHelper.trackPush(leiting.huren(""), "$title+$content", time);
    }

    /**
     * 默认发送前台通知
     */
    fun sendOngoingNotification(context: Context, type: String) {
        // The flag is read on every call, so changing it switches the variant from the next post
        // on.
        if (LocalDataManager.isNewOngoingNotification) {
            sendOngoingNotificationNew(context, type);
        } else {
            sendOngoingNotificationOld(context, type);
        }
    }

    /**
     * 默认发送前台通知
     */
    fun sendOngoingNotificationNew(context: Context, type: String) {
        // Read synchronously here and captured by the Glide callback, so the posted text reflects
        // this moment's value.
        val dramaRecently: DramaBean = LocalDataManager.getDramaRecently();
        val notificationManager: NotificationManagerCompat =
            NotificationManagerCompat.from(GameApplication.getApplication())
        val CHANNEL_ID_BLUE = leiting.huren("")
        val CHANNEL_NAME_BLUE = leiting.huren("")
        // High importance with vibration disabled; the pattern of a single zero adds no vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID_BLUE,
                CHANNEL_NAME_BLUE,
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = leiting.huren("")
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            notificationManager.createNotificationChannel(channel)
        }
        val remoteViews: RemoteViews
        val radius: Int
        // Android 9+ gets the big layout and a 12 dp corner radius, older versions the small
        // layout and 8 dp; both values are captured by the callback below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            radius = DisplayUtil.dp2px(context, 12);
            remoteViews = RemoteViews(context.packageName, R.layout.custom_notification_recently_big);
        } else {
            radius = DisplayUtil.dp2px(context, 8);
            remoteViews =
                RemoteViews(context.packageName, R.layout.custom_notification_recently_small);
        }


        // The request runs asynchronously and this method returns at once. Nothing is posted or
        // tracked until onResourceReady, so a failed load leaves no notification.
        Glide.with(context)
            .asBitmap()
            .load(dramaRecently.coverImage)
            .override(DisplayUtil.dp2px(context, 38), DisplayUtil.dp2px(context, 55))
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    // Example: at density 3 the cover is requested at 114 by 165 px and on Android
                    // 9+ rounded with a 36 px radius.
                    val roundRectBitmap = getRoundedCornerBitmap(resource, radius.toFloat())
                    val builder_blue: NotificationCompat.Builder =
                        NotificationCompat.Builder(context, CHANNEL_ID_BLUE)
                    builder_blue.setSmallIcon(R.mipmap.ic_launcher)
                    val intent = Intent(context, MainActivity::class.java)

                    intent.putExtra(leiting.huren(""), type)
                    // This flag picks the layout content: the watched branch shows the episode
                    // index and tag_recently_jcjx, the other a random count and tag_recently_rmtj.
                    if (LocalDataManager.notificationNewWatch) {
                        //看过
                        remoteViews.setTextViewText(
                            R.id.content,
                            leiting.huren("") +dramaRecently.index + ""
                        );
                        remoteViews.setTextViewText(
                            R.id.title,
                           dramaRecently.title
                        )

                        remoteViews.setTextViewText(
                            R.id.text,
                            leiting.huren("")
                        )
                        remoteViews.setImageViewBitmap(R.id.img, roundRectBitmap)
                        remoteViews.setImageViewResource(
                            R.id.right_img,
                            R.mipmap.tag_recently_jcjx
                        )

                        intent.putExtra(leiting.huren(""), dramaRecently.title)
                        builder_blue.setCustomContentView(remoteViews)
                    } else {
                        //没有看过
                        remoteViews.setTextViewText(
                            R.id.title,
                            dramaRecently.title
                        )
                        // Seeded with the current milliseconds, so two posts in the same
                        // millisecond show the same number.
                        val random = Random(System.currentTimeMillis())
                        val randomNumber: Int = random.nextInt(
                            40000,
                            70001
                        ) // 生成 40000 到 70000 的随机整数，包括 40000 和 70000

                        remoteViews.setTextViewText(
                            R.id.content,
                            randomNumber.toString() + leiting.huren("")
                        );
                        remoteViews.setImageViewBitmap(R.id.img, roundRectBitmap);
                        remoteViews.setTextViewText(
                            R.id.text,
                            leiting.huren("")
                        );
                        remoteViews.setImageViewResource(
                            R.id.right_img,
                            R.mipmap.tag_recently_rmtj
                        );
                        intent.putExtra(
                            leiting.huren(""),
                            dramaRecently.title
                        );
                        builder_blue.setCustomContentView(remoteViews);
                    }
                    // The whole DramaBean travels in the intent, so this putExtra overload needs
                    // it to be Serializable or Parcelable.
                    intent.putExtra(leiting.huren(""), dramaRecently)
                    // NEW_TASK with CLEAR_TASK discards any existing task, so a tap always starts
                    // MainActivity afresh.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

                    //flag 是 PendingIntent 的标志位，用于指定对挂起的 Intent 如何进行处理。
                    //PendingIntent.FLAG_UPDATE_CURRENT 表示如果已存在相同的 PendingIntent，则更新其 Intent 数据，而不是创建新的 PendingIntent 实例。
                    //如果没有flag设置UPDATE_CURRENT，那么后续设置的Intent不会被添加到新的PendingIntent中
                    var flag: Int =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        } else {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        };
                    PushAutoTrackHelper.hookIntentGetActivity(context, 1, intent, flag)
                    val pendingIntent = PendingIntent.getActivity(
                        context,
                        1,
                        intent,
                        flag
                    )
                    PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 1, intent, flag)
                    builder_blue.setContentIntent(pendingIntent)
                    // Priority applies below Android 8; from Android 8 the channel importance set
                    // above governs.
                    builder_blue.priority = NotificationCompat.PRIORITY_HIGH
                    // Ongoing keeps the notification from being swiped away; it stays until
                    // replaced or cancelled.
                    builder_blue.setOngoing(true)
                    notificationManager.notify(
                        1111,
                        builder_blue.build()
                    )
                    //埋点通知
                    val scene =
                        leiting.huren(
                            if (type == SCENE_ONGOING_WAKE) "" else ""
                        )
                    val time: String = DateTimeUtil.machi(
                        System.currentTimeMillis(),
                        DateTimeUtil.FormatTimeType.HHmmss_en
                    )
                    // A null title is tracked as an empty string.
                    SensorHelper.trackPush(scene,
                        dramaRecently.title ?: "",
                        time)
                }
            });
    }
    /**
     * Returns a new ARGB_8888 bitmap the size of the source, with the area outside the rounded
     * rectangle left transparent. Radius is in pixels; 0 yields a plain copy. The source is not
     * recycled, so the caller still owns it.
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap, radius: Float): Bitmap {
        val width: Float = bitmap.width.toFloat()
        val height: Float = bitmap.height.toFloat()
        val rect_bitmap: Rect = Rect(
            0, 0, bitmap.width,
            bitmap.height
        )
        // Source and destination rects are equal, so the bitmap is drawn 1:1 without scaling.
        val rect: Rect = Rect(0, 0, bitmap.width, bitmap.height)
        // 创建输出的目标图片
        val output: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(output)
        // 使用 Path 绘制圆角矩形
        val path: Path = Path()
        path.addRoundRect(
            RectF(0f, 0f, width, height),
            radius,
            radius,
            Path.Direction.CW
        )
        // The clip must be set before drawBitmap; drawing first would leave square corners.
        canvas.clipPath(path)

        // 绘制原图
        canvas.drawBitmap(bitmap, rect_bitmap, rect, null)
        // 返回处理后的 Bitmap
        return output
    }


    /**
     * 默认发送前台通知
     */
    fun sendOngoingNotificationOld(context: Context, type: String) {
        // Unlike the new variant this posts synchronously, with text driven only by the ad
        // counters in LocalDataManager.
        val manager: NotificationManagerCompat
        manager = NotificationManagerCompat.from(GameApplication.getApplication())
        val CHANNEL_ID_BLUE = leiting.huren("")
        val CHANNEL_NAME_BLUE = leiting.huren("")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelBlue = NotificationChannel(
                CHANNEL_ID_BLUE,
                CHANNEL_NAME_BLUE,
                NotificationManager.IMPORTANCE_HIGH
            )
            channelBlue.description = leiting.huren("")
            channelBlue.enableLights(true)
            channelBlue.lightColor = Color.RED
            channelBlue.enableVibration(false)
            channelBlue.vibrationPattern = longArrayOf(0)
            manager.createNotificationChannel(channelBlue)
        }

        // True once the current count reaches the needed count, e.g. need 5 and current 5 gives
        // true, current 4 gives false.
        val isWatched: Boolean =
            LocalDataManager.currentAdCount >= LocalDataManager.needAdCount


        val builder_blue: NotificationCompat.Builder = NotificationCompat.Builder(
            context,
            leiting.huren("")
        )
        builder_blue.setSmallIcon(R.mipmap.ic_launcher)

        var remoteViews: RemoteViews
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            remoteViews = RemoteViews(context.packageName, R.layout.custom_notification_big);
        } else {
            remoteViews = RemoteViews(context.packageName, R.layout.custom_notification_small);
        }

        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra(leiting.huren(""), type)

        // Each branch sets the layout text and intent extras, then yields the title used for
        // tracking at the end.
        val title: String = if (isWatched) {
            intent.putExtra(leiting.huren(""), leiting.huren(""))
            remoteViews.setTextViewText(
                R.id.notification_content,
                leiting.huren("")
            )
            intent.putExtra(
                leiting.huren(""),
                leiting.huren("")
            )
            builder_blue.setCustomContentView(remoteViews)
            leiting.huren("")
        } else {
            //剩余广告数量
            val num: Int = (LocalDataManager.needAdCount - LocalDataManager.currentAdCount)
            intent.putExtra(leiting.huren(""), leiting.huren(""))
            remoteViews.setTextViewText(
                R.id.notification_content,
                leiting.huren("") + num + leiting.huren("")
            )
            intent.putExtra(
                leiting.huren(""),
                leiting.huren("") + num + leiting.huren("")
            )

            builder_blue.setCustomContentView(remoteViews)
            leiting.huren("") + num + leiting.huren("")
        }

        //flag 是 PendingIntent 的标志位，用于指定对挂起的 Intent 如何进行处理。
        //PendingIntent.FLAG_UPDATE_CURRENT 表示如果已存在相同的 PendingIntent，则更新其 Intent 数据，而不是创建新的 PendingIntent 实例。
        //如果没有flag设置UPDATE_CURRENT，那么后续设置的Intent不会被添加到新的PendingIntent中
        val flag: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            };
        PushAutoTrackHelper.hookIntentGetActivity(context, 1, intent, flag)
        val pendingIntent = PendingIntent.getActivity(
            context,
            1,
            intent,
            flag
        )
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 1, intent, flag)
        builder_blue.setContentIntent(pendingIntent)
        builder_blue.priority = NotificationCompat.PRIORITY_HIGH
        builder_blue.setOngoing(true)
        // Same id as the new variant, so whichever variant posts last is the one shown.
        manager.notify(1111, builder_blue.build())
        //埋点通知
        val scene = leiting.huren(
            if (type == SCENE_ONGOING_WAKE) "" else ""
        )
        val time: String = DateTimeUtil.machi(
            System.currentTimeMillis(),
            DateTimeUtil.FormatTimeType.HHmmss_en
        )
        SensorHelper.trackPush(scene, title, time)
    }
}
