package com.selnenia.magnifier.view.activity

/**
 * The permission guide ResultActivity opens (with "type" 3) is the device guide screen.
 */
typealias PermissionGuideActivity = com.selnenia.magnifier.device.DeviceActivateGuideActivity
