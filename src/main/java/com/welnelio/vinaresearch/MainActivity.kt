/*
 * Provides an Android activity whose behavior comes entirely from FlutterActivity.
 */
package com.welnelio.vinaresearch

import io.flutter.embedding.android.FlutterActivity

/**
 * With no body, all setup and lifecycle handling are inherited unchanged.
 */
class MainActivity : FlutterActivity()
