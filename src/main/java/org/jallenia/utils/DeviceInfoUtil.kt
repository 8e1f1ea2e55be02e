/*
 * Builds the "device" object sent with every feed, details and search request. The fields are
 * those of DeviceInfo, and the JSON keys are its property names as Gson writes them.
 */
package org.jallenia.utils

import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.provider.Settings

import com.google.gson.Gson

import org.jallenia.BuildConfig
import org.jallenia.data.models.DeviceInfo
import org.json.JSONObject

import java.util.Locale
import java.util.TimeZone

object DeviceInfoUtil {

    /**
     * Returns a new, mutable JSONObject on each call, so callers may add keys such as "referer".
     */
    fun getDeviceJson(context: Context): JSONObject {
        val metrics = context.resources.displayMetrics
        val locale = Locale.getDefault()
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

        val info = DeviceInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID),
            device = Build.DEVICE,
            brand = Build.BRAND,
            product = Build.PRODUCT,
            buildId = Build.ID,
            version = Build.VERSION.RELEASE,
            sdkInt = Build.VERSION.SDK_INT,
            appName = context.applicationInfo.loadLabel(context.packageManager).toString(),
            appVersionName = BuildConfig.VERSION_NAME,
            language = locale.language,
            country = locale.country,
            timezone = TimeZone.getDefault().id,
            screenWidthPx = metrics.widthPixels,
            screenHeightPx = metrics.heightPixels,
            screenDensity = metrics.density,
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY),
            os = "android",
            appId = BuildConfig.APPLICATION_ID
        )
        return JSONObject(Gson().toJson(info))
    }
}
