package com.selnenia.magnifier.view.activity

/** The magnifier screen under the name MainActivity also uses for it. */
typealias EnlargePictureActivity = SurfaceCameraActivity
