/*
 * Gathers the string keys the SDK uses, grouped by nested interfaces. Most groups pair one outer
 * key with an inner interface of further keys, such as AccountKeys with AccountLogoutKeys. Every
 * field is implicitly public static final, so the strings are compile-time constants. The literal
 * is what identifies a key: renaming a Java field changes nothing at runtime, but editing a string
 * means code matching the old text no longer finds it.
 */
package com.xm.ark.adcore.global;

public interface SceneSdkKeys {
    /**
     * Its text is also the prefix of the next two keys, but those literals are written out in
     * full, so changing this one does not change them.
     */
    String sceneSdkKey = "scene_sdk";
    String recordAppInstallTimeKey = "scene_sdk_record_app_install_time";
    /**
     * This differs from AppLaunchKeys.appLaunchAdListKeyAlt, which is "key_app_launch_ad_list", so
     * the two keys are not interchangeable.
     */
    String appLaunchAdListKey = "scene_sdk_app_launch_ad_list";

    interface AccountKeys {

        String sceneAdkAccountKey = "scene_adk_account";

        interface AccountLogoutKeys {
            /**
             * These three literals are upper case, while most keys in the other groups are lower
             * case; Java string comparison is case-sensitive, so the exact case must be kept.
             */
            String accountIsLogoutKey = "ACCOUNT_IS_LOGOUT";
            String accountIsCanCancelLogoutKey = "ACCOUNT_IS_CAN_CANCEL_LOGOUT";
            String accountCancelTimeKey = "ACCOUNT_CANCEL_TIME";
        }

    }

    interface SensorsDataKeys {

        String sensorsDataConstKey = "SENSORS_DATA_CONST";

        /**
         * Several entries here share a word with a neighbour, such as activityCreateDateKey and
         * recordActivityCreateTimesKey, but each is a distinct literal.
         */
        interface SensorsDataStateKeys {
            String keyFirstDay = "KEY_FIRST_DAY";
            String keyFirstStart = "KEY_FIRST_START";
            String superPropertiesKey = "SUPER_PROPERTIES";
            String activityCreateDateKey = "record_activity_create_date";
            String recordActivityCreateTimesKey = "record_activity_create_times";
            String hasUploadAliveTimesFirstTimeKey = "has_upload_alive_times_first_time";
            String appStartTimeKey = "app_start_time";
            String appPausedTimeKey = "app_paused_time";
        }

    }

    interface AppOperationKeys {
        String appOperationStatusKey = "APP_OPERATION_STATUS";

        interface AppStopOperationKeys {

            String appStopOperationTitleKey = "APP_STOP_OPERATION_TITLE";
            String appIsOperationKey = "APP_IS_OPERATION";
            String appStopOperationContentKey = "APP_STOP_OPERATION_CONTENT";

        }
    }

    interface StandardPermissionKeys {
        String standardPermissionsKey = "STANDARD_PERMISSIONS";

        interface StandardPermissionDetailKeys {
            String imeiTitleKey = "IMEI_TITLE";
            String hasAutoCheckStandardKey = "HAS_AUTO_CHECK_STANDARD";

        }
    }


    interface SceneOtherKeys {

        String sceneSdkOtherKey = "scenesdkother";

        interface OtherSceneKeys {
            String sourceIsNatureChannelKey = "key_source_is_nature_channel";
            /**
             * The literal mixes camelCase into the snake_case prefix ("isAttributionSuccess");
             * key_source_isLogicNature and key_source_attributionStatus do the same, so copy such
             * literals exactly.
             */
            String sourceIsAttributionSuccessKey = "key_source_isAttributionSuccess";
            String sourceActivityChannelKey = "key_source_activity_channel";
            String sourceIsLogicNatureKey = "key_source_isLogicNature";
            String privacyCategoryConfigKey = "PRIVACY_CATEGORY_CONFIG";
            String sourceAttributionStatusKey = "key_source_attributionStatus";
            String hasRequestAttributionKey = "key_has_request_attribution";
            String hasAgreePrivacyKey = "key_has_agree_privacy";
            String cdidRecordKey = "key_cdid_record";
            /**
             * The literal ends in "_v2", so it is a different key from any text without that
             * suffix.
             */
            String privacyAgreementVersionKey = "key_privacy_agreement_version_v2";
            String widgetHasAddSuccessKey = "key_widget_has_add_success";
            String widgetNotShowAgainKey = "key_widget_not_show_again";
            String widgetGuideDialogSwitchKey = "key_widget_guide_dialog_switch";
            String adGuideLimitNumByDayKey = "key_ad_guide_limit_num_by_day";
            String pushMessageSwitchKey = "key_push_message_switch";
            String adGuideIsAutoShowDialogKey = "key_ad_guide_is_auto_show_dialog";
            String widgetInvisibleSwitchKey = "key_widget_invisible_switch";
            String adGuideFirstOpenAppTimeKey = "key_ad_guide_first_open_app_time";
            String adGuideCurrentTimeKey = "key_ad_guide_current_time";
            String adGuideClickAdTimeKey = "key_ad_guide_click_ad_time";
            String adGuideLimitTotalNumByDayKey = "key_ad_guide_limit_total_num_by_day";
            String widgetConfigRequestDataKey = "key_widget_config_request_data";
            String widgetDialogShowDataKey = "key_widget_dialog_show_data";


            String adGuideProtectTimeKey = "key_ad_guide_protect_time";
            String adGuideAutoShowDialogTimeKey = "key_ad_guide_auto_show_dialog_time";
            String appInstallTimeKey = "key_app_install_time";

            String lastShowExitTipTimeKey = "last_show_exit_tip_time";

            String lastAutoShowDayRewardDialogTimeKey = "last_auto_show_day_reward_dialog_time";

            String attributionPackageListKey = "key_attribution_package_list";

            String oaidHasTimeoutKey = "key_oaid_has_timeout";
            String oaidHasUploadStatisticsKey = "key_oaid_has_upload_statistics";
            String oaidLocalKey = "key_oaid_local";
            String deviceVirtualIdKey = "key_device_virtual_id";
            String sourceAttributionTypeKey = "key_source_attributionType";

        }
    }


    interface AdRecordKeys {

        /**
         * This outer key is a single word with no separators, like scenesdkother above.
         */
        String adRecordKey = "adrecord";

        interface AdShowKeys {
            String keyAdShow = "key_ad_show";
        }
    }




    interface SceneNewsKeys {
        String sceneAdkNewsKey = "scene_adk_news";

        interface NewsRewardKeys {
            String hadShowVideoTouchGuideKey = "key_had_show_video_touch_guide";
            String lastShowVideoTabTimeKey = "key_last_show_video_tab_time";
            String newsRewardProgressOffsetXKey = "key_news_reward_progress_view_offset_x";
            String newsRewardProgressOffsetYKey = "key_news_reward_progress_view_offset_y";

        }

    }

    interface AppLaunchKeys {

        /**
         * "Alt" marks the field apart from the outer appLaunchAdListKey, whose literal carries the
         * scene_sdk prefix.
         */
        String appLaunchAdListKeyAlt = "key_app_launch_ad_list";
        String lastUploadInstallTimeKey = "key_last_upload_install_time";
        String appLaunchAdConfigKey = "key_app_launch_ad_config";

    }


}
