/*
 * Immutable snapshot of device, OS build, app, locale, screen and battery values, made
 * Serializable so it can be written with Java object serialization.
 */
package org.jallenia.data.models

import java.io.Serializable

/**
 * Only deviceId may be null; as a data class, equality covers all twenty fields.
 */
data class DeviceInfo(
    val manufacturer: String,
    val model: String,

    val deviceId: String?,         // может быть null
    val device: String,
    val brand: String,
    val product: String,
    val buildId: String,
    val version: String,
    val sdkInt: Int,

    val appName: String,
    val appVersionName: String,

    val language: String,
    val country: String,
    val timezone: String,

    val screenWidthPx: Int,
    val screenHeightPx: Int,
    val screenDensity: Float,

    val batteryLevel: Int,
    val os: String,
    val appId: String
) : Serializable
