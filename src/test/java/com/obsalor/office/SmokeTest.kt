package com.obsalor.office

import org.junit.Test

class SmokeTest : AppTest() {
    @Test fun loginScreenShows() {
        launch(null)
        waitFor(str(R.string.login_title))
    }
}
