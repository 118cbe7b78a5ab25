package app.status.listeners

import app.velrabex.amazing.statussaver.status.activities.SplashActivity
import f.f.a.a.n

/**
 * Keeps the splash activity and adds no members beyond its superclass.
 */
class SplashHelper(private val activity: SplashActivity) : n()
