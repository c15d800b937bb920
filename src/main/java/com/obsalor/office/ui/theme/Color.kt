package com.obsalor.office.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * App colour palette, kept in one place so the colour schemes share it.
 */
val Brand = Color(0xFF007B55)
val BrandSoft = Color(0x1F007B55)   // 12% tint of Brand
val BrandDark = Color(0xFF005E41)

/**
 * Both light and dark schemes use Danger as their error colour.
 */
val Danger = Color(0xFFD64545)
val Warning = Color(0xFFE79A2F)
val InfoBlue = Color(0xFF2E7ADB)
