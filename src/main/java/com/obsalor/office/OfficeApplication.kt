/*
 * Declares an Application subclass that adds no behaviour of its own to the platform default.
 */
package com.obsalor.office

import android.app.Application

class OfficeApplication : Application()
